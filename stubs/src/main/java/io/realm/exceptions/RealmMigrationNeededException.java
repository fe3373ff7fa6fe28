// Stand-in for Realm's io.realm.exceptions.RealmMigrationNeededException: callers only catch it;
// the in-memory store never needs a migration, so nothing throws it.
package io.realm.exceptions;

public final class RealmMigrationNeededException extends RuntimeException {
    private RealmMigrationNeededException(String message) {
        super(message);
    }
}
