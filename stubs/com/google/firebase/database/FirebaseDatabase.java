// Stand-in for the Realtime Database's entry point and, behind it, the backend: one in-memory JSON
// tree per running app (a new Application, as each Robolectric test makes, starts an empty one),
// and value listeners fired again on every change that alters what they see.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;
import com.google.firebase.ValueMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final List<Listener> listeners = new ArrayList<>();
    private static Object root;
    private static Object owner;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** The node at path ("Online/abc"): a Map, String, Long, Double, Boolean, List, or null. */
    @SuppressWarnings("unchecked")
    static Object get(String path) {
        Object app = FirebaseApp.getApplication();
        if (app != owner) {
            owner = app;
            root = null;
            listeners.clear();
        }
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return node;
    }

    /** Writes each value (null removes) under base/key, then fires the listeners once. */
    static void write(String base, Map<String, Object> values) {
        get(base);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            root = with(root, keys(base + "/" + e.getKey()), 0, resolve(ValueMapper.encode(e.getValue())));
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.check();
        }
    }

    private static List<String> keys(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeAll(Arrays.asList(""));
        return keys;
    }

    /** A copy of node with value at keys[i..]; maps left empty disappear, as in the database. */
    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> keys, int i, Object value) {
        if (i == keys.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new LinkedHashMap<>((Map<String, Object>) node) : new LinkedHashMap<String, Object>();
        Object child = with(map.get(keys.get(i)), keys, i + 1, value);
        if (child == null) {
            map.remove(keys.get(i));
        } else {
            map.put(keys.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Replaces ServerValue.TIMESTAMP with the epoch milliseconds now and drops empty maps. */
    @SuppressWarnings("unchecked")
    private static Object resolve(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        if (value.equals(ServerValue.TIMESTAMP)) {
            return System.currentTimeMillis();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
            Object child = resolve(e.getValue());
            if (child != null) {
                map.put(e.getKey(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    static void listen(Query query, ValueEventListener listener, boolean once) {
        Listener registration = new Listener(query, listener);
        if (!once) {
            listeners.add(registration);
        }
        registration.check();
    }

    static void unlisten(ValueEventListener listener) {
        for (Listener registration : new ArrayList<>(listeners)) {
            if (registration.listener == listener) {
                registration.removed = true;
                listeners.remove(registration);
            }
        }
    }

    /** A value listener: delivers the query's snapshot whenever its value differs from the last one. */
    private static final class Listener {
        private final Query query;
        final ValueEventListener listener;
        private boolean fired;
        private Object last;
        boolean removed;

        Listener(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void check() {
            final DataSnapshot snapshot = query.snapshot();
            if (fired && Objects.equals(snapshot.value, last)) {
                return;
            }
            fired = true;
            last = snapshot.value;
            FirebaseApp.post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        listener.onDataChange(snapshot);
                    }
                }
            });
        }
    }
}
