// Stand-in for Cloud Firestore's entry point and, behind it, the backend: one in-memory document
// store per running app (a new Application, as each Robolectric test makes, starts an empty one),
// its writes, and the snapshot listeners fired again on every change that alters what they see.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.ValueMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private static final Map<String, Map<String, Object>> docs = new TreeMap<>();
    private static final List<Listener<?>> listeners = new ArrayList<>();
    private static Object owner;

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        Transaction transaction = new Transaction();
        try {
            TResult result = function.apply(transaction);
            return FirebaseApp.task(result, write(transaction.batch.ops));
        } catch (Exception e) {
            return FirebaseApp.task(null, e);
        }
    }

    /** Documents by path ("Users/abc"); stored maps are never changed in place, only replaced. */
    static Map<String, Map<String, Object>> docs() {
        Object app = FirebaseApp.getApplication();
        if (app != owner) {
            owner = app;
            docs.clear();
            listeners.clear();
        }
        return docs;
    }

    /** Applies the writes {path, kind, data} all at once, or none when one updates a missing document. */
    @SuppressWarnings("unchecked")
    static FirebaseFirestoreException write(List<Object[]> ops) {
        Map<String, Map<String, Object>> docs = docs();
        Map<String, Map<String, Object>> staged = new HashMap<>();
        for (Object[] op : ops) {
            String path = (String) op[0];
            String kind = (String) op[1];
            Map<String, Object> old = staged.containsKey(path) ? staged.get(path) : docs.get(path);
            if (kind.equals("update") && old == null) {
                return new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path);
            }
            Map<String, Object> doc = null;
            if (!kind.equals("delete")) {
                doc = kind.equals("set") || old == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) ValueMapper.encode(old);
                for (Map.Entry<String, Object> e : ((Map<String, Object>) op[2]).entrySet()) {
                    put(doc, e.getKey(), e.getValue(), kind.equals("merge"));
                }
            }
            staged.put(path, doc);
        }
        for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
            if (e.getValue() == null) {
                docs.remove(e.getKey());
            } else {
                docs.put(e.getKey(), e.getValue());
            }
        }
        for (Listener<?> listener : new ArrayList<>(listeners)) {
            listener.check();
        }
        return null;
    }

    /** Puts v under k, resolving FieldValues against the old value and merging maps when deep. */
    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> map, String k, Object v, boolean deep) {
        if (v instanceof FieldValue) {
            map.put(k, ((FieldValue) v).apply(map.get(k)));
        } else if (v instanceof Map) {
            Map<String, Object> to = deep && map.get(k) instanceof Map ? (Map<String, Object>) map.get(k) : new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                put(to, e.getKey(), e.getValue(), deep);
            }
            map.put(k, to);
        } else {
            map.put(k, v);
        }
    }

    static <T> ListenerRegistration listen(DocumentReference doc, Query query, EventListener<T> listener) {
        docs();
        Listener<T> registration = new Listener<>(doc, query, listener);
        listeners.add(registration);
        registration.check();
        return registration;
    }

    /** A snapshot listener: delivers the current snapshot whenever it differs from the last one. */
    private static final class Listener<T> implements ListenerRegistration {
        private final DocumentReference doc;
        private final Query query;
        private final EventListener<T> listener;
        private Object last;
        private boolean removed;

        Listener(DocumentReference doc, Query query, EventListener<T> listener) {
            this.doc = doc;
            this.query = query;
            this.listener = listener;
        }

        void check() {
            final Object snapshot = doc != null ? doc.snapshot() : query.snapshot();
            if (snapshot.equals(last)) {
                return;
            }
            last = snapshot;
            FirebaseApp.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    if (!removed) {
                        listener.onEvent((T) snapshot, null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            listeners.remove(this);
        }
    }
}
