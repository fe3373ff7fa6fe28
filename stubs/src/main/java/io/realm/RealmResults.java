// Stand-in for Realm's io.realm.RealmResults: in-memory, written from this app's callers.
// Live: the query is evaluated again whenever the store changed since the last read (and on every
// read inside a write transaction). Iterators walk a snapshot, as Realm's do.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> query;
    private final String[] sortFields;
    private final Sort[] sortOrders;
    private List<E> cache;
    private long cacheVersion = -1;

    RealmResults(RealmQuery<E> query, String[] sortFields, Sort[] sortOrders) {
        this.query = query;
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
    }

    private List<E> items() {
        RealmStore store = query.store();
        // A commit from any thread moves the store version, so the next read here sees it, whereas
        // Realm's results on a thread without a Looper stay at their version until refresh is
        // called.
        if (cache != null && store != null && !store.isInTransaction() && cacheVersion == store.version) {
            return cache;
        }
        long version = store == null ? -1 : store.version;
        List<E> out = query.evaluate();
        if (sortFields != null) {
            out.sort(comparator());
        }
        cache = out;
        cacheVersion = version;
        return out;
    }

    private Comparator<E> comparator() {
        Comparator<E> result = null;
        for (int i = 0; i < sortFields.length; i++) {
            final String field = sortFields[i];
            Comparator<E> c = (a, b) -> compareValues(RealmStore.readPath(a, field), RealmStore.readPath(b, field));
            if (sortOrders[i] == Sort.DESCENDING) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    /** Nulls first, then natural order (numbers by value, false before true). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(items()).iterator();
    }

    @Override
    public int indexOf(Object o) {
        return items().indexOf(o);
    }

    @Override
    public boolean contains(Object o) {
        return items().contains(o);
    }

    @Override
    public E last() {
        List<E> all = items();
        if (all.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return all.get(all.size() - 1);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return new RealmResults<>(query, new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    /** Deletes every object in these results; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(items());
        requireStore().checkInTransaction();
        for (E obj : all) {
            requireStore().delete((RealmModel) obj);
        }
        return !all.isEmpty();
    }

    /** Deletes the first object, if any; needs a write transaction. */
    public boolean deleteFirstFromRealm() {
        List<E> all = items();
        requireStore().checkInTransaction();
        if (all.isEmpty()) {
            return false;
        }
        requireStore().delete((RealmModel) all.get(0));
        return true;
    }

    /**
     * No thread check is made here, whereas Realm refuses to register a listener on a thread that
     * has no Looper.
     */
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        RealmStore.addWatch(this, listener, () -> new ArrayList<>(items()));
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        RealmStore.removeWatch(this, listener);
    }

    private RealmStore requireStore() {
        if (query.store() == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        return query.store();
    }
}
