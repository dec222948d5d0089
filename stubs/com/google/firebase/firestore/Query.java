// Stand-in for Firestore's Query, evaluated against the in-memory store: equality filters, ordering
// (documents without an ordered field are left out, ties go by id) and a limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.ValueMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Checks every stored document against the filters on each read and never asks for a composite
 * index, which Firestore requires for some mixes of equality filters and orders.
 */
public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final String path;
    private final List<Object[]> filters = new ArrayList<>();
    private final List<Object[]> orders = new ArrayList<>();
    private long limit = -1;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.limit = limit;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, ValueMapper.encode(value)});
        return q;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{field, direction});
        return q;
    }

    /**
     * Takes any value here: zero yields no documents and a negative one sets no cap, while
     * Firestore throws IllegalArgumentException for a limit of zero or less.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get(Source source) {
        return FirebaseApp.task(snapshot(), null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.listen(null, this, listener);
    }

    QuerySnapshot snapshot() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : FirebaseFirestore.docs().entrySet()) {
            String id = e.getKey().startsWith(path + "/") ? e.getKey().substring(path.length() + 1) : "/";
            if (!id.contains("/") && matches(e.getValue())) {
                found.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
            }
        }
        Collections.sort(found, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                boolean descending = false;
                for (Object[] order : orders) {
                    descending = order[1] == Direction.DESCENDING;
                    int c = ValueMapper.compare(a.data.get(order[0]), b.data.get(order[0]));
                    if (c != 0) {
                        return descending ? -c : c;
                    }
                }
                return descending ? b.getId().compareTo(a.getId()) : a.getId().compareTo(b.getId());
            }
        });
        return new QuerySnapshot(limit >= 0 && found.size() > limit ? found.subList(0, (int) limit) : found);
    }

    private boolean matches(Map<String, Object> doc) {
        for (Object[] filter : filters) {
            Object value = doc.get(filter[0]);
            if (!doc.containsKey(filter[0]) || ValueMapper.compare(value, filter[1]) != 0
                    || (value instanceof Map || value instanceof List) && !value.equals(filter[1])) {
                return false;
            }
        }
        for (Object[] order : orders) {
            if (!doc.containsKey(order[0])) {
                return false;
            }
        }
        return true;
    }
}
