// Stand-in for FirebaseUI's ObservableSnapshotArray: the mapped items of a listened-to query,
// kept up to date by FirestoreRecyclerAdapter.
package com.firebase.ui.firestore;

import java.util.ArrayList;
import java.util.List;

public class ObservableSnapshotArray<T> {
    final List<T> items = new ArrayList<>();

    public T get(int index) {
        return items.get(index);
    }
}
