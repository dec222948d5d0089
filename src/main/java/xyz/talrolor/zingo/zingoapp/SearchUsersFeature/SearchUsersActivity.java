/*
 * Starts by listing the signed-in user's User_Friends, and each tap on the search button replaces
 * that list. Blank input brings the friends back; other input is tried as an exact share_id and,
 * if that finds nobody, as an exact name. Every query goes to the server, and each result document
 * is mapped to Friend and shown through a fresh FriendsAdapter.
 */
package xyz.talrolor.zingo.zingoapp.SearchUsersFeature;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.List;

import xyz.talrolor.zingo.zingoapp.FriendsFeature.Friend;
import xyz.talrolor.zingo.zingoapp.FriendsFeature.FriendsAdapter;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;

/**
 * Lists the user's friends; a typed share id, or else a name, lists the matching users instead.
 * A tap on a row opens that user's profile.
 */
public class SearchUsersActivity extends OnlineOfflineActivity {

    EditText search_et;
    Button search_btn;
    RecyclerView search_users_recycler_view;
    FirebaseFirestore db;
    String mCurrentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_users);
        db = FirebaseFirestore.getInstance();
        // Calls getCurrentUser() directly, so this screen requires a signed-in user when it is
        // created.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        search_et = findViewById(R.id.search_et);
        search_btn = findViewById(R.id.search_btn);
        search_users_recycler_view = findViewById(R.id.search_users_recycler_view);
        search_users_recycler_view.setLayoutManager(new LinearLayoutManager(this));

        // Passing null means no fallback: an empty friends list is simply shown empty.
        showUsers(db.collection("Friends").document(mCurrentUserId).collection("User_Friends"), null);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so input of only spaces counts as blank. Example: " Ann " becomes
                // Ann, which finds nobody as a share_id and is then searched as a name.
                String text = search_et.getText().toString().trim();
                if (text.isEmpty()) {
                    showUsers(db.collection("Friends").document(mCurrentUserId).collection("User_Friends"), null);
                } else {
                    showUsers(db.collection("Users").whereEqualTo("share_id", text), text);
                }
            }
        });
    }

    /**
     * Shows the users the query finds; when it finds none and a name is given, searches by that
     * name instead.
     */
    private void showUsers(Query query, final String nameToTryNext) {
        // Source.SERVER skips the local cache, so when offline the task fails instead of returning
        // cached rows.
        query.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                List<Friend> friends = new ArrayList<>();
                // A failed query is treated like one with no matches, so it too leads to the name
                // search or to an empty list.
                if (task.isSuccessful() && task.getResult() != null) {
                    for (QueryDocumentSnapshot doc : task.getResult()) {
                        friends.add(doc.toObject(Friend.class));
                    }
                }
                // The name search passes null, so the recursion stops after at most two queries.
                if (friends.isEmpty() && nameToTryNext != null) {
                    showUsers(db.collection("Users").whereEqualTo("name", nameToTryNext), null);
                } else {
                    // A new adapter replaces the old one, so earlier results disappear even when
                    // this list is empty.
                    search_users_recycler_view.setAdapter(new FriendsAdapter(friends));
                }
            }
        });
    }
}
