// Stand-in for Realm's io.realm.OrderedRealmCollection: common list type of RealmResults and
// RealmList, written from this app's callers.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    E last();
}
