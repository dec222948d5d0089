// Stand-in for Firestore's EventListener: receives snapshots (the error is always null here).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
