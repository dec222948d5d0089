// Stand-in for Firestore's DocumentSnapshot: one document as it was when the snapshot was taken.
package com.google.firebase.firestore;

import com.google.firebase.ValueMapper;

import java.util.Arrays;
import java.util.Map;

public class DocumentSnapshot {
    private final String path;
    final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference getReference() {
        return new DocumentReference(path);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) ValueMapper.encode(data);
    }

    /**
     * A dotted path like a.b is one field name here; Firestore follows it into nested maps.
     */
    public Object get(String field) {
        return data == null ? null : ValueMapper.encode(data.get(field));
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        return (T) ValueMapper.decode(data, valueType);
    }

    /**
     * Fixed here; Firestore snapshots can come from cache or have pending writes.
     */
    public SnapshotMetadata getMetadata() {
        return SnapshotMetadata.SERVER;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentSnapshot && path.equals(((DocumentSnapshot) o).path)
                && (data == null ? ((DocumentSnapshot) o).data == null : data.equals(((DocumentSnapshot) o).data));
    }

    @Override
    public int hashCode() {
        return Arrays.asList(path, data).hashCode();
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{path=" + path + ", data=" + data + "}";
    }
}
