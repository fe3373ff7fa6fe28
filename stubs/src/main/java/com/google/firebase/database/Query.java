// Stand-in for Firebase Realtime Database's com.google.firebase.database.Query: listeners and the
// ordering/filtering this app calls, evaluated over the in-process tree. Written from this app's callers.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final Repo repo;
    final String path;
    private String orderBy;             // null: key order; "$value"; or a child path
    private boolean hasStart, hasEnd;
    private Object start, end;
    private int limit;                  // 0: no limit
    private boolean fromLast;

    Query(Repo repo, String path) {
        this.repo = repo;
        this.path = path;
    }

    DatabaseReference ref() {
        return new DatabaseReference(repo, path);
    }

    /**
     * Each builder copies the query and overwrites one field, so a second orderBy, startAt or
     * equalTo call quietly replaces the first, whereas Firebase throws when orderBy is called
     * twice or when startAt or equalTo is called more than once.
     */
    private Query copy() {
        Query q = new Query(repo, path);
        q.orderBy = orderBy;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.fromLast = fromLast;
        return q;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.add(this, listener, null, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.add(this, listener, null, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.add(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.remove(path, listener);
    }

    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderBy = Repo.join("", childPath);
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderBy = "$value";
        return q;
    }

    public Query startAt(double value) {
        Query q = copy();
        q.hasStart = true;
        q.start = value;
        return q;
    }

    public Query equalTo(boolean value) {
        Query q = copy();
        q.hasStart = q.hasEnd = true;
        q.start = q.end = value;
        return q;
    }

    /**
     * A count of zero or below is stored and then read as no limit, while Firebase throws for a
     * limit that is not a positive integer.
     */
    public Query limitToLast(int count) {
        Query q = copy();
        q.limit = count;
        q.fromLast = true;
        return q;
    }

    /** The children this query shows of a node, in query order (a LinkedHashMap), or the node itself. */
    Object view(Object node) {
        if (!(node instanceof Map) || (orderBy == null && !hasStart && !hasEnd && limit == 0)) return node;
        @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) node;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(map.entrySet());
        entries.sort((a, b) -> {
            int c = Repo.compareValues(sortValue(a), sortValue(b));
            return c != 0 ? c : Repo.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        entries.removeIf(e -> hasStart && Repo.compareValues(sortValue(e), start) < 0
                || hasEnd && Repo.compareValues(sortValue(e), end) > 0);
        if (limit > 0 && entries.size() > limit) {
            entries = fromLast ? entries.subList(entries.size() - limit, entries.size()) : entries.subList(0, limit);
        }
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        if (orderBy == null) return null;
        if (orderBy.equals("$value")) return e.getValue();
        return Repo.get(e.getValue(), Repo.segments(orderBy));
    }
}
