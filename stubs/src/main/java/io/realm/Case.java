// Stand-in for Realm's io.realm.Case: case sensitivity for RealmQuery.contains, written from this app's callers.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
