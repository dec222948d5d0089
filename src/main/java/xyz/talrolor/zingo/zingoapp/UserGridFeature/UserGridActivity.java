/*
 * Shows up to 100 users who have grid_enabled set, highest priority first, as a two-column grid of
 * cards. onCreate starts a live listener on the signed-in user's own Users document. Each snapshot
 * of that document stores the user and re-registers the grid query, so the query runs only once
 * the current user is known and can be passed to every new adapter. Each snapshot of the grid
 * query replaces the adapter with a fresh UserGridAdapter over the new list. Both listeners are
 * kept as registrations and removed in onDestroy.
 */
package xyz.talrolor.zingo.zingoapp.UserGridFeature;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallService;
import xyz.talrolor.zingo.zingoapp.R;

public class UserGridActivity extends OnlineOfflineActivity {

    private static final int PERMISSION_REQ_ID = 22;
    private static final String[] REQUESTED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    FirebaseFirestore db;
    RecyclerView userGridRecyclerView;
    UserGridAdapter userGridAdapter;
    ImageView back_iv;
    CallService callService;
    String mCurrentUserId;
    User mCurrentUser;
    // The listener on the user's own document and the grid query's, which is registered again on
    // each change of that document; they end with this screen.
    ListenerRegistration currentUserRegistration, gridRegistration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_grid);
        // db has to be set before getCurrentUserDetails, which uses it to attach the first
        // listener.
        db = FirebaseFirestore.getInstance();
        getCurrentUserDetails();
        setBackImageView();
    }
    private void setBackImageView() {
        back_iv = findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen through the default back handling of the activity.
                UserGridActivity.super.onBackPressed();
            }
        });
    }

    private void dontAllowScreenShot() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

    }
    private void setUpUserGridRecyclerView() {
        userGridRecyclerView = findViewById(R.id.user_grid_recycler_view);
        // This runs on every change of the current user's document, so the view lookup and a new
        // two-column layout manager are repeated each time before the query is registered again.
        userGridRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        getUsersForGrid();
    }
    private void getUsersForGrid() {
        // Without removing the old registration, each change of the user's document would add
        // another live query, and each of them would keep replacing the adapter.
        if (gridRegistration != null) {
            gridRegistration.remove();
        }
        // Only grid-enabled users are matched, sorted by priority from high to low and capped at
        // 100 documents; the listener fires once with the current results and again on every
        // change among them.
        gridRegistration = db.collection("Users")
                .whereEqualTo("grid_enabled", true) // Only consider users that have grid enabled
                .orderBy("priority", Query.Direction.DESCENDING)
                .limit(100L)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        // On a query error the method returns early, so the grid keeps the last
                        // list it showed.
                        if(e!=null){
                            Log.d("ChatActivity","10");
                            return;
                        }
                        List<User> users = new ArrayList<>();


                        // Each document maps to a User by its field names, and the list keeps the
                        // query order, which the adapter shows position by position.
                        for (QueryDocumentSnapshot documentSnapshot: queryDocumentSnapshots) {
                            Log.d("MessageFragment","100");
                            users.add(documentSnapshot.toObject(User.class));
                        }
                        // A new adapter per snapshot picks up the latest mCurrentUser and reads
                        // the per-minute price again in its constructor.
                        userGridAdapter = new UserGridAdapter(users, mCurrentUser, UserGridActivity.this);
                        userGridRecyclerView.setAdapter(userGridAdapter);
                        userGridAdapter.notifyDataSetChanged();
                        Log.d("MessageFragment","1000");


                    }
                });
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes onCreate has registered this listener; removing both registrations stops
        // Firestore updates once the screen is gone.
        currentUserRegistration.remove();
        if (gridRegistration != null) {
            gridRegistration.remove();
        }
    }

    private void getCurrentUserDetails() {
        // Requires a signed-in user, because FirebaseAuth returns null from getCurrentUser when
        // nobody is signed in.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        currentUserRegistration = db.collection("Users").document(mCurrentUserId)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                        // The snapshot is null when the listener reports an error
                        if (documentSnapshot == null) {
                            return;
                        }
                        // Replaced on every change to the document, so cards built afterwards use
                        // the newest details of the caller.
                        mCurrentUser = documentSnapshot.toObject(User.class);
                        setUpUserGridRecyclerView();
                    }
                });
    }
}
