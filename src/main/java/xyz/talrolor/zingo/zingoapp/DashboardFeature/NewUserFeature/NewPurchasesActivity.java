/*
 * Lists the 100 newest Revenue_Audit documents, newest timestamp first, in a two-column live grid,
 * with one card per purchase showing the buyer's name, country, photo, gems, price with currency
 * and share id. onCreate builds the FirestoreRecyclerAdapter and a Users snapshot listener that
 * keeps mCurrentUser current. onStart starts the adapter and onStop stops it. Tapping a card
 * checks three runtime permissions, then hands a CallDetails for the signed-in user and the buyer
 * to CallService, and the message icon opens ChatActivity. Each card also listens to an In_Call
 * document to tint its video icon red or green.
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
import xyz.talrolor.zingo.zingoapp.PremiumFeature.RevenueAudit;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class NewPurchasesActivity extends OnlineOfflineActivity {

    RecyclerView userGridRecyclerView;
    FirebaseFirestore db;
    /**
     * Created once in onCreate and never replaced, so onStart can start it and onStop can stop it
     * without rebuilding the query.
     */
    private FirestoreRecyclerAdapter<RevenueAudit, RevenueAuditViewHolder> userGridAdapter;
    /**
     * Read once in onCreate; the Users listener path and the chat guard both compare against it.
     */
    String mCurrentUserId;
    Button switch_btn;
    /**
     * Null until the first Users snapshot is mapped; videoCall and populateCallDetails both depend
     * on it being set.
     */
    User mCurrentUser;
    TextView currentStatus;
    int switchCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_purchases);
        db = FirebaseFirestore.getInstance();
        // Requires a signed-in user: FirebaseAuth returns null from getCurrentUser when nobody is
        // signed in, and getUid would then throw before any view is set up.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        userGridRecyclerView = findViewById(R.id.user_grid_recycler_view);
        currentStatus = findViewById(R.id.current_status_tv);
        switch_btn = findViewById(R.id.switch_btn);
        // Order matters here: the views are found first, and the adapter must exist before
        // onStart, which calls startListening on it without a null check.
        getCurrentUserDetails();
        setUpUserGridRecyclerView();
    }

    private void getCurrentUserDetails() {
        // Keeps mCurrentUser in step with the signed-in user's Users document. populateCallDetails
        // reads it, so a call needs this snapshot to have arrived first. The listener is tied to
        // this activity and ends when it stops.
        db.collection("Users").document(mCurrentUserId).addSnapshotListener(NewPurchasesActivity.this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                // Firestore passes a null snapshot together with an error; returning keeps the
                // last mapped user instead of clearing it.
                if (value == null) { return; }
                // toObject gives null for a document that does not exist, which leaves videoCall
                // refusing every call.
                mCurrentUser = value.toObject(User.class);
            }
        });
    }


    /**
     * Writes the signed-in user's In_Call document, the same kind of document the card tint
     * listeners read. set without merge replaces every field with just in_call and time, and the
     * outcome of the write is not observed.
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
        getNewRevenueAudits();
    }



    private void getNewRevenueAudits() {
        // Ordered newest first and capped at 100 documents; Firestore's orderBy leaves out any
        // audit that lacks a timestamp field.
        Query query = db.collection("Revenue_Audit")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(100);
        // Maps each snapshot document to a RevenueAudit; the adapter does not listen until
        // onStart.
        FirestoreRecyclerOptions<RevenueAudit> options = new FirestoreRecyclerOptions.Builder<RevenueAudit>()
                .setQuery(query, RevenueAudit.class)
                .build();
        setUpAdapter(options);
    }


    private void setUpAdapter(FirestoreRecyclerOptions<RevenueAudit> options) {
        userGridAdapter = new FirestoreRecyclerAdapter<RevenueAudit, RevenueAuditViewHolder>(options) {

            @Override
            public void onError(FirebaseFirestoreException e) {
                super.onError(e);
            }

            @NonNull
            @Override
            public RevenueAuditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView adds the item view to the parent
                // itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_grid_purchase, parent, false);
                return new RevenueAuditViewHolder(view);
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Runs after every change to the results, including the first load, so a newly
                // written audit at the top of the descending order comes into view.
                userGridRecyclerView.scrollToPosition(0);
            }

            @Override
            protected void onBindViewHolder(@NonNull RevenueAuditViewHolder holder, int position, @NonNull RevenueAudit revenueAudit) {

                if (revenueAudit != null) {

                    Log.d("bijliya", revenueAudit.toString());

                    // The buyer's fields, gems, amount and ID are all set only when the audit
                    // carries a current user; whatever is missing is cleared.
                    if(revenueAudit.getCurrentUser() !=null){
                        // Every field has an else branch that blanks it, because holders are
                        // reused and would otherwise keep the previous audit's text or photo.
                        if(revenueAudit.getCurrentUser().getName() != null){
                            holder.username_tv.setText(revenueAudit.getCurrentUser().getName());
                        }else {
                            holder.username_tv.setText("");
                            Log.d("bijliya", "username is null" );
                        }
                        if(revenueAudit.getCurrentUser().getCountry() != null){
                            holder.country_tv.setText(revenueAudit.getCurrentUser().getCountry());
                        }else {
                            holder.country_tv.setText("");
                        }
                        if(revenueAudit.getCurrentUser().getImage() != null){
                            // Picasso loads asynchronously, and a new request into the same
                            // ImageView replaces any pending request from an earlier bind.
                            Picasso.get().load(revenueAudit.getCurrentUser().getImage()).into(holder.dp_iv);
                        }else {
                            holder.dp_iv.setImageDrawable(null);
                        }

                        if(revenueAudit.getGems() != null){
                            holder.gems_purchased_tv.setText("Gems: "+revenueAudit.getGems());
                        }else {
                            holder.gems_purchased_tv.setText("");
                        }

                        // Shown only when both parts exist. For example, a price of 4.99 with
                        // currency USD reads "Amount: 4.99 USD", and a missing currency blanks the
                        // line.
                        if(revenueAudit.getPriceAmount() != null && revenueAudit.getCurrency() != null){
                            holder.amount_tv.setText("Amount: "+revenueAudit.getPriceAmount() + " "+revenueAudit.getCurrency());
                        }else {
                            holder.amount_tv.setText("");
                        }

                        if(revenueAudit.getCurrentUser().getShare_id() != null){
                            holder.user_id_tv.setText("ID: "+revenueAudit.getCurrentUser().getShare_id());
                        }else{
                            // The label stays even without a share id, so the card reads "ID: "
                            // rather than being empty.
                            holder.user_id_tv.setText("ID: ");
                        }
                    }else {
                        // Same blank state as the per-field else branches, applied to every field
                        // at once.
                        holder.username_tv.setText("");
                        holder.country_tv.setText("");
                        holder.dp_iv.setImageDrawable(null);
                        holder.gems_purchased_tv.setText("");
                        holder.amount_tv.setText("");
                        holder.user_id_tv.setText("ID: ");
                    }




                    // A tap anywhere on the card tries a video call with this audit. Rebinding
                    // resets the listener, so it captures the audit now shown.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            videoCall(revenueAudit);
                        }
                    });

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            videoCall(revenueAudit);
                        }
                    });


                    holder.message_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The audit id is used as the other user's id here, for the In_Call
                            // lookup and for the call. No chat is opened with one's own id, nor for
                            // an audit without a current user.
                            if (revenueAudit.getCurrentUser() != null && !mCurrentUserId.equals(revenueAudit.getId())){
                                Intent message_intent = new Intent(NewPurchasesActivity.this, ChatActivity.class);
                                message_intent.putExtra("id", revenueAudit.getId());
                                message_intent.putExtra("name", revenueAudit.getCurrentUser().getName());
                                message_intent.putExtra("thumb_image", revenueAudit.getCurrentUser().getThumb_image());
                                message_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(message_intent);
                            }
                        }
                    });


                    // Tints the video icon live from the In_Call document for the audit id. It
                    // turns red while in_call is true and green when it is false, missing, or no
                    // snapshot came. The listener ends when the activity stops, and the holder's
                    // listener for its previous audit is removed first.
                    if (holder.inCallRegistration != null) {
                        holder.inCallRegistration.remove();
                    }
                    holder.inCallRegistration = db.collection("In_Call").document(revenueAudit.getId())
                            .addSnapshotListener(NewPurchasesActivity.this, new EventListener<DocumentSnapshot>() {
                                @Override
                                public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {

                                    if (value != null) {
                                        // getBoolean returns null when the field or the document
                                        // is missing, so the null check must come before unboxing.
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
        // Attaching the adapter does not start the query; rows appear once onStart calls
        // startListening.
        userGridRecyclerView.setAdapter(userGridAdapter);

    }


    /**
     * All three are requested in one dialog whenever any single check fails.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code passed with every permission request from this screen.
     */
    private static final int PERMISSION_REQ_ID = 22;
    private void videoCall(RevenueAudit revenueAudit) {
        // The && chain short-circuits. If audio is missing, a request for all three is shown and
        // false is returned, camera and storage are not checked, and this tap makes no call; the
        // user taps again after granting.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {

            // No call before the signed-in user's own details have arrived, nor to an audit
            // without a current user.
            if (mCurrentUser == null || revenueAudit.getCurrentUser() == null) {
                return;
            }
            // Built only past the null guard above, because it dereferences both mCurrentUser and
            // the audit's current user.
            CallDetails details=populateCallDetails( revenueAudit);
            CallService callService=new CallService(this,details);
            callService.sendToPrivateVideoCallActivityWhileCheckingInCallFree();
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it asks for every entry
     * in REQUESTED_PERMISSIONS, not just the one checked, and returns false at once, because the
     * grant arrives later through the activity's permission callback.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Arguments run caller then callee: the signed-in user's name, image and id, then the buyer's
     * name and image with the audit id, followed by a fresh SaltString value and the current time.
     */
    private CallDetails populateCallDetails(RevenueAudit revenueAudit) {
        return new CallDetails(
                mCurrentUser.getName(),
                mCurrentUser.getImage(),
                mCurrentUser.getId(),
                revenueAudit.getCurrentUser().getName(),
                revenueAudit.getCurrentUser().getImage(),
                revenueAudit.getId(),
                SaltString.getSaltString(),
                Timestamp.now()
        );
    }


    @Override
    public void onStart() {
        super.onStart();
        // The count goes back to zero each time the screen returns to the foreground.
        switchCount = 0;
        // Registers a fresh Users listener, since the activity-scoped one is removed at each stop.
        getCurrentUserDetails();
        // No null check is needed here because onCreate always builds the adapter before the first
        // onStart.
        userGridAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping detaches the live query, so no rows change while the screen is hidden; onStart
        // attaches it again.
        if (userGridAdapter != null) {
            userGridAdapter.stopListening();
        }
    }

    /**
     * Holds one card's views plus that card's In_Call listener, so rebinding the holder to another
     * audit can remove the old listener first.
     */
    class RevenueAuditViewHolder extends RecyclerView.ViewHolder{
        TextView username_tv, country_tv, price_call_tv, total_gems_tv, gems_purchased_tv, amount_tv, user_id_tv;
        ImageView dp_iv, video_iv, message_iv, online_iv;
        /**
         * Null until the holder's first bind, then replaced on each bind.
         */
        ListenerRegistration inCallRegistration;
        public RevenueAuditViewHolder(@NonNull View itemView) {
            super(itemView);
            username_tv = itemView.findViewById(R.id.username);
            country_tv = itemView.findViewById(R.id.country);
            price_call_tv = itemView.findViewById(R.id.price_call_tv);
            dp_iv = itemView.findViewById(R.id.dp_iv);
            video_iv = itemView.findViewById(R.id.video_iv);
            message_iv = itemView.findViewById(R.id.message_iv);
            online_iv = itemView.findViewById(R.id.online_iv);
            total_gems_tv = itemView.findViewById(R.id.total_gems_tv);
            gems_purchased_tv = itemView.findViewById(R.id.gems_purchsed_tv);
            amount_tv = itemView.findViewById(R.id.amount_tv);
            user_id_tv = itemView.findViewById(R.id.user_id_tv);

        }
    }

}
