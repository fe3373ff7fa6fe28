package store;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Schema migration handed to the Realm configuration in MyApp (schema version 4). The steps that
 * brought older on-device schemas up to version 4 are not known from the code that uses this
 * class, so none are applied: a database created at the current version needs none.
 */
public class AppMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
