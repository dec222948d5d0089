/*
 * Shows a two-column grid of up to 100 user records from the Firestore "Users" collection, ranked
 * by one of five orderings that the switch button cycles through, and lets the viewer start a
 * video call, open a chat or open a profile from each cell. Each ranking builds a query and hands
 * it to setUpAdapter, which replaces the live FirebaseUI adapter. switchIndex is shared by the
 * click handler and the bind code, so a cell's extra line matches the ranking it belongs to. A
 * snapshot listener keeps the signed-in user's own record in mCurrentUser, and a call can only
 * start once that record has arrived. Each cell also listens to its user's "In_Call" document to
 * colour the video icon.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatActivity;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallService;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;
import xyz.talrolor.zingo.zingoapp.Utils.TimeUtil;

public class AdvancedStatsActivity extends OnlineOfflineActivity {
    /**
     * Adapter of the listing currently on screen; it is replaced on every switch, restarted in
     * onStart and paused in onStop.
     */
    private FirestoreRecyclerAdapter<User, UserViewHolder> userGridAdapter;
    RecyclerView userGridRecyclerView;
    FirebaseFirestore db;
    /**
     * Filled asynchronously from the signed-in user's Users document; it stays null until the
     * first snapshot arrives, and until then videoCall does nothing.
     */
    User mCurrentUser;
    /**
     * UID of the signed-in user; getCurrentUser() is dereferenced without a check, so this screen
     * expects someone to be signed in.
     */
    String mCurrentUserId;
    TextView currentStatus;
    Button switch_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_stats);

        db = FirebaseFirestore.getInstance();
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        userGridRecyclerView = findViewById(R.id.user_grid_recycler_view);
        currentStatus = findViewById(R.id.current_status_tv);
        switch_btn = findViewById(R.id.switch_btn);
        // The listener only reads switchIndex and swaps adapters, so it can be attached before any
        // adapter exists.
        setSwitchBtnListener();
        getCurrentUserDetails();
        // Starts on the newest-joined listing, which matches switchIndex 0, so cells bound now
        // show the join time.
        setUpUserGridRecyclerView();
    }

    private void getCurrentUserDetails() {
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Tied to this activity, so the listener ends when it stops; onStart adds it again.
        db.collection("Users").document(mCurrentUserId).addSnapshotListener(AdvancedStatsActivity.this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value == null) { return; }
                // Converts the whole document to a User on every change; a failed listen gives a
                // null value and is skipped, so the last good copy is kept.
                mCurrentUser = value.toObject(User.class);
            }
        });
    }


    /**
     * Overwrites the signed-in user's In_Call document with the flag and the device's current
     * time; the in_call field is the one each cell's listener reads to pick the icon colour.
     */
    private void setInCallStatus(boolean status) {
        Map<String, Object> call_status = new HashMap<>();
        call_status.put("in_call", status);
        call_status.put("time", Timestamp.now());
        db.collection("In_Call").document(mCurrentUserId).set(call_status);
    }


    private void setUpUserGridRecyclerView() {
        // Two cells per row.
        userGridRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
        getNewUsers();

    }

    /**
     * Counts clicks and is never reset; its value modulo 5 picks both the query and the extra line
     * in each cell. For example, 7 clicks give 7 % 5 = 2, the gems-spent listing.
     */
    int switchIndex = 0;
    private void setSwitchBtnListener(){
        switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // each click moves on to the next of the five listings
                switchIndex++;
                // The button text names the listing now shown, not the next one.
                switch (switchIndex%5){
                    case 0:
                        getNewUsers();
                        switch_btn.setText("NEW USERS");
                        break;
                    case 1:
                        getMostGemsUsers();
                        switch_btn.setText("MOST GEMS USERS");
                        break;
                    case 2:
                        getMostSpentUsers();
                        switch_btn.setText("MOST GEMS SPENT");
                        break;
                    case 3:
                        getMostGemsPurchased();
                        switch_btn.setText("MOST GEMS PURCHASED");
                        break;
                    case 4:
                        getMostNoOfTimeUsers();
                        switch_btn.setText("MOST NO. OF PURCHASES");
                        break;
                }
            }
        });

    }

    private void getNewUsers() {
        // Newest sign-ups first by the joined field, at most 100, with no promotion filter, unlike
        // the gem rankings.
        Query query = db.collection("Users")
                .orderBy("joined", Query.Direction.DESCENDING)
                .limit(100);

        FirestoreRecyclerOptions<User> response = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();

        setUpAdapter(response);
    }

    private void getOnlineUsers() {
        // Online users ranked by gems; pairing whereEqualTo on one field with orderBy on another
        // needs a composite index in Firestore, as do the filtered rankings below.
        Query query = db.collection("Users")
                .whereEqualTo("online", true)
                .orderBy("gems", Query.Direction.DESCENDING)
                .limit(100);

        FirestoreRecyclerOptions<User> response = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();

        setUpAdapter(response);
    }

    private void getMostGemsUsers() {
        // Users with promotion_enabled false, highest gems first; Firestore's orderBy leaves out
        // documents that lack the ordered field.
        Query query = db.collection("Users")
                .whereEqualTo("promotion_enabled", false)
                .orderBy("gems", Query.Direction.DESCENDING)
                .limit(100);

        FirestoreRecyclerOptions<User> response = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();

        setUpAdapter(response);
    }

    private void getRecentPurchaseUsers() {
        // Same filter and limit, ordered by the recent_gems_purchase field.
        Query query = db.collection("Users")
                .whereEqualTo("promotion_enabled", false)
                .orderBy("recent_gems_purchase", Query.Direction.DESCENDING)
                .limit(100);

        FirestoreRecyclerOptions<User> response = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();

        setUpAdapter(response);
    }

    private void getMostSpentUsers() {
        // Same filter and limit, ordered by gems_spent.
        Query query = db.collection("Users")
                .whereEqualTo("promotion_enabled", false)
                .orderBy("gems_spent", Query.Direction.DESCENDING)
                .limit(100);

        FirestoreRecyclerOptions<User> response = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();

        setUpAdapter(response);
    }

    private void getMostNoOfTimeUsers() {
        // Same filter and limit, ordered by times_purchased.
        Query query = db.collection("Users")
                .whereEqualTo("promotion_enabled", false)
                .orderBy("times_purchased", Query.Direction.DESCENDING)
                .limit(100);

        FirestoreRecyclerOptions<User> response = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();

        setUpAdapter(response);
    }

    private void getMostGemsPurchased() {
        // Same filter and limit, ordered by total_gems_purchased.
        Query query = db.collection("Users")
                .whereEqualTo("promotion_enabled", false)
                .orderBy("total_gems_purchased", Query.Direction.DESCENDING)
                .limit(100);

        FirestoreRecyclerOptions<User> response = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();

        setUpAdapter(response);
    }


    /**
     * Each listing gets a fresh adapter, and the previous one stops listening. The field tracks the
     * one currently shown, so onStart and onStop act on it.
     */
    private void setUpAdapter(FirestoreRecyclerOptions<User> response) {
        // Stopping the old adapter drops its snapshot listener, so two queries never feed the same
        // RecyclerView.
        if(userGridAdapter!=null)
            userGridAdapter.stopListening();
        userGridAdapter = new FirestoreRecyclerAdapter<User, UserViewHolder>(response) {
            @Override
            protected void onBindViewHolder(@NonNull UserViewHolder holder, int position, @NonNull User user) {
                // Every branch below sets or clears each view, because a recycled holder still
                // shows its previous user.
                if(user!=null) {
                    Log.d("bijliya", user.toString());
                    if (user.getName() != null) {
                        holder.username_tv.setText(user.getName());
                        Log.d("bijliya", user.getName());
                    } else {
                        holder.username_tv.setText("");
                        Log.d("bijliya", "username is null");
                    }
                    if (user.getCountry() != null) {
                        holder.country_tv.setText(user.getCountry());
                    } else {
                        holder.country_tv.setText("");
                    }

                    if (user.getImage() != null) {
                        Picasso.get().load(user.getImage()).into(holder.dp_iv);
                    } else {
                        // Clearing the image keeps a recycled cell from showing the previous
                        // user's picture while nothing new is loaded.
                        holder.dp_iv.setImageDrawable(null);
                    }

                    // getOnline is a Boolean that may be null; null counts as offline.
                    if (user.getOnline() != null && user.getOnline()) {
                        holder.online_iv.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the cell's layout the same size.
                        holder.online_iv.setVisibility(View.INVISIBLE);
                    }

                    holder.user_gems_tv.setText("Current Gems: " + user.getGems());
                    // Only listings 0, 2, 3 and 4 set this view; for listing 1 no branch runs, so
                    // it keeps its earlier state.
                    if(switchIndex%5==0){
                        holder.custom_value_tv.setVisibility(View.VISIBLE);
                        holder.custom_value_tv.setText("Time Joined "+
                                TimeUtil.getFirebaseTimestampInDate(user.getJoined()));
                    }
                    if(switchIndex%5==2){
                        holder.custom_value_tv.setVisibility(View.VISIBLE);
                        holder.custom_value_tv.setText("Gems Spent: " + user.getGems_spent());
                    }
                    if(switchIndex%5==3){
                        holder.custom_value_tv.setVisibility(View.VISIBLE);
                        holder.custom_value_tv.setText("Total Gems Pur.: : " + user.getTotal_gems_purchased());
                    }
                    if(switchIndex%5==4){
                        holder.custom_value_tv.setVisibility(View.VISIBLE);
                        holder.custom_value_tv.setText("No. of Purch: " + user.getTimes_purchased());
                    }
                    if(user.getShare_id()!=null){
                        holder.user_id_tv.setText("ID: "+user.getShare_id());
                    }else{
                       holder.user_id_tv.setText("ID: ");
                    }
                    // Tapping anywhere else in the cell starts a video call with that user.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoCall(user);
                        }
                    });

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoCall(user);
                        }
                    });

                    holder.message_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A chat opens only for another user; tapping the message icon on
                            // one's own cell does nothing.
                            if(!Objects.equals(mCurrentUserId, user.getId())) {
                                Intent intent = new Intent(AdvancedStatsActivity.this, ChatActivity.class);
                                intent.putExtra("id", user.getId());
                                intent.putExtra("name", user.getName());
                                intent.putExtra("thumb_image", user.getThumb_image());
                                // With NEW_TASK, the chat may be started in a separate task rather
                                // than on top of this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    });

                    // Tapping the picture opens that user's profile, keyed by other_user_id.
                    holder.user_dp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AdvancedStatsActivity.this, ProfileOthersActivity.class);
                            intent.putExtra("other_user_id", user.getId());
                            v.getContext().startActivity(intent);
                        }
                    });

                    // tint the video icon red while the user is in a call, green otherwise; the
                    // holder's listener for its previous user is removed first
                    if (holder.inCallRegistration != null) {
                        holder.inCallRegistration.remove();
                    }
                    // Scoped to the activity, so Firestore detaches it in onStop; keeping the
                    // registration lets the next bind of this holder remove it.
                    holder.inCallRegistration = db.collection("In_Call").document(user.getId()).addSnapshotListener(AdvancedStatsActivity.this, new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                            // A failed listen gives a null value, which falls back to green, like
                            // a missing or false flag.
                            if(value!=null) {
                                Boolean in_call = value.getBoolean("in_call");
                                if (in_call != null && in_call) {
                                    ImageViewCompat.setImageTintList(holder.video_iv, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.red)));
                                } else {
                                    ImageViewCompat.setImageTintList(holder.video_iv, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.green)));
                                }
                            }
                            else {
                                ImageViewCompat.setImageTintList(holder.video_iv, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.green)));
                            }
                        }
                    });
                }
            }

            @Override
            public UserViewHolder onCreateViewHolder(ViewGroup parent, int i) {
                // Every cell uses the same grid item layout, whichever listing is shown.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_user_grid_free, parent, false);

                return new UserViewHolder(view);
            }

            @Override
            public void onError(FirebaseFirestoreException e) {
                super.onError(e);
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Any change in the result set scrolls back to the top, so a new listing starts at
                // its first-ranked user.
                userGridRecyclerView.scrollToPosition(0);
            }

        };

        userGridRecyclerView.setAdapter(userGridAdapter);
        userGridAdapter.startListening();

    }


    private void videoCall(User user){
        // The checks stop at the first missing permission, which asks for all three and drops the
        // tap; the user must tap again after granting.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID)
                && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)
                && checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            // No call before the signed-in user's own details have arrived.
            if (mCurrentUser == null) {
                return;
            }
            // The tapped user is the callee; CallService sends the user on to the call screen only
            // after its own in-call check.
            CallDetails callDetails = populateCallDetails(user);
            CallService callService = new CallService(this, callDetails);
            callService.sendToPrivateVideoCallActivityWhileCheckingInCallFree();
        }
    }

    /**
     * Request code passed with the permission request; this class does not read it back.
     */
    private static final int PERMISSION_REQ_ID = 22;

    /**
     * Indexes 0 to 2 are the ones videoCall checks, in this order.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    /**
     * Overloads the Context method of the same name; it returns true when the permission is
     * granted, and otherwise asks for every permission in REQUESTED_PERMISSIONS at once and
     * returns false.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
        // switchIndex is kept, so rows bound from now on get the label of the listing still shown.
        getCurrentUserDetails();
        // onCreate always runs first and sets the adapter, so it is non-null here; this resumes
        // the listing that onStop paused.
        userGridAdapter.startListening();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Pausing stops the query listener while the screen is hidden; onStart resumes the same
        // adapter.
        if(userGridAdapter!=null)
            userGridAdapter.stopListening();
    }


    /**
     * Holds one grid cell's view references, plus the In_Call listener last bound to it so a
     * rebind can remove it.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView username_tv, country_tv,price_call_tv, user_gems_tv, user_id_tv, custom_value_tv;
        ImageView dp_iv, video_iv, message_iv,online_iv,user_dp;
        ListenerRegistration inCallRegistration;

        public UserViewHolder(View itemView) {
            super(itemView);
            username_tv = itemView.findViewById(R.id.username);
            country_tv = itemView.findViewById(R.id.country);
            price_call_tv = itemView.findViewById(R.id.price_call_tv);
            dp_iv = itemView.findViewById(R.id.dp_iv);
            video_iv = itemView.findViewById(R.id.video_iv);
            message_iv = itemView.findViewById(R.id.message_iv);
            online_iv = itemView.findViewById(R.id.online_iv);
            user_gems_tv = itemView.findViewById(R.id.total_gems_tv);
            user_id_tv = itemView.findViewById(R.id.user_id_tv);
            custom_value_tv = itemView.findViewById(R.id.custom_value_tv);
            user_dp = itemView.findViewById(R.id.user_dp);

        }
    }

    /**
     * Caller fields come first (the signed-in user's name, image and id), then the tapped user's,
     * then a fresh SaltString value and the device's current time; mCurrentUser must be non-null,
     * which videoCall checks before calling.
     */
    private CallDetails populateCallDetails(User currentChatUser){
        return new CallDetails(mCurrentUser.getName(),
                mCurrentUser.getImage(), mCurrentUser.getId(),
                currentChatUser.getName(),currentChatUser.getImage(), currentChatUser.getId(),
                SaltString.getSaltString(), Timestamp.now());
    }

}
