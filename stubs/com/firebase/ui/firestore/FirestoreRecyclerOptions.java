// Stand-in for FirebaseUI's FirestoreRecyclerOptions: the query, the item class and the live items.
package com.firebase.ui.firestore;

import com.google.firebase.firestore.Query;

public class FirestoreRecyclerOptions<T> {
    final Query query;
    final Class<T> modelClass;
    private final ObservableSnapshotArray<T> snapshots = new ObservableSnapshotArray<>();

    private FirestoreRecyclerOptions(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    public ObservableSnapshotArray<T> getSnapshots() {
        return snapshots;
    }

    public static class Builder<T> {
        private Query query;
        private Class<T> modelClass;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        /**
         * Unlike FirebaseUI, this builds without a query instead of throwing
         * IllegalStateException.
         */
        public FirestoreRecyclerOptions<T> build() {
            return new FirestoreRecyclerOptions<>(query, modelClass);
        }
    }
}
