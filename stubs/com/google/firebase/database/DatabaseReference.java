// Stand-in for the Realtime Database's DatabaseReference: a path in the in-memory JSON tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, -1);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        return updateChildren(Collections.singletonMap("", value));
    }

    /** Each key is a path under this node; all values are written at once. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        FirebaseDatabase.write(path, update);
        return FirebaseApp.task(null, null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
