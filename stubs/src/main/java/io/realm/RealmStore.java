// Stand-in for the storage engine behind Realm (no public Realm class): one process-wide,
// in-memory store per configuration name, written from this app's callers. Objects are kept
// per class as the instances themselves; the field annotated @PrimaryKey decides
// replace-on-update; collection listeners are notified synchronously after each commit.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    /** Registered collection listeners, checked after every commit of any store. */
    private static final List<Watch> WATCHES = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();

    private final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    /** Bumped on every change, so RealmResults can reuse their last evaluation. */
    volatile long version;

    static synchronized RealmStore forName(String name) {
        return STORES.computeIfAbsent(name, n -> new RealmStore());
    }

    // ---- transactions ----

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writeLock.lock();
    }

    void commitTransaction() {
        checkInTransaction();
        version++;
        writeLock.unlock();
        // Listeners run synchronously here, on the committing thread once the lock is released,
        // whereas Realm delivers change notifications asynchronously on the Looper thread each
        // listener was registered from.
        for (Watch watch : WATCHES) {
            watch.check();
        }
    }

    /**
     * Gives true while any thread holds the write lock, whereas Realm's isInTransaction answers
     * only for the Realm instance it is called on.
     */
    boolean isInTransaction() {
        return writeLock.isLocked();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---- reads ----

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> clazz) {
        List<RealmModel> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    // ---- writes ----

    /** insert / insertOrUpdate: stores obj (and what it links to) and returns the managed instance. */
    synchronized RealmModel store(RealmModel obj, boolean update) {
        checkInTransaction();
        return adopt(obj, update, new IdentityHashMap<>());
    }

    /** Elements added to a managed RealmList are stored like linked objects. */
    synchronized Object adoptElement(Object element) {
        checkInTransaction();
        return element instanceof RealmModel ? adopt((RealmModel) element, true, new IdentityHashMap<>()) : element;
    }

    private RealmModel adopt(RealmModel obj, boolean update, IdentityHashMap<Object, RealmModel> seen) {
        if (obj == null) {
            return null;
        }
        RealmModel done = seen.get(obj);
        if (done != null) {
            return done;
        }
        List<RealmModel> table = tables.computeIfAbsent(obj.getClass(), c -> new ArrayList<>());
        if (indexOfIdentity(table, obj) >= 0) {
            seen.put(obj, obj);
            resolveLinks(obj, seen, true);
            return obj;
        }
        Field pk = primaryKey(obj.getClass());
        if (pk != null) {
            Object key = read(pk, obj);
            for (RealmModel existing : table) {
                if (Objects.equals(read(pk, existing), key)) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                    seen.put(obj, existing);
                    resolveLinks(obj, seen, false);
                    copyInto(obj, existing);
                    version++;
                    return existing;
                }
            }
        }
        // The caller's own instance is stored and becomes the managed one, so later writes to its
        // fields change the stored data, whereas Realm's copyToRealm and insert copy the values
        // and leave the given object unmanaged.
        table.add(obj);
        if (obj instanceof RealmObject) {
            ((RealmObject) obj).realmStore = this;
        }
        seen.put(obj, obj);
        resolveLinks(obj, seen, true);
        version++;
        return obj;
    }

    /** Replaces linked objects and list elements by their managed instances. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void resolveLinks(RealmModel obj, IdentityHashMap<Object, RealmModel> seen, boolean manageLists) {
        for (Field f : fields(obj.getClass()).values()) {
            Object value = read(f, obj);
            if (value instanceof RealmModel) {
                write(f, obj, adopt((RealmModel) value, true, seen));
            } else if (RealmList.class.isAssignableFrom(f.getType())) {
                RealmList list = (RealmList) value;
                if (list == null) {
                    if (!manageLists) {
                        continue;
                    }
                    list = new RealmList();
                    write(f, obj, list);
                }
                List<Object> raw = list.raw();
                for (int i = 0; i < raw.size(); i++) {
                    if (raw.get(i) instanceof RealmModel) {
                        raw.set(i, adopt((RealmModel) raw.get(i), true, seen));
                    }
                }
                if (manageLists) {
                    list.store = this;
                }
            }
        }
    }

    /** Update by primary key: the stored instance takes the values of the given one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void copyInto(RealmModel from, RealmModel to) {
        for (Field f : fields(from.getClass()).values()) {
            Object value = read(f, from);
            if (RealmList.class.isAssignableFrom(f.getType())) {
                RealmList target = (RealmList) read(f, to);
                if (target == null) {
                    target = new RealmList();
                    target.store = this;
                    write(f, to, target);
                }
                target.raw().clear();
                if (value != null) {
                    target.raw().addAll(((RealmList) value).raw());
                }
            } else {
                write(f, to, value);
            }
        }
    }

    /** Removes obj, and every link and list entry pointing at it. */
    synchronized void delete(RealmModel obj) {
        checkInTransaction();
        List<RealmModel> table = tables.get(obj.getClass());
        int index = table == null ? -1 : indexOfIdentity(table, obj);
        if (index < 0) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        table.remove(index);
        for (List<RealmModel> t : tables.values()) {
            for (RealmModel other : t) {
                for (Field f : fields(other.getClass()).values()) {
                    Object value = read(f, other);
                    if (value == obj) {
                        write(f, other, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).raw().removeIf(e -> e == obj);
                    }
                }
            }
        }
        if (obj instanceof RealmObject) {
            ((RealmObject) obj).realmStore = null;
        }
        version++;
    }

    /** copyFromRealm: a new unmanaged instance with the same field values and its own lists. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> E copy(E obj) {
        try {
            Constructor<?> ctor = obj.getClass().getDeclaredConstructor();
            ctor.setAccessible(true);
            E copy = (E) ctor.newInstance();
            for (Field f : fields(obj.getClass()).values()) {
                Object value = read(f, obj);
                if (value instanceof RealmList) {
                    RealmList list = new RealmList();
                    list.raw().addAll(((RealmList) value).raw());
                    value = list;
                }
                write(f, copy, value);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + obj.getClass().getName(), e);
        }
    }

    // ---- listeners ----

    static <T extends List<?>> void addWatch(T collection, OrderedRealmCollectionChangeListener<T> listener,
                                             Supplier<List<?>> contents) {
        WATCHES.add(new Watch(collection, listener, contents));
    }

    static void removeWatch(Object collection, OrderedRealmCollectionChangeListener<?> listener) {
        WATCHES.removeIf(w -> w.collection == collection && w.listener == listener);
    }

    private static final class Watch {
        final List<?> collection;
        @SuppressWarnings("rawtypes")
        final OrderedRealmCollectionChangeListener listener;
        final Supplier<List<?>> contents;
        List<?> lastItems;
        List<List<Object>> lastPrints;

        Watch(List<?> collection, OrderedRealmCollectionChangeListener<?> listener, Supplier<List<?>> contents) {
            this.collection = collection;
            this.listener = listener;
            this.contents = contents;
            this.lastItems = contents.get();
            this.lastPrints = prints(lastItems);
        }

        @SuppressWarnings("unchecked")
        void check() {
            List<?> items = contents.get();
            List<List<Object>> printsNow = prints(items);
            List<Integer> insertions = new ArrayList<>();
            List<Integer> changes = new ArrayList<>();
            boolean deleted = false;
            for (int i = 0; i < items.size(); i++) {
                int before = indexOfIdentity(lastItems, items.get(i));
                if (before < 0) {
                    insertions.add(i);
                } else if (!lastPrints.get(before).equals(printsNow.get(i))) {
                    changes.add(i);
                }
            }
            for (Object old : lastItems) {
                deleted |= indexOfIdentity(items, old) < 0;
            }
            lastItems = items;
            lastPrints = printsNow;
            if (insertions.isEmpty() && changes.isEmpty() && !deleted) {
                return;
            }
            // A removed item only causes the call, and no deletion indices are built, whereas
            // Realm's change set also reports deletion ranges.
            final OrderedCollectionChangeSet.Range[] inserted = ranges(insertions);
            final OrderedCollectionChangeSet.Range[] changed = ranges(changes);
            listener.onChange(collection, new OrderedCollectionChangeSet() {
                @Override
                public Range[] getInsertionRanges() {
                    return inserted;
                }

                @Override
                public Range[] getChangeRanges() {
                    return changed;
                }
            });
        }

        private static List<List<Object>> prints(List<?> items) {
            List<List<Object>> out = new ArrayList<>();
            for (Object item : items) {
                out.add(fingerprint(item, 1));
            }
            return out;
        }

        private static OrderedCollectionChangeSet.Range[] ranges(List<Integer> indices) {
            List<OrderedCollectionChangeSet.Range> out = new ArrayList<>();
            int start = -1;
            int length = 0;
            for (int index : indices) {
                if (start >= 0 && index == start + length) {
                    length++;
                } else {
                    if (start >= 0) {
                        out.add(new OrderedCollectionChangeSet.Range(start, length));
                    }
                    start = index;
                    length = 1;
                }
            }
            if (start >= 0) {
                out.add(new OrderedCollectionChangeSet.Range(start, length));
            }
            return out.toArray(new OrderedCollectionChangeSet.Range[0]);
        }
    }

    /** Field values of an object (linked objects by identity, followed `depth` levels). */
    private static List<Object> fingerprint(Object obj, int depth) {
        List<Object> out = new ArrayList<>();
        if (!(obj instanceof RealmModel)) {
            out.add(obj);
            return out;
        }
        for (Field f : fields(obj.getClass()).values()) {
            Object value = read(f, obj);
            if (value instanceof RealmModel) {
                out.add(new Identity(value));
                if (depth > 0) {
                    out.add(fingerprint(value, depth - 1));
                }
            } else if (value instanceof List) {
                List<Object> elements = new ArrayList<>();
                for (Object e : (List<?>) value) {
                    elements.add(e instanceof RealmModel ? new Identity(e) : e);
                }
                out.add(elements);
            } else if (value instanceof byte[]) {
                out.add(Arrays.toString((byte[]) value));
            } else {
                out.add(value);
            }
        }
        return out;
    }

    private static final class Identity {
        final Object target;

        Identity(Object target) {
            this.target = target;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Identity && ((Identity) o).target == target;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(target);
        }
    }

    // ---- reflection ----

    /** Persisted fields of a model class by name: non-static, non-transient, below RealmObject. */
    static synchronized Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> cached = FIELDS.get(clazz);
        if (cached != null) {
            return cached;
        }
        Map<String, Field> out = new LinkedHashMap<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || out.containsKey(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                out.put(f.getName(), f);
            }
        }
        FIELDS.put(clazz, out);
        return out;
    }

    static Field field(Class<?> clazz, String name) {
        Field f = fields(clazz).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "' does not exist in class " + clazz.getSimpleName());
        }
        return f;
    }

    /** Reads a field path such as "user.userName"; a null link on the way gives null. */
    static Object readPath(Object obj, String path) {
        Object value = obj;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            value = read(field(value.getClass(), name), value);
        }
        return value;
    }

    /** Checks a field path against the declared field types, as Realm does when a query is built. */
    static void checkPath(Class<?> clazz, String path) {
        Class<?> c = clazz;
        for (String name : path.split("\\.")) {
            if (c == null || !RealmModel.class.isAssignableFrom(c)) {
                throw new IllegalArgumentException("Invalid query: '" + path + "' does not refer to a class");
            }
            c = field(c, name).getType();
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object read(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static int indexOfIdentity(List<?> list, Object obj) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == obj) {
                return i;
            }
        }
        return -1;
    }
}
