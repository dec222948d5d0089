// Stand-in for FirebaseUI's FirebaseRecyclerAdapter: while listening, shows the query's children
// in query order, mapped to the item class, and refreshes on every change of the result.
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds the whole list and calls notifyDataSetChanged on each value event, where FirebaseUI
 * sends per-item change notices.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> mOptions;
    private final List<T> mItems = new ArrayList<>();
    private ValueEventListener mListener;

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        mOptions = options;
    }

    public void startListening() {
        if (mListener != null) {
            return;
        }
        mListener = mOptions.query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                mItems.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    mItems.add(child.getValue(mOptions.modelClass));
                }
                notifyDataSetChanged();
                onDataChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    public void stopListening() {
        if (mListener != null) {
            mOptions.query.removeEventListener(mListener);
            mListener = null;
        }
        mItems.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    public void onDataChanged() {
    }
}
