/*
 * Shows a two-column grid of up to 100 users read from the realtime database "Online" node,
 * ordered by gems or by last time, and a button switches between the two orders. Each order is
 * built as a new FirebaseRecyclerAdapter that replaces the previous one, so the adapter field
 * always points at the list on screen, and onStart and onStop rely on it having been created in
 * onCreate. A Firestore listener keeps the signed-in user's profile in mCurrentUser, which a video
 * call needs as the caller. Each tile binds one online user: tapping it starts a call once
 * permissions are granted, its message icon opens a chat, and a per-tile Firestore listener tints
 * the video icon by that user's in-call flag.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature;

import android.Manifest;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.squareup.picasso.Picasso;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatActivity;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallService;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.GetTimeAgo;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class OnlineUsersActivity extends OnlineOfflineActivity {
    FirebaseDatabase dbFirebase;
    FirebaseFirestore dbFirestore;
    FirebaseRecyclerAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Set from the signed-in account, so the activity assumes a user is signed in;
     * getCurrentUser() is dereferenced without a null check.
     */
    String mCurrentUserId;
    /**
     * The same "Online" node the queries read; binding removes stale children through it.
     */
    DatabaseReference mRefOnline;
    Button switch_btn;
    User mCurrentUser;
    /**
     * Kept so onDestroy can remove the profile listener.
     */
    ListenerRegistration currentUserRegistration;

    /**
     * Request code passed with every permission request made by checkSelfPermission below.
     */
    private static final int PERMISSION_REQ_ID = 22;

    /**
     * videoCall checks these by index 0 to 2, and any denial requests all three at once.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_users);
        recyclerView = findViewById(R.id.online_users_rv);
        dbFirebase = FirebaseDatabase.getInstance();
        dbFirestore = FirebaseFirestore.getInstance();
        mRefOnline=dbFirebase.getReference().child("Online");
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        switch_btn=findViewById(R.id.switch_btn);
        getCurrentUserDetails();
        // Builds the first adapter, ordered by gems, and starts it, so adapter is non-null before
        // onStart and onStop use it.
        setUpRecyclerView();
        setSwitchBtnListener();
    }

    private void getCurrentUserDetails() {
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The listener fires on every change to the user's document, so mCurrentUser follows
        // profile edits; a null snapshot, as on an error, keeps the last value, which stays null
        // until the first good snapshot.
        currentUserRegistration = dbFirestore.collection("Users").document(mCurrentUserId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if (documentSnapshot == null) {
                    return;
                }
                mCurrentUser=documentSnapshot.toObject(User.class);
            }
        });
    }

    private void setUpRecyclerView() {
        // Two tiles per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        getOnlineUsersByGems();
    }

    /**
     * Starts at 0, the gems order that setUpRecyclerView shows first; only its parity matters, so
     * after three clicks 3 % 2 = 1 selects time.
     */
    int switchCount=0;
    private void setSwitchBtnListener() {
        switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCount++;
                // The counter alternates the order. The first click (switchCount = 1) switches to
                // time, and the second goes back to gems.
                switch (switchCount%2){
                    case 0:
                        getOnlineUsersByGems();
                        switch_btn.setText("ORDER BY GEMS");
                        break;
                    case 1:
                        getOnlineUsersByTime();
                        switch_btn.setText("ORDER BY RECENT");
                        break;
                }
            }
        });
    }

    private void getOnlineUsersByGems() {
        // orderByChild sorts ascending and limitToLast(100) keeps the 100 largest gem counts,
        // which getItem then flips so the largest is first.
        Query query=dbFirebase.getReference().child("Online").orderByChild("gems").limitToLast(100);
        FirebaseRecyclerOptions<OnlineUser> options = new FirebaseRecyclerOptions.Builder<OnlineUser>()
                .setQuery(query, OnlineUser.class)
                .build();
        setUpAdapter(options);
    }
    private void getOnlineUsersByTime() {
        // Same query keyed on "time": the 100 most recent entries, shown newest first after the
        // flip in getItem.
        Query query=dbFirebase.getReference().child("Online").orderByChild("time").limitToLast(100);
        FirebaseRecyclerOptions<OnlineUser> options = new FirebaseRecyclerOptions.Builder<OnlineUser>()
                .setQuery(query, OnlineUser.class)
                .build();
        setUpAdapter(options);
    }

    private void setUpAdapter(FirebaseRecyclerOptions<OnlineUser> options) {
        // The adapter of the order shown before stops listening before the new one replaces it.
        if (adapter != null) {
            adapter.stopListening();
        }
        adapter = new FirebaseRecyclerAdapter<OnlineUser, UserViewHolder>(options) {

            @Override
            public UserViewHolder onCreateViewHolder(ViewGroup parent, int i) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_user_grid_free, parent, false);
                return new UserViewHolder(view);

            }

            // Items are shown in reverse order so the highest/latest comes first
            @Override
            public OnlineUser getItem(int position) {
                // Maps a screen position to the mirrored query index. With three items in query
                // order gems 5, 9, 20, position 0 reads index 2 (20) and position 2 reads index 0
                // (5).
                return super.getItem((getItemCount() - 1) - position);
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // The change notices before this carry the query's own indexes, not the flipped
                // positions of getItem, so every tile is bound again.
                notifyDataSetChanged();
                // Keeps the top of the list, the highest or newest entry, in view after each
                // change.
                recyclerView.scrollToPosition(0);
            }

            @Override
            protected void onBindViewHolder(UserViewHolder holder, int position, OnlineUser user) {
                // Every branch below writes each view, so a recycled tile shows nothing left over
                // from the user it held before.
                if (user != null) {
                    Log.d("bijliya",user.toString());
                    Log.d("JJJJ","before time check");
                    if(user.getTime()!=null){
                        Log.d("JJJJ","after time check");
                        String act_time=new GetTimeAgo().getTimeAgo(user.getTime());
                        Log.d("JJJJ","lastseen value : "+act_time);
                        Log.d("JJJJ", "onBindViewHolder:b4 chedck "+user.getId());
                        // Stale entries are removed from the online list
                        if(act_time.equals("no")){
                            Log.d("JJJJ", "onBindViewHolder: "+user.getId());
                            if(user.getId()!=null) {
                                mRefOnline.child(user.getId()).setValue(null);
                            }
                            Log.d("JJJJ", "onBindViewHolder: deleteeeeeee "+user.getId());
                        }
                        holder.new_old_tv.setVisibility(View.VISIBLE);
                        holder.new_old_tv.setText("NEW");
                    }else{
                        holder.new_old_tv.setVisibility(View.VISIBLE);
                        holder.new_old_tv.setText("OLD");
                        Log.d("JJJJ","after time check val null");
                    }
                    if (user.getName() != null) {
                        holder.username_tv.setText(user.getName());
                        Log.d("bijliya",user.getName());
                    } else {
                        holder.username_tv.setText("");
                        Log.d("bijliya","username is null");
                    }

                    if (user.getCountry() != null) {
                        holder.country_tv.setText(user.getCountry());
                    } else {
                        holder.country_tv.setText("");
                    }

                    if (user.getImage() != null) {
                        Picasso.get().load(user.getImage()).into(holder.dp_iv);
                    } else {
                        // Cancelling first stops an earlier load, started for the previous user of
                        // a recycled view, from later filling the cleared image.
                        Picasso.get().cancelRequest(holder.dp_iv);
                        holder.dp_iv.setImageDrawable(null);
                    }
                    // The online flag may be missing, so null counts as offline, and INVISIBLE
                    // keeps the icon's space in the layout.
                    if (user.getOnline() != null && user.getOnline()) {
                    holder.online_iv.setVisibility(View.VISIBLE);
                    } else {
                        holder.online_iv.setVisibility(View.INVISIBLE);
                    }
                    holder.user_gems_tv.setText("Gems: "+user.getGems());

                    if(user.getShare_id()!=null){
                        holder.user_id_tv.setText("ID: "+user.getShare_id());
                    }else {
                        holder.user_id_tv.setText("ID: ");
                    }

                    // The listener captures this bind's user, so after recycling a tap calls the
                    // user now shown.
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
                            // The current user's own tile does nothing, since the ids match.
                            if (!mCurrentUserId.equals(user.getId())) {
                                Intent messageIntent = new Intent(OnlineUsersActivity.this, ChatActivity.class);
                                messageIntent.putExtra("id", user.getId());
                                messageIntent.putExtra("name", user.getName());
                                messageIntent.putExtra("thumb_image", user.getThumb_image());
                                messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(messageIntent);
                            }
                        }
                    });
                    // Video icon turns red while the user is in a call. The listener of the user
                    // this tile showed before is removed first.
                    if (holder.inCallRegistration != null) {
                        holder.inCallRegistration.remove();
                    }
                    if(user.getId()!=null) {
                        // Passing the activity scopes the listener to it, so Firestore detaches it
                        // when the activity stops. The stored registration lets the next bind of
                        // this holder remove it.
                        holder.inCallRegistration = dbFirestore.collection("In_Call").document(user.getId()).addSnapshotListener(OnlineUsersActivity.this, new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                                if (documentSnapshot != null) {

                                    // A missing document or field gives null here and is treated
                                    // as not in a call (green), as is a null snapshot.
                                    Boolean in_call = documentSnapshot.getBoolean("in_call");
                                    if (in_call != null && in_call) {
                                        ImageViewCompat.setImageTintList(holder.video_iv, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.red)));
                                    } else {
                                        ImageViewCompat.setImageTintList(holder.video_iv, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.green)));
                                    }
                                } else {
                                    ImageViewCompat.setImageTintList(holder.video_iv, ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), R.color.green)));
                                }
                            }
                        });
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    private void videoCall(OnlineUser user) {
        // The && chain stops at the first missing permission, whose check has already requested
        // all three; the call does not start, and the user must tap again after granting.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            // Until the first snapshot of the signed-in user arrives there is no caller to call
            // from, and the tap does nothing.
            if (mCurrentUser == null) {
                return;
            }
            // Caller fields come from mCurrentUser, callee fields from the tapped tile's user.
            CallDetails callDetails = populateCallDetails(user);
            new CallService(OnlineUsersActivity.this, callDetails).sendToPrivateVideoCallActivityWhileCheckingInCallFree();
        }
    }


    /**
     * Returns true only if the permission is granted; otherwise asks for the whole
     * REQUESTED_PERMISSIONS set with PERMISSION_REQ_ID and returns false without waiting for the
     * answer.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    private CallDetails populateCallDetails(OnlineUser user) {

        // Each call gets a fresh salt string from SaltString and the current Firestore timestamp,
        // and mCurrentUser must be non-null, which videoCall checks before calling.
        return new CallDetails(mCurrentUser.getName(), mCurrentUser.getImage(), mCurrentUser.getId(), user.getName(), user.getImage(), user.getId(), SaltString.getSaltString(), Timestamp.now());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes live updates for whichever order is on screen when the activity returns to the
        // foreground.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the adapter currently attached is listening, the ones before it were stopped
        // when it replaced them.
        adapter.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the profile listener from getCurrentUserDetails; it was added without an
        // activity scope, so it runs until removed here.
        currentUserRegistration.remove();
    }

    /**
     * Holds one tile's views plus the in-call listener registration, which belongs to the holder
     * rather than to a user so onBindViewHolder can swap it when the tile is rebound to someone
     * else.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

        TextView username_tv, country_tv, price_call_tv, user_gems_tv,user_id_tv,new_old_tv;
        ImageView dp_iv, video_iv, message_iv, online_iv;
        /**
         * Null until the first bind with a non-null user id.
         */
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
            new_old_tv = itemView.findViewById(R.id.new_old_tv);
        }
    }
}
