// Stand-in for the Firebase Realtime Database client's local engine (no public class of the library):
// one in-process JSON-like tree shared by every FirebaseDatabase.getInstance() caller, with listeners
// fired on the Android main looper. Written from this app's callers.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Repo {
    static final Repo INSTANCE = new Repo();
    static final String CONNECTED = ".info/connected";

    /** Keys that are 32-bit integers sort first, numerically; the rest sort as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }
    }

    /** The project's own data, there before any client writes: a default profile photo in storage. */
    private static final String DEFAULT_PHOTO = "constants/defaultUserProfilePhoto";
    private static final String PLACEHOLDER_PHOTO = "gs://standin.appspot.com/defaults/profile.png";

    private Object root = put(null, segments(DEFAULT_PHOTO), 0, PLACEHOLDER_PHOTO);
    private boolean connected = true;
    private final List<Registration> registrations = new ArrayList<>();
    private final Map<String, Object> onDisconnect = new LinkedHashMap<>();

    static Integer intKey(String k) {
        try {
            int i = Integer.parseInt(k);
            return String.valueOf(i).equals(k) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String[] segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    static String join(String base, String path) {
        String p = String.join("/", segments(path));
        return base.isEmpty() ? p : p.isEmpty() ? base : base + "/" + p;
    }

    static Object get(Object node, String[] segs) {
        for (String s : segs) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    /** Copy-on-write put: returns the new node; empty maps disappear like in Firebase. */
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) node;
            copy.putAll(m);
        }
        Object child = put(copy.get(segs[i]), segs, i + 1, value);
        if (child == null) copy.remove(segs[i]);
        else copy.put(segs[i], child);
        return copy.isEmpty() ? null : copy;
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object o) {
        return o == null ? 0 : o instanceof Boolean ? 1 : o instanceof Number ? 2 : o instanceof String ? 3 : 4;
    }

    private Object read(String path) {
        return CONNECTED.equals(path) ? (Object) connected : get(root, segments(path));
    }

    /** Applies absolute path -> value writes as one change, then fires the listeners it affects. */
    Task<Void> write(Map<String, Object> writes) {
        List<Runnable> out = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Object> e : writes.entrySet()) {
                root = put(root, segments(e.getKey()), 0, Mapper.toTree(e.getValue()));
                // A client replacing the whole tree leaves the project's own data in place.
                if (segments(e.getKey()).length == 0) root = put(root, segments(DEFAULT_PHOTO), 0, PLACEHOLDER_PHOTO);
            }
            for (Registration r : registrations) {
                Object now = r.query.view(read(r.query.path));
                if (!Objects.equals(now, r.last)) events(r, r.last, now, out);
                r.last = now;
            }
        }
        post(out);
        // The returned Task is already complete when the write is applied locally, while a
        // Firebase write Task completes only once the server has acknowledged the write.
        return Tasks.forResult(null);
    }

    void add(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        List<Runnable> out = new ArrayList<>();
        synchronized (this) {
            Registration r = new Registration(query, value, child);
            r.last = query.view(read(query.path));
            events(r, null, r.last, out);
            if (!once) registrations.add(r);
        }
        post(out);
    }

    synchronized void remove(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.query.path.equals(path) && (r.value == listener || r.child == listener)) {
                r.active = false;
                it.remove();
            }
        }
    }

    synchronized void addOnDisconnect(String path, Object value) {
        onDisconnect.put(path, value);
    }

    /** Going offline runs the recorded onDisconnect writes, like the server does on a lost connection. */
    void setConnected(boolean on) {
        Map<String, Object> writes;
        synchronized (this) {
            connected = on;
            writes = new LinkedHashMap<>(on ? new LinkedHashMap<>() : onDisconnect);
            if (!on) onDisconnect.clear();
        }
        write(writes);
    }

    private static void events(Registration r, Object before, Object now, List<Runnable> out) {
        DatabaseReference ref = r.query.ref();
        if (r.value != null) {
            DataSnapshot snap = new DataSnapshot(ref, now);
            out.add(() -> { if (r.active) r.value.onDataChange(snap); });
        }
        if (r.child == null) return;
        // Removed events are queued first, and then added and changed events are interleaved in
        // the new child order, while Firebase raises all removed events, then all added events,
        // then all changed events.
        Map<String, Object> old = children(before), cur = children(now);
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (cur.containsKey(e.getKey())) continue;
            DataSnapshot snap = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            out.add(() -> { if (r.active) r.child.onChildRemoved(snap); });
        }
        String previous = null;
        // Only added, changed and removed events are produced here, so onChildMoved is never
        // called, while Firebase calls it when a child's position changes under an ordered query.
        for (Map.Entry<String, Object> e : cur.entrySet()) {
            DataSnapshot snap = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            String prev = previous;
            previous = e.getKey();
            if (!old.containsKey(e.getKey())) {
                out.add(() -> { if (r.active) r.child.onChildAdded(snap, prev); });
            } else if (!Objects.equals(old.get(e.getKey()), e.getValue())) {
                out.add(() -> { if (r.active) r.child.onChildChanged(snap, prev); });
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
    }

    private static void post(List<Runnable> events) {
        if (events.isEmpty()) return;
        new Handler(Looper.getMainLooper()).post(() -> { for (Runnable r : events) r.run(); });
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    /** 8 time characters then 12 random ones; keys made in the same millisecond still sort in order. */
    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--) {
            time[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        StringBuilder id = new StringBuilder(new String(time));
        for (int r : lastRandom) id.append(PUSH_CHARS.charAt(r));
        return id.toString();
    }
}
