// Stand-in for Realm's io.realm.Sort: sort order for RealmResults/RealmList.sort, written from this app's callers.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
