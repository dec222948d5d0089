// Stand-in for Firestore's WriteBatch: the writes are applied all at once on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.ValueMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    final List<Object[]> ops = new ArrayList<>();

    public WriteBatch set(DocumentReference ref, Object data) {
        return add(ref, "set", data);
    }

    public WriteBatch set(DocumentReference ref, Object data, SetOptions options) {
        return add(ref, "merge", data);
    }

    public WriteBatch update(DocumentReference ref, Map<String, Object> data) {
        return add(ref, "update", data);
    }

    public WriteBatch delete(DocumentReference ref) {
        return add(ref, "delete", null);
    }

    public Task<Void> commit() {
        return FirebaseApp.task(null, FirebaseFirestore.write(ops));
    }

    /** Takes the data as it is now, in stored form. */
    WriteBatch add(DocumentReference ref, String kind, Object data) {
        ops.add(new Object[]{ref.path, kind, ValueMapper.encode(data)});
        return this;
    }
}
