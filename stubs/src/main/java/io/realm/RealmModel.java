// Stand-in for Realm's io.realm.RealmModel: marker for storable model classes, written from this app's callers.
package io.realm;

public interface RealmModel {
}
