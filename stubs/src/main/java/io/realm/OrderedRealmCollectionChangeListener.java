// Stand-in for Realm's io.realm.OrderedRealmCollectionChangeListener, written from this app's callers.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T collection, OrderedCollectionChangeSet changeSet);
}
