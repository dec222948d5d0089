// Stand-in for the Realtime Database's Query: the children of a node ordered by a child value
// (missing first, ties by key) and cut to the last ones, with value listeners.
package com.google.firebase.database;

import com.google.firebase.ValueMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    private final String orderBy;
    private final int limit;

    Query(String path, String orderBy, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, limit);
    }

    /**
     * A limit below one is accepted here; the Realtime Database throws IllegalArgumentException.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderBy, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(listener);
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object node = FirebaseDatabase.get(path);
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        if (!(node instanceof Map)) {
            return new DataSnapshot(key, node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = ValueMapper.compare(child(a.getValue()), child(b.getValue()));
                return c != 0 ? c : a.getKey().compareTo(b.getKey());
            }
        });
        if (limit >= 0 && children.size() > limit) {
            children = children.subList(children.size() - limit, children.size());
        }
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            ordered.put(e.getKey(), e.getValue());
        }
        return new DataSnapshot(key, ordered.isEmpty() ? null : ordered);
    }

    private Object child(Object value) {
        // orderBy is looked up as a single key here, so a nested path like a/b finds nothing,
        // unlike the Realtime Database, which follows the path.
        return orderBy != null && value instanceof Map ? ((Map<?, ?>) value).get(orderBy) : null;
    }
}
