/*
 * Shows up to 100 Users documents in a two-column live grid, and one button cycles the source
 * among three queries: newest by joined, then most gems, then most gems purchased. The last two
 * lists include only users with promotion_enabled set to false. Each switch replaces the
 * FirestoreRecyclerAdapter through setUpAdapter, which stops the old adapter and starts the new
 * one. Cards show name, country, photo, online dot, gems and share id. A tap checks three
 * permissions and, once a Users snapshot has filled mCurrentUser, hands CallDetails to
 * CallService's gem-purchase dialog; the message icon opens ChatActivity, and each video icon is
 * tinted from an In_Call document.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature;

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

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatActivity;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallService;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class NewUserActivity extends OnlineOfflineActivity {

    RecyclerView userGridRecyclerView;
    FirebaseFirestore db;
    /**
     * Replaced on every list switch; only the latest instance is started, and onStart and onStop
     * act on whichever one is current.
     */
    private FirestoreRecyclerAdapter<User, UserViewHolder> userGridAdapter;
    String mCurrentUserId;
    Button switch_btn;
    /**
     * Null until the first Users snapshot is mapped; videoCall returns early while it is null.
     */
    User mCurrentUser;
    TextView currentStatus;
    /**
     * Grows by one per switch tap and is never reset in this class; only its remainder mod 3 picks
     * the list.
     */
    int switchCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
        db = FirebaseFirestore.getInstance();
        // Throws if nobody is signed in, since getCurrentUser is then null.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        userGridRecyclerView = findViewById(R.id.user_grid_recycler_view);
        currentStatus = findViewById(R.id.current_status_tv);
        switch_btn = findViewById(R.id.switch_btn);
        // Set before the first adapter exists. No tap can arrive until onCreate has returned, and
        // by then the adapter is built.
        setSwitchBtnListener();

        getCurrentUserDetails();
        // Builds and starts the new-users adapter; onStart then calls startListening on the same
        // adapter again.
        setUpUserGridRecyclerView();
    }

    private void getCurrentUserDetails() {
        // Reads the uid again on every call, so each onStart uses whoever is signed in at that
        // moment. The listener is tied to this activity and ends when it stops.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        db.collection("Users").document(mCurrentUserId).addSnapshotListener(NewUserActivity.this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                // A null snapshot comes with an error, and the last mapped user is kept.
                if (value == null) { return; }
                // A missing document maps to null, which keeps calls blocked in videoCall.
                mCurrentUser = value.toObject(User.class);

            }
        });
    }


    /**
     * Replaces the signed-in user's In_Call document with in_call and the current time. set
     * without merge drops any other field, and the result of the write is not observed.
     */
    private void setInCallStatus(boolean in_call) {
        Map<String, Object> in_call_data = new HashMap<>();
        in_call_data.put("in_call", in_call);
        in_call_data.put("time", Timestamp.now());

        db.collection("In_Call")
                .document(mCurrentUserId)
                .set(in_call_data);

    }

    private void setUpUserGridRecyclerView() {
        userGridRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Starts on new users so the list matches switchCount 0; the first tap makes the count 1
        // and moves to most gems.
        getNewUsers();
    }



    /**
     * Each tap adds one, then picks a list by the remainder mod 3: 1 gives most gems, 2 most
     * purchased, 0 new users. The count is kept when the screen is left and returned to, so the
     * next tap follows the list shown. The initial list is new users, matching remainder 0.
     */
    private void setSwitchBtnListener() {
        switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, four taps from a fresh start give counts 1, 2, 3 and 4, showing
                // most gems, most gems purchased, new users, then most gems again.
                switchCount += 1;
                switch (switchCount % 3) {
                    case 0:
                        getNewUsers();
                        // The button text names the list now showing, not the next one.
                        switch_btn.setText("NEW USERS");
                        break;
                    case 1:
                        getMostGemsUsers();
                        switch_btn.setText("MOST GEMS USERS");
                        break;
                    case 2:
                        getMostGemsPurchased();
                        switch_btn.setText("MOST GEMS PURCHASED");
                        break;

                }
            }
        });
    }

    private void getNewUsers() {
        // Newest sign-ups first, at most 100; Firestore's orderBy leaves out users with no joined
        // field.
        Query query = db.collection("Users")
                .orderBy("joined", Query.Direction.DESCENDING)
                .limit(100);
        FirestoreRecyclerOptions<User> options = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();
        setUpAdapter(options);
    }

    private void getOnlineUsers() {
        // Online users ordered by gems; an equality filter combined with orderBy on another field
        // needs a matching composite index in Firestore.
        Query query = db.collection("Users")
                .whereEqualTo("online", true)
                .orderBy("gems", Query.Direction.DESCENDING)
                .limit(100);
        FirestoreRecyclerOptions<User> options = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();
        setUpAdapter(options);
    }

    private void getMostGemsUsers() {
        // Users whose promotion_enabled is exactly false, richest first; a user without that field
        // does not match the filter.
        Query query = db.collection("Users")
                .whereEqualTo("promotion_enabled", false)
                .orderBy("gems", Query.Direction.DESCENDING)
                .limit(100);
        FirestoreRecyclerOptions<User> options = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();
        setUpAdapter(options);
    }

    private void getMostGemsPurchased() {
        // Same filter as the most-gems list, ordered by total_gems_purchased instead, so a user
        // missing that field is left out.
        Query query = db.collection("Users")
                .whereEqualTo("promotion_enabled", false)
                .orderBy("total_gems_purchased", Query.Direction.DESCENDING)
                .limit(100);
        FirestoreRecyclerOptions<User> options = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();
        setUpAdapter(options);
    }


    /**
     * Each list switch stops the previous adapter, builds a new one and starts it at once, because
     * a tap can only come after onStart has already run.
     */
    private void setUpAdapter(FirestoreRecyclerOptions<User> options) {
        if (userGridAdapter != null) {
            userGridAdapter.stopListening();
        }
        // The new adapter starts empty and fills from its query's first snapshot.
        userGridAdapter = new FirestoreRecyclerAdapter<User, UserViewHolder>(options) {

            @Override
            public void onError(FirebaseFirestoreException e) {
                super.onError(e);
            }

            @NonNull
            @Override
            public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches the item view itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_grid_free, parent, false);
                return new UserViewHolder(view);
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Runs after each change, so a freshly switched list, and each later update, shows
                // from its first entry.
                userGridRecyclerView.scrollToPosition(0);
            }

            @Override
            protected void onBindViewHolder(@NonNull UserViewHolder holder, int position, @NonNull User user) {

                if (user != null) {
                    Log.d("bijliya", user.toString());

                    // Each field's else branch clears it, because holders are reused and would
                    // otherwise keep a previous user's values.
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
                        holder.dp_iv.setImageDrawable(null);
                    }
                    // A null online flag counts as offline; INVISIBLE hides the dot but keeps its
                    // space in the card.
                    if(user.getOnline() != null && user.getOnline()){
                        holder.online_iv.setVisibility(View.VISIBLE);
                    }else{
                        holder.online_iv.setVisibility(View.INVISIBLE);
                    }
                    // Set with no null check; for example, 250 gems reads "Gems: 250".
                    holder.user_gems_tv.setText("Gems: " + user.getGems());
                    if (user.getShare_id() != null) {
                        holder.user_id_tv.setText("ID: " + user.getShare_id());
                    } else {
                        // The label stays even without a share id.
                        holder.user_id_tv.setText("ID: ");
                    }


                    // A tap on the card tries a call to this user; rebinding resets the listener
                    // to the user now shown.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            videoCall(user);
                        }
                    });

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            videoCall(user);
                        }
                    });


                    holder.message_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // No chat opens with oneself; the card user's id is compared with the
                            // signed-in uid.
                            if (!mCurrentUserId.equals(user.getId())) {
                                Intent message_intent = new Intent(NewUserActivity.this, ChatActivity.class);
                                message_intent.putExtra("id", user.getId());
                                message_intent.putExtra("name", user.getName());
                                message_intent.putExtra("thumb_image", user.getThumb_image());
                                message_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(message_intent);
                            }
                        }
                    });


                    // Registered with the activity as scope, so Firestore detaches this listener
                    // when the activity stops; the holder's listener for its previous user is
                    // removed first. The tint follows in_call: red while true, green when false,
                    // missing, or no snapshot came.
                    if (holder.inCallRegistration != null) {
                        // Without this removal, a reused holder would keep tinting from the
                        // previous user's In_Call document.
                        holder.inCallRegistration.remove();
                    }
                    holder.inCallRegistration = db.collection("In_Call").document(user.getId())
                            .addSnapshotListener(NewUserActivity.this, new EventListener<DocumentSnapshot>() {
                                @Override
                                public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {

                                    if (value != null) {
                                        // getBoolean gives null for a missing field or document,
                                        // so the null check guards the unboxing.
                                        Boolean in_call = value.getBoolean("in_call");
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
        };
        // Swapping adapters makes RecyclerView discard the old adapter's views and bind fresh
        // ones.
        userGridRecyclerView.setAdapter(userGridAdapter);
        userGridAdapter.startListening();

    }

    /**
     * All three are asked for together whenever one check fails.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int PERMISSION_REQ_ID = 22;

    private void videoCall(User user) {
        // Short-circuit trace: if audio passes but camera is missing, all three are requested,
        // false is returned and the storage check is skipped, so this tap makes no call.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {

            // No call before the signed-in user's own details have arrived.
            if (mCurrentUser == null) {
                return;
            }
            CallDetails details = populateCallDetails(user);
            CallService callService = new CallService(this, details);
            // Unlike NewPurchasesActivity, this screen sends the details to
            // showDialogPurchaseGemsToCall rather than to
            // sendToPrivateVideoCallActivityWhileCheckingInCallFree.
            callService.showDialogPurchaseGemsToCall();
        }
    }

    /**
     * True only when the permission is already granted. Otherwise it requests the whole
     * REQUESTED_PERMISSIONS array and returns false before the user answers.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Caller then callee: the signed-in user's name, image and id, then the card user's name,
     * image and id, followed by a fresh SaltString value and the current time; mCurrentUser must
     * be non-null.
     */
    private CallDetails populateCallDetails(User user) {
        return new CallDetails(
                mCurrentUser.getName(),
                mCurrentUser.getImage(),
                mCurrentUser.getId(),
                user.getName(),
                user.getImage(),
                user.getId(),
                SaltString.getSaltString(),
                Timestamp.now()
        );
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registers a new Users listener, as the activity-scoped one was removed at the last stop.
        getCurrentUserDetails();
        // Restarts whichever list was last chosen, so coming back shows the same list the button
        // names.
        userGridAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the live query while the screen is hidden; onStart reattaches it.
        if (userGridAdapter != null) {
            userGridAdapter.stopListening();
        }
    }

    /**
     * One card's views plus its own In_Call listener, kept so a rebind can remove the previous
     * one.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView username_tv, country_tv, price_call_tv, user_gems_tv, user_id_tv;
        ImageView dp_iv, video_iv, message_iv, online_iv;
        ListenerRegistration inCallRegistration;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            username_tv = itemView.findViewById(R.id.username);
            country_tv = itemView.findViewById(R.id.country);
            price_call_tv = itemView.findViewById(R.id.price_call_tv);
            dp_iv = itemView.findViewById(R.id.dp_iv);
            video_iv = itemView.findViewById(R.id.video_iv);
            message_iv = itemView.findViewById(R.id.message_iv);
            online_iv = itemView.findViewById(R.id.online_iv);
            // user_gems_tv is bound to the view whose id is total_gems_tv.
            user_gems_tv = itemView.findViewById(R.id.total_gems_tv);
            user_id_tv = itemView.findViewById(R.id.user_id_tv);

        }
    }


}
