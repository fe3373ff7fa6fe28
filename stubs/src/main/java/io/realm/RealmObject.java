// Stand-in for Realm's io.realm.RealmObject: in-memory, written from this app's callers.
// A model instance is "managed" while it sits in a RealmStore (the store keeps the instance
// itself, so plain setters change what later queries see).
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The store holding this instance, or null while unmanaged or after deletion. */
    transient RealmStore realmStore;

    /**
     * Deletes this object from its store; it also disappears from every RealmList and link that
     * pointed at it. Must run inside a write transaction.
     */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realmStore.delete(this);
    }
}
