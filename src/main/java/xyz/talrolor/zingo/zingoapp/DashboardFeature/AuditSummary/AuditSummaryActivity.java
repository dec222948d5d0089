/*
 * Shows a live list of per-user audit summaries from the Firestore collection named by
 * AuditSummaryService.AUDIT_DB, ranked by gems_total. onCreate loads the promotion-only list
 * first, and the switch button swaps between that list and a top-100 list of all users. Both
 * loaders share one ListenerRegistration field. Each removes the previous listener before
 * attaching its own, so at most one query feeds the RecyclerView at a time. Every snapshot is
 * turned into AuditSummaryItem objects and handed to a new AuditSummaryAdapter, and onDestroy
 * detaches whichever listener is current.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature.AuditSummary;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.AuditSummaryService;
import xyz.talrolor.zingo.zingoapp.R;

public class AuditSummaryActivity extends OnlineOfflineActivity {
    FirebaseFirestore db;
    String mCurrentUserId;
    Button switch_btn;
    AuditSummaryAdapter auditSummaryAdapter;
    /**
     * Counts clicks on the switch button, and its parity picks the next list. It starts at 0 while
     * the promotional list is shown, so the first click loads the full list.
     */
    int switchCount;
    RecyclerView pc_summary_recycler_view;
    /**
     * Holds the listener of the list now shown. Both loaders replace it, and onDestroy removes it.
     * onCreate sets it before returning, so it is already set by the time onDestroy runs.
     */
    ListenerRegistration auditSummariesRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_call_summary);
        db = FirebaseFirestore.getInstance();
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        switch_btn = findViewById(R.id.switch_btn);
        pc_summary_recycler_view = findViewById(R.id.pc_summary_recycler_view);
        // LinearLayoutManager lays the rows out vertically by default. The adapter itself is set
        // later, each time a snapshot arrives.
        pc_summary_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        switchCount = 0;
        // Loads the promotional list first, which matches switchCount 0. The button text is not
        // set here, so it keeps the layout's text until the first click.
        getAuditSummariesForPromotional();
        setSwitchBtnListener();
    }

    private void setSwitchBtnListener() {
        switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alternates between the full list and the promotional list
                if(switchCount%2==0){
                    getAuditSummariesForAll();
                    switch_btn.setText("ALL");
                }
                else{
                    getAuditSummariesForPromotional();
                    switch_btn.setText("PROMO");
                }
                switchCount++;
            }
        });
    }

    private void getAuditSummariesForAll() {
        // Only the 100 highest gems_total documents are returned. Documents with no gems_total
        // field are left out by the orderBy. The listener of the list shown before is removed, so
        // only this list fills the screen.
        if (auditSummariesRegistration != null) {
            auditSummariesRegistration.remove();
        }
        // Firestore calls onEvent once with the current results and again after each change. The
        // returned registration is kept so the next switch or onDestroy can stop it.
        auditSummariesRegistration = db.collection(AuditSummaryService.AUDIT_DB).orderBy("gems_total", Query.Direction.DESCENDING).limit(100).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @javax.annotation.Nullable FirebaseFirestoreException e) {
                // On a query error the method returns without touching the adapter, so the list
                // shown before stays on screen.
                if(e!=null){
                    Log.d("MessageFragment", "10");
                    return;
                }

                List<AuditSummaryItem> auditSummaryItems = new ArrayList<AuditSummaryItem>();

                // The listener stays attached until the other list is loaded or the screen is
                // destroyed, so every change to the matching documents meanwhile fires this again
                // and rebuilds the whole list.
                for(QueryDocumentSnapshot queryDocumentSnapshot : queryDocumentSnapshots){
                    Log.d("MessageFragment", "100");
                    // getData() gives the whole document as a map. Only its user entry is taken
                    // from it; the counters are read with getLong below.
                    Map<String, Object> gsonhash = queryDocumentSnapshot.getData();
                    Log.d("lopol", gsonhash.toString());
                    Gson gson = new Gson();
                    // The user entry comes back as a nested map. Turning it into a JSON tree and
                    // reading that as User maps its keys onto User's fields by name.
                    JsonElement jsonElement = gson.toJsonTree(gsonhash.get("user"));
                    User user = gson.fromJson(jsonElement, User.class);
                    // getLong and getBoolean return null for a field the document lacks, so such
                    // values reach the item as null rather than zero or false.
                    AuditSummaryItem auditSummaryItem = new AuditSummaryItem(
                            user,
                            queryDocumentSnapshot.getLong("rounded_minutes_of_private_calls"),
                            queryDocumentSnapshot.getLong("seconds_of_private_calls"),
                            queryDocumentSnapshot.getLong("number_of_private_calls"),
                            queryDocumentSnapshot.getLong("number_of_random_matches"),
                            queryDocumentSnapshot.getLong("gems_for_messages"),
                            queryDocumentSnapshot.getLong("gems_for_gifts"),
                            queryDocumentSnapshot.getLong("gems_for_private_calls"),
                            queryDocumentSnapshot.getLong("gems_for_random_matches"),
                            queryDocumentSnapshot.getLong("gems_total"),
                            queryDocumentSnapshot.getBoolean("promotion_enabled")
                    );
                    auditSummaryItems.add(auditSummaryItem);
                }
                // A new adapter per snapshot replaces the old one whole, so the rows always match
                // the latest results.
                auditSummaryAdapter = new AuditSummaryAdapter(auditSummaryItems);
                pc_summary_recycler_view.setAdapter(auditSummaryAdapter);
                Log.d("MessageFragment", "1000");
            }
        });
    }

    /**
     * Loads only documents whose promotion_enabled is true, highest gems_total first, and unlike
     * the full list it sets no limit. Firestore needs a composite index for an equality filter on
     * one field combined with orderBy on another.
     */
    private void getAuditSummariesForPromotional() {
        if (auditSummariesRegistration != null) {
            auditSummariesRegistration.remove();
        }
        // When the adapter's toggle sets a user's flag to false, that document leaves these
        // results, so the next snapshot drops its row.
        auditSummariesRegistration = db.collection(AuditSummaryService.AUDIT_DB).whereEqualTo("promotion_enabled",true).orderBy("gems_total", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @javax.annotation.Nullable FirebaseFirestoreException e) {
                // Same as the full list: on error the previous rows stay.
                if(e!=null){
                    Log.d("MessageFragment", "10");
                    return;
                }

                List<AuditSummaryItem> auditSummaryItems = new ArrayList<AuditSummaryItem>();

                // Builds items exactly as the full list does, so a change to the document fields
                // has to be made in both loops.
                for(QueryDocumentSnapshot queryDocumentSnapshot : queryDocumentSnapshots){
                    Log.d("MessageFragment", "100");
                    Map<String, Object> gsonhash = queryDocumentSnapshot.getData();
                    Log.d("lopol", gsonhash.toString());
                    Gson gson = new Gson();
                    JsonElement jsonElement = gson.toJsonTree(gsonhash.get("user"));
                    User user = gson.fromJson(jsonElement, User.class);
                    AuditSummaryItem pcSummaryItem = new AuditSummaryItem(
                            user,
                            queryDocumentSnapshot.getLong("rounded_minutes_of_private_calls"),
                            queryDocumentSnapshot.getLong("seconds_of_private_calls"),
                            queryDocumentSnapshot.getLong("number_of_private_calls"),
                            queryDocumentSnapshot.getLong("number_of_random_matches"),
                            queryDocumentSnapshot.getLong("gems_for_messages"),
                            queryDocumentSnapshot.getLong("gems_for_gifts"),
                            queryDocumentSnapshot.getLong("gems_for_private_calls"),
                            queryDocumentSnapshot.getLong("gems_for_random_matches"),
                            queryDocumentSnapshot.getLong("gems_total"),
                            queryDocumentSnapshot.getBoolean("promotion_enabled")
                    );
                    auditSummaryItems.add(pcSummaryItem);
                }
                auditSummaryAdapter = new AuditSummaryAdapter(auditSummaryItems);

                pc_summary_recycler_view.setAdapter(auditSummaryAdapter);
                Log.d("MessageFragment", "1000");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the snapshot listener of the list now shown, so its callbacks no longer set
        // adapters on this finished screen.
        auditSummariesRegistration.remove();
    }
}
