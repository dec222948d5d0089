// Stand-in for FirebaseUI's FirestoreRecyclerAdapter: while listening, shows the query's documents
// mapped to the item class and refreshes on every change of the result.
package com.firebase.ui.firestore;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Replaces every item and calls notifyDataSetChanged on each snapshot, where FirebaseUI sends
 * per-item inserted, changed, moved and removed notices.
 */
public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirestoreRecyclerOptions<T> mOptions;
    private ListenerRegistration mRegistration;

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) {
        mOptions = options;
    }

    public void startListening() {
        if (mRegistration != null) {
            return;
        }
        mRegistration = mOptions.query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                if (error != null) {
                    onError(error);
                    return;
                }
                mOptions.getSnapshots().items.clear();
                for (QueryDocumentSnapshot document : value) {
                    mOptions.getSnapshots().items.add(document.toObject(mOptions.modelClass));
                }
                notifyDataSetChanged();
                onDataChanged();
            }
        });
    }

    public void stopListening() {
        if (mRegistration != null) {
            mRegistration.remove();
            mRegistration = null;
        }
        mOptions.getSnapshots().items.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mOptions.getSnapshots().get(position);
    }

    @Override
    public int getItemCount() {
        return mOptions.getSnapshots().items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    public void onDataChanged() {
    }

    public void onError(FirebaseFirestoreException e) {
        Log.w("FirestoreRecyclerAdapter", "onError", e);
    }
}
