// Stand-in for Realm's io.realm.RealmMigration: the in-memory store never holds an older schema, so it never calls it.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
