// Stand-in for Realm's io.realm.Realm: in-memory, written from this app's callers.
// Every instance opened for the same configuration name shares one process-wide RealmStore.
package io.realm;

import android.content.Context;

public class Realm {

    private static volatile boolean initialized;
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (!initialized) {
            initialized = true;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(RealmStore.forName(configuration.getName()));
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        store.beginTransaction();
    }

    /** Ends the write transaction, then notifies the collection change listeners. */
    public void commitTransaction() {
        store.commitTransaction();
    }

    /** Stores the object and what it links to; an equal primary key already stored is an error. */
    public void insert(RealmModel object) {
        checkNotNull(object);
        store.store(object, false);
    }

    /** Stores the object and what it links to; an object with the same primary key is updated. */
    public void insertOrUpdate(RealmModel object) {
        checkNotNull(object);
        store.store(object, true);
    }

    /**
     * A new unmanaged instance with the field values of the managed one. Its RealmList fields are
     * new lists holding the same (managed) elements, and links point at the same managed objects.
     */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkNotNull(realmObject);
        return RealmStore.copy(realmObject);
    }

    /** Nothing to do: the in-memory store is always up to date. */
    public void refresh() {
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }
}
