/*
 * Shows a grid of other users, each cell with name, country, picture, the per-minute price from
 * the "gems_static" preferences, and a video icon tinted live from that user's "In_Call" document
 * in Firestore. The adapter's context field is filled in by each view holder as it is created, and
 * the click handlers, the permission checks and the tint colours all read it from there. Tapping a
 * cell checks the call permissions, builds a CallDetails with the current user as caller and the
 * tapped user as callee, and hands it to CallService. The message icon opens ChatActivity instead.
 * Each holder keeps one snapshot listener and replaces it on every bind.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.squareup.picasso.Picasso;

import java.util.List;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatActivity;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallService;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class NewUserGridAdapter extends RecyclerView.Adapter<NewUserGridAdapter.UserViewHolder> {

    /**
     * The adapter holds this list rather than a copy of it; every bind and item count reads it, so
     * later changes appear only after the adapter is notified.
     */
    private List<User> users;
    User currentUser;
    /**
     * Null until the first view holder is built, because that constructor sets it from its item
     * view's context.
     */
    Context context;
    FirebaseFirestore db;
    Activity activity;
    /**
     * Read once in the constructor and shared by all cells; null when the preference yields
     * nothing, in which case no price is written.
     */
    Long gems_princess;
    public NewUserGridAdapter(List<User> users, User currentUser, Activity activity) {
        this.users = users;
        this.currentUser = currentUser;
        db = FirebaseFirestore.getInstance();
        this.activity = activity;
        SharedPrefUtil gems_static_spf = new SharedPrefUtil("gems_static", activity);
        gems_princess = gems_static_spf.getLongFromCustomPreference("gems_princess");
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach false gives the item correct layout params while letting
        // RecyclerView add the view itself.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_user_grid_free, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int pos) {
        // RecyclerView only passes positions from 0 to getItemCount() - 1, so this lookup stays
        // within the list.
        User user = users.get(pos);
        holder.bind(user);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView username_tv, country_tv;
        TextView price_call_tv;

        ImageView dp_iv;
        ImageView video_iv;
        User user;
        ImageView message_iv;
        /**
         * Kept so the next bind of this recycled holder can remove the old user's listener before
         * it adds a new one.
         */
        ListenerRegistration inCallRegistration;

        public UserViewHolder(View itemView) {
            super(itemView);
            username_tv = itemView.findViewById(R.id.username);
            country_tv = itemView.findViewById(R.id.country);
            price_call_tv = itemView.findViewById(R.id.price_call_tv);
            dp_iv = itemView.findViewById(R.id.dp_iv);
            // Each new holder writes its own item view's context into the adapter-wide field.
            context = itemView.getContext();
            video_iv = itemView.findViewById(R.id.video_iv);
            message_iv = itemView.findViewById(R.id.message_iv);
        }

        /**
         * A null name, country or image clears the view, so nothing of the previous user stays.
         */
        public void bind(User user) {
            this.user = user;
            // For a null user no view or listener is touched, so the holder keeps whatever it
            // showed before.
            if (user != null){
                Log.d("bijliya", user.toString());
                if (user.getName() != null){
                    username_tv.setText(user.getName());
                    Log.d("bijliya", user.getName());
                }else{
                    username_tv.setText("");
                    Log.d("bijliya", "username is null");
                }

                if (user.getCountry()!=null){
                    country_tv.setText(user.getCountry());
                }else{
                    country_tv.setText("");
                }
                if (user.getImage()!=null){
                    // Picasso loads the image asynchronously and sets it into dp_iv when it
                    // arrives.
                    Picasso.get().load(user.getImage()).into(dp_iv);
                }else{
                    dp_iv.setImageDrawable(null);
                }
                // For example, a stored value of 30 shows as "30/min".
                if (gems_princess!=null){
                    price_call_tv.setText(gems_princess + "/min");
                }
                // Listeners are set again on every bind so they always capture the user now shown
                // in this cell.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoCall(user);
                    }
                });
                message_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Don't open a chat with oneself
                        if (!TextUtils.equals(currentUser.getId(), user.getId())){
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("id", user.getId());
                            intent.putExtra("name", user.getName());
                            intent.putExtra("thumb_image", user.getThumb_image());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
                // Passing the activity ties the listener to it, so Firestore detaches it when the
                // activity stops. The listener for this holder's previous user is removed first.
                if (inCallRegistration!=null){
                    inCallRegistration.remove();
                }
                // The listener fires once with the current document and again on each change to
                // it.
                inCallRegistration = db.collection("In_Call")
                        .document(user.getId())
                        .addSnapshotListener(activity, new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                                // A null snapshot, which comes with an error, is shown as green
                                // just like a user who is not in a call.
                                if (value!=null){
                                    Boolean in_call = value.getBoolean("in_call");
                                    // Only an explicit true turns the icon red; false, a missing
                                    // field or a non-boolean value all give green.
                                    if (in_call!=null && in_call==true){
                                        ImageViewCompat.setImageTintList(video_iv, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red)));
                                    }else{
                                        ImageViewCompat.setImageTintList(video_iv, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green)));
                                    }
                                }else{
                                    ImageViewCompat.setImageTintList(video_iv, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green)));
                                }
                            }
                        });
            }
        }
    }

    /**
     * This code is passed to requestPermissions, so the grant result comes back through that
     * activity's onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ_ID = 22;
    private static final String[] REQUESTED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void videoCall(User user) {
        // The && stops at the first missing permission, which asks for all three at once; no call
        // starts on that tap, so the user has to tap again once the permissions are granted.
        if ((checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID)) && (checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)) && (checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID))) {
            CallDetails callDetails = populateCallDetails(user);
            new CallService(context, callDetails).sendToPrivateVideoCallActivityWhileCheckingInCallFree();
        }
    }
    /**
     * Returns true only if this one permission is granted; otherwise it requests the whole
     * REQUESTED_PERMISSIONS array and returns false.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }
    /**
     * The argument order is the caller's name, image and id, then the callee's, then a string from
     * SaltString and the time the call was started.
     */
    private CallDetails populateCallDetails(User user) {
        return new CallDetails(
                currentUser.getName(),
                currentUser.getImage(),
                currentUser.getId(),
                user.getName(),
                user.getImage(),
                user.getId(),
                SaltString.getSaltString(),
                Timestamp.now()
        );
    }
}
