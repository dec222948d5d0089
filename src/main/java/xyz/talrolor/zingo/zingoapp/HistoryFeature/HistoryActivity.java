/*
 * Shows the signed-in user's history entries in a scaling carousel and keeps them live from
 * Firestore. onCreate gets the database and the current user id, then getHistoryItems attaches a
 * snapshot listener on History/<uid>/History_Users, ordered newest first by history_time. Each
 * snapshot is mapped to HistoryItem objects and handed to a new HistoryAdapter. The listener's
 * registration is kept in a field so that onDestroy can detach it.
 */
package xyz.talrolor.zingo.zingoapp.HistoryFeature;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;

public class HistoryActivity extends OnlineOfflineActivity {


    DiscreteScrollView history_items_dsv;
    String mCurrentUserId;
    FirebaseFirestore db;
    HistoryAdapter historyAdapter;
    // The history listener; it ends with this screen.
    ListenerRegistration historyRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        db = FirebaseFirestore.getInstance();
        // Requires a signed-in user; this uid picks which user's history subcollection the
        // listener reads.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();


        history_items_dsv = findViewById(R.id.history_item_dsv);

        // history_items_dsv must already be found here, because the listener's callback sets the
        // adapter on it.
        getHistoryItems();

        // Keeps five extra items laid out beyond the visible ones, and scales items from 1.0 at
        // the centre down to 0.8 away from it, pivoting on the bottom centre.
        history_items_dsv.setOffscreenItems(5);
        history_items_dsv.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.0f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());


    }

    private void getHistoryItems() {
        historyRegistration = db.collection("History")
                .document(mCurrentUserId)
                .collection("History_Users")
                .orderBy("history_time", Query.Direction.DESCENDING)
                .addSnapshotListener((snapshots, e) -> {
                    // On an error the carousel keeps whatever adapter and list it already had.
                    if (e != null) {

                        Log.d("HistoryFragment", "10");
                    } else {
                        // Each snapshot rebuilds the whole list and swaps in a new adapter instead
                        // of updating the old one, so an entry deleted from HistoryAdapter
                        // disappears through this path.
                        List<HistoryItem> historyItems = new ArrayList<>();
                        for (QueryDocumentSnapshot document : snapshots) {
                            Log.d("HistoryFragment", "100");

                            // toObject fills HistoryItem's properties from document fields with
                            // matching names.
                            HistoryItem historyItem = document.toObject(HistoryItem.class);

                            historyItems.add(historyItem);

                        }
                        historyAdapter = new HistoryAdapter(historyItems);
                        history_items_dsv.setAdapter(historyAdapter);

                        Log.d("HistoryFragment", "1000");

                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops further snapshots from reaching the views of a destroyed activity.
        historyRegistration.remove();
    }
}
