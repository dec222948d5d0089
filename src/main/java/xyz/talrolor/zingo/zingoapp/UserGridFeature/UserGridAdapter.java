/*
 * Binds each User in a list to a grid card showing name, country, picture, a per-minute gem price
 * and a video icon tinted by that user's live call status. The price is read once from shared
 * preferences when the adapter is built and is the same on every card. Tapping a card checks the
 * audio, camera and storage permissions. It then builds CallDetails with the signed-in user as
 * caller and the tapped user as callee, and calls showDialogPurchaseGemsToCall on a CallService
 * built from them. The view holders fill in the context field that this call path uses.
 */
package xyz.talrolor.zingo.zingoapp.UserGridFeature;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallService;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class UserGridAdapter extends RecyclerView.Adapter<UserGridAdapter.UserViewHolder> {
    
    /**
     * Shown in order, position by position; getItemCount is the size of this list.
     */
    private List<User> users;
    Context context;
    FirebaseFirestore db;
    Activity activity;
    /**
     * Caller side of every call started from this grid, so it must be non-null by the time a card
     * is tapped.
     */
    User currentUser;
    /**
     * Gems per minute, read from the gems_static preferences in the constructor and shown on every
     * card; when null, the price text is left unset.
     */
    Long gems_princess;

    private static final int PERMISSION_REQ_ID = 22;
    private static final String[] REQUESTED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};



    public UserGridAdapter(List<User> users, User currentUser, Activity activity) {
        this.users = users;
        this.currentUser = currentUser;
        db = FirebaseFirestore.getInstance();
        this.activity=activity;

        SharedPrefUtil sharedPrefUtil= new SharedPrefUtil("gems_static", (Activity) activity);
        gems_princess = sharedPrefUtil.getLongFromCustomPreference("gems_princess");

    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_grid,parent,false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        holder.bind(users.get(position));
    }


    @Override
    public int getItemCount() {
        return users.size();
    }


    class UserViewHolder extends RecyclerView.ViewHolder{
        TextView username_tv;
        TextView country_tv;
        ImageView video_iv;
        ImageView dp_iv;
        TextView price_call_tv;

        User user;
        // The call status listener of the user this card shows.
        ListenerRegistration inCallRegistration;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            this.username_tv = itemView.findViewById(R.id.username);
            this.country_tv = itemView.findViewById(R.id.country);
            this.price_call_tv = itemView.findViewById(R.id.price_call_tv);
            this.dp_iv = itemView.findViewById(R.id.dp_iv);
            // Every holder writes its item view's context into the adapter's shared field. The
            // tint colours and videoCall use it, and checkSelfPermission casts it to an Activity.
            context = itemView.getContext();
            video_iv = itemView.findViewById(R.id.video_iv);
        }

        public void bind(User user) {
            this.user = user;
            if(user!=null){

                Log.d("bijliya",user.toString());

                if(user.getName()!=null){
                    username_tv.setText(user.getName());
                    Log.d("bijliya",user.getName());
                }
                else{
                    Log.d("bijliya","username is null");
                }


                if(user.getCountry()!=null){
                    country_tv.setText(user.getCountry());
                }



                if(user.getImage()!=null){
                    Picasso.get().load(user.getImage()).into(dp_iv);
                }

                // Example: a stored value of 30 is shown as 30/min.
                if(gems_princess!=null){
                    price_call_tv.setText(""+gems_princess+"/min");
                }


                // The listener is set again on every bind with the user passed in, so a recycled
                // card calls the user it now shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        videoCall(user);

                    }
                });

                // Requires a non-null user id. Because the listener is scoped to the activity,
                // Firestore removes it when the activity stops; the previous user's one is removed
                // when the card is bound to another user.
                if (inCallRegistration != null) {
                    inCallRegistration.remove();
                }
                // Listens to the In_Call document whose id is the bound user's id.
                inCallRegistration = db.collection("In_Call").document(user.getId())
                        .addSnapshotListener(activity, new EventListener<DocumentSnapshot>() {
                            @Override
                            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                                // Red means in_call is true. Green covers false, a missing field
                                // or document, and an error that leaves the snapshot null.
                                if(snapshot!=null){
                                    Boolean inCall = snapshot.getBoolean("in_call");
                                    if(inCall!=null && inCall){
                                        ImageViewCompat.setImageTintList(video_iv, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.red)));
                                    }
                                    else{
                                        ImageViewCompat.setImageTintList(video_iv, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green)));

                                    }
                                }
                                else{
                                    ImageViewCompat.setImageTintList(video_iv, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green)));

                                }
                            }
                        });

            }

        }

    }



    private void videoCall(User user) {
        // The && chain stops at the first missing permission. checkSelfPermission then requests
        // all three and returns false, so no call starts and the user has to tap again after
        // granting them.
        if(checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) && checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            CallDetails callDetails = populateCallDetails(user);
            CallService callService = new CallService(context, callDetails);
            callService.showDialogPurchaseGemsToCall();


        }

    }
    /**
     * Returns true only when the permission is already granted. Otherwise it asks for the whole
     * REQUESTED_PERMISSIONS set with request code 22, and the result is delivered to the
     * activity's onRequestPermissionsResult, not to this adapter.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;


    }



    /**
     * Pairs the signed-in user as caller with the tapped user as callee, then adds a string from
     * SaltString.getSaltString() and the current Timestamp.
     */
    private CallDetails populateCallDetails(User user) {


        CallDetails callDetails = new CallDetails(
                currentUser.getName(),
                currentUser.getImage(),
                currentUser.getId(),
                user.getName(),
                user.getImage(),
                user.getId(),
                SaltString.getSaltString(),
                Timestamp.now()
        );

        return callDetails;
    }
}
