/*
 * Tracks live Firebase listeners keyed by the string form of their database reference, so each
 * path holds at most one listener per map and all of them can be detached in one call. The add
 * methods first check the map, then attach the listener to the reference and record it.
 * removeAllListeners walks each map, rebuilds every reference from its stored key through the
 * shared FirebaseDatabase, detaches the listener and drops the entry. Single-value reads are
 * attached but not recorded.
 */
package app.store;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ListenerRegistry {
    /**
     * Keyed by reference.toString(), the location's full URL, which getReference turns back into a
     * reference when listeners are removed.
     */
    HashMap<String, ValueEventListener> valueListeners = new HashMap<>();
    HashMap<String, ChildEventListener> childListeners = new HashMap<>();
    /**
     * A separate map lets one path carry a primary and a secondary value listener at the same
     * time, since each map checks duplicates only against itself.
     */
    HashMap<String, ValueEventListener> secondaryValueListeners = new HashMap<>();
    FirebaseDatabase database = FirebaseDatabase.getInstance();

    public void addValueListener(DatabaseReference reference, ValueEventListener listener) {
        String path = reference.toString();

        // A second listener for a path already in the map is dropped without being attached, so
        // the first one stays active and nothing untracked is left running.
        if (valueListeners.containsKey(path)) return;

        reference.addValueEventListener(listener);
        valueListeners.put(path, listener);
    }

    public void addSecondaryValueListener(DatabaseReference reference, ValueEventListener listener) {
        String path = reference.toString();
        if (secondaryValueListeners.containsKey(path)) return;

        reference.addValueEventListener(listener);
        secondaryValueListeners.put(path, listener);
    }

    /**
     * A single-value listener removes itself after its one call, so it is not kept in any map.
     */
    public void addSingleValueListener(DatabaseReference reference, ValueEventListener listener) {
        reference.addListenerForSingleValueEvent(listener);
    }

    public void removeAllListeners() {
        Iterator<Map.Entry<String, ValueEventListener>> iterator;

        iterator = valueListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ValueEventListener> entry = iterator.next();
            getReference(entry.getKey()).removeEventListener(entry.getValue());
            // Removing through the iterator empties the map while it is being walked without a
            // ConcurrentModificationException; the same pattern repeats for the other two maps.
            iterator.remove();
        }
        // remove secondary value listeners
        iterator = secondaryValueListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ValueEventListener> entry = iterator.next();
            getReference(entry.getKey()).removeEventListener(entry.getValue());
            iterator.remove();
        }

        Iterator<Map.Entry<String, ChildEventListener>> childIterator = childListeners.entrySet().iterator();
        while (childIterator.hasNext()) {
            Map.Entry<String, ChildEventListener> entry = childIterator.next();
            getReference(entry.getKey()).removeEventListener(entry.getValue());
            childIterator.remove();
        }
    }

    /**
     * Detaches the given listener, then removes the path's entry from the primary map whichever
     * listener was stored there; a secondary listener on the same path is left in place.
     */
    public void removeValueListener(DatabaseReference reference, ValueEventListener listener) {
        reference.removeEventListener(listener);
        valueListeners.remove(reference.toString());
    }

    private DatabaseReference getReference(String path) {
        return database.getReferenceFromUrl(path);
    }
}
