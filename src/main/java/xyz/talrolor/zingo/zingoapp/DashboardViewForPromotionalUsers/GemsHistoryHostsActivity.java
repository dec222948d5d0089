/*
 * Shows, in a live list, the newest 200 entries of the "Hosts_History/{id}/History" subcollection,
 * where the id comes from the "id" extra. A FirebaseUI FirestoreRecyclerAdapter maps each document
 * to HistoryHosts and binds its text and timestamp into a row. The adapter listens only between
 * onStart and onStop. Without an id no adapter is created, so the list stays empty.
 */
package xyz.talrolor.zingo.zingoapp.DashboardViewForPromotionalUsers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;

import java.util.Date;

import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.TimeUtil;

public class GemsHistoryHostsActivity extends OnlineOfflineActivity {
    FirebaseFirestore db;
    RecyclerView historyHostsRecyclerView;
    /**
     * Null when no id was passed, and both lifecycle methods check for that.
     */
    private FirestoreRecyclerAdapter<HistoryHosts, HistoryHostsHolder> historyHostsAdapter;

    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gems_history_hosts);
        db = FirebaseFirestore.getInstance();
        historyHostsRecyclerView = findViewById(R.id.gems_history_recycler_view);
        id = getIntent().getStringExtra("id");
        // The query needs the id as a document path, so without it nothing is set up.
        if (id!=null){
            Log.d("Emptyyy", "id is not null");
            setUpHistoryRecyclerView();
        }else {
            Log.d("Emptyyy", "id is null");
        }
    }

    private void setUpHistoryRecyclerView(){
        // A vertical linear layout is set before the adapter is attached.
        historyHostsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        getHostsHistories();
    }

    private void getHostsHistories() {
        // Newest first and capped at 200; Firestore leaves out documents that have no "timestamp"
        // field when ordering by it.
        Query query = db.collection("Hosts_History").document(id).collection("History").orderBy("timestamp", Query.Direction.DESCENDING).limit(200);
        // FirebaseUI converts each snapshot into a HistoryHosts object to pass to
        // onBindViewHolder.
        FirestoreRecyclerOptions<HistoryHosts> options = new FirestoreRecyclerOptions.Builder<HistoryHosts>()
                .setQuery(query, HistoryHosts.class)
                .build();
        setUpAdapter(options);
    }
    private void setUpAdapter(FirestoreRecyclerOptions<HistoryHosts> options) {
        historyHostsAdapter = new FirestoreRecyclerAdapter<HistoryHosts, HistoryHostsHolder>(options) {
            @Override
            public void onError(FirebaseFirestoreException e) {
                // Only defers to FirebaseUI's default error handling.
                super.onError(e);
            }

            @Override
            public HistoryHostsHolder onCreateViewHolder(ViewGroup group, int i) {
                // Using a custom layout :D
                View view = LayoutInflater.from(group.getContext())
                        .inflate(R.layout.item_history_promotional_user,
                                group, false);
                return new HistoryHostsHolder(view);
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Because the query is newest first, scrolling to position 0 after each data
                // change brings the latest entry into view.
                historyHostsRecyclerView.scrollToPosition(0);
            }

            @Override
            protected void onBindViewHolder(HistoryHostsHolder holder, int position, HistoryHosts model) {
                if (model != null) {
                    if (model.getText() != null) {
                        holder.text_tv.setText(model.getText());
                    }
                    Timestamp timestamp = model.getTimestamp();
                    if (timestamp != null) {
                        Date messageTime = timestamp.toDate();
                        // The row shows the time of day on its first line and the date on its
                        // second, both formatted by TimeUtil.
                        String time = TimeUtil.getTimeInAMPM(messageTime);
                        String dateFromTimestamp = TimeUtil.getDateFromTimestamp(messageTime);
                        holder.timestamp_tv.setText(time + "\n" + dateFromTimestamp);
                    }
                }
            }
        };
        historyHostsRecyclerView.setAdapter(historyHostsAdapter);
    }

    class HistoryHostsHolder extends RecyclerView.ViewHolder {
        TextView text_tv;
        TextView timestamp_tv;

        public HistoryHostsHolder(View itemView) {
            super(itemView);
            text_tv = itemView.findViewById(R.id.text_tv);
            timestamp_tv = itemView.findViewById(R.id.timestamp_tv);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is only created when an id was passed
        if (historyHostsAdapter != null) {
            historyHostsAdapter.startListening();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (historyHostsAdapter != null) {
            historyHostsAdapter.stopListening();
        }
    }
}
