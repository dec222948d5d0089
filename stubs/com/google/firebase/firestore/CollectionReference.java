// Stand-in for Firestore's CollectionReference: a collection path, queried as a whole.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

public class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }

    /** A new document with a random id. */
    public DocumentReference document() {
        return document(FirebaseApp.randomId(20));
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        ref.set(data);
        return FirebaseApp.task(ref, null);
    }
}
