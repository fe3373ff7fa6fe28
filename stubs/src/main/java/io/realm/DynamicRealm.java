// Stand-in for Realm's io.realm.DynamicRealm: only the parameter type of RealmMigration.migrate; the
// in-memory store has no on-disk schema to migrate, so no instance is ever made.
package io.realm;

public final class DynamicRealm {
    private DynamicRealm() {
    }
}
