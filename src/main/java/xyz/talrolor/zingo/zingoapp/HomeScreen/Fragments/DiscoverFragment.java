/*
 * Shows the discover tab: a two-column grid of up to 100 users whose grid_enabled is true, ordered
 * by priority from highest, each card tinted by that user's In_Call document, plus the signed-in
 * user's live gem count and an optional status label. The gem listener lives from onCreateView to
 * onDestroyView, while the grid adapter and the listeners on the user's own document and In_Call
 * entry run from onStart to onStop. onCreateView must run before onStart, because onStart uses db
 * and the adapter built there. Tapping a card checks three permissions, builds CallDetails from
 * both users and passes it to CallService.
 */
package xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallService;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class DiscoverFragment extends Fragment {

    /**
     * Filled by the snapshot listener in getCurrentUserDetails and stays null until the first
     * snapshot arrives; videoCall and populateCallDetails read it.
     */
    User mCurrentUser;
    FirebaseFirestore db;
    String mCurrentUserId;
    Long gems_princess;
    TextView my_gems_count_tv;
    ConstraintLayout gems_rl;
    CallService callService;
    // The gem count's listener ends with this tab's view; the user's details and status listeners
    // start in onStart and end in onStop.
    ListenerRegistration gemsRegistration, userDetailsRegistration, inCallRegistration;
    /*
        For Users Grid
     */
    RecyclerView userGridRecyclerView;
    /**
     * Built in onCreateView through setUpUserGridRecyclerView, so it exists before onStart calls
     * startListening on it.
     */
    private FirestoreRecyclerAdapter<User, UserViewHolder> userGridAdapter;
    TextView currentStatus;

    /**
     * Whenever any one of these is missing, all three are requested together in
     * checkSelfPermission.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Passed with every permission request this fragment makes.
     */
    private static final int PERMISSION_REQ_ID = 22;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        db = FirebaseFirestore.getInstance();
        // Assumes a signed-in user; with none, getCurrentUser() returns null and this line throws.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        userGridRecyclerView = view.findViewById(R.id.user_grid_recycler_view);
        currentStatus = view.findViewById(R.id.current_status_tv);
        my_gems_count_tv = view.findViewById(R.id.my_gems_count);
        gems_rl = view.findViewById(R.id.gems_rl);
        setUpUserGridRecyclerView();
        // Registered here rather than in onStart, so the gem count keeps updating while the view
        // exists, even when the fragment is stopped.
        setMyGemsCount();
        gemsRlOnClickListener();
        return view;
    }

    private void getCurrentUserDetails() {
        // Re-read on every onStart, so the listeners follow whichever account is signed in at that
        // moment.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        userDetailsRegistration = db.collection("Users")
                .document(mCurrentUserId)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@javax.annotation.Nullable DocumentSnapshot documentSnapshot, @javax.annotation.Nullable FirebaseFirestoreException e) {
                        if (documentSnapshot != null) {
                            mCurrentUser=documentSnapshot.toObject(User.class);
                            // A null status_enabled counts as off; in that case this listener
                            // leaves the label's visibility, text and click handler as they were.
                            if(mCurrentUser.getStatus_enabled()!=null&&
                                    mCurrentUser.getStatus_enabled()){
                                currentStatus.setVisibility(View.VISIBLE);
                                // The user document can fire many snapshots, and each one reaches
                                // this point; removing the old registration keeps exactly one
                                // In_Call listener.
                                if (inCallRegistration != null) inCallRegistration.remove();
                                inCallRegistration = db.collection("In_Call")
                                        .document(mCurrentUserId)
                                        .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                                            @Override
                                            public void onEvent(@javax.annotation.Nullable DocumentSnapshot documentSnapshot,
                                                                @javax.annotation.Nullable FirebaseFirestoreException error) {
                                                // A missing In_Call document still gives a non-null
                                                // snapshot with a null in_call, which shows
                                                // AVAILABLE; a null snapshot comes with a listener
                                                // error.
                                                if(documentSnapshot!=null){
                                                    Boolean in_call=documentSnapshot.getBoolean("in_call");
                                                    if(in_call!=null&&in_call){
                                                        currentStatus.setText("BUSY");
                                                    }
                                                    else{
                                                        currentStatus.setText("AVAILABLE");
                                                    }
                                                }
                                                else {
                                                    // On a listener error the user's entry is
                                                    // overwritten with in_call false, so the status is
                                                    // reset to available as well as shown that way.
                                                    setInCallStatus(false);
                                                    currentStatus.setText("AVAILABLE");
                                                }
                                            }
                                        });
                                currentStatus.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Source.SERVER skips the local cache, so the toggle
                                        // starts from the stored value; offline the task fails and
                                        // the tap does nothing.
                                        db.collection("In_Call")
                                                .document(mCurrentUserId)
                                                .get(Source.SERVER)
                                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                        if (!task.isSuccessful()) { return; }
                                                        DocumentSnapshot documentSnapshot=task.getResult();
                                                        if(documentSnapshot!=null){
                                                            Boolean in_call=documentSnapshot.getBoolean("in_call");
                                                            // The toast names the status after the toggle: with
                                                            // in_call true it says AVAILABLE and writes false,
                                                            // and the In_Call listener above then shows
                                                            // AVAILABLE. With no in_call field, false is written
                                                            // and no toast appears.
                                                            if(in_call!=null){
                                                                if(in_call){
                                                                    Toast.makeText(getContext(),"Current Status is AVAILABLE",Toast.LENGTH_LONG).show();
                                                                }
                                                                else Toast.makeText(getContext(),"Current Status is BUSY",Toast.LENGTH_LONG).show();
                                                                setInCallStatus(!in_call);
                                                            }
                                                            else{
                                                                setInCallStatus(false);
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                });
                            }
                        }
                    }
                });
    }
    /**
     * set replaces the whole In_Call document with just these two fields; the time comes from the
     * device clock through Timestamp.now().
     */
    private void setInCallStatus(boolean inCall) {
        Map<String, Object> inCallMap = new HashMap<>();
        inCallMap.put("in_call", inCall);
        inCallMap.put("time", Timestamp.now());
        db.collection("In_Call")
                .document(mCurrentUserId)
                .set(inCallMap);
    }

    private void setUpUserGridRecyclerView() {
        // Two cards per row.
        userGridRecyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
        getUsersForGrid();
    }

    private void getUsersForGrid() {
        // Firestore needs a composite index for an equality filter combined with orderBy on
        // another field, and documents with no priority field are left out by the orderBy.
        Query query = db.collection("Users")
                .whereEqualTo("grid_enabled", true)
                .orderBy("priority", Query.Direction.DESCENDING)
                .limit(100);

        FirestoreRecyclerOptions<User> userGridOption = new FirestoreRecyclerOptions.Builder<User>()
                .setQuery(query, User.class)
                .build();

        // No lifecycle owner is set on the options, so onStart and onStop start and stop this
        // adapter themselves.
        userGridAdapter = new FirestoreRecyclerAdapter<User, UserViewHolder>(userGridOption) {
            @Override
            public void onError(@NonNull FirebaseFirestoreException e) {
                super.onError(e);
            }

            @NonNull
            @Override
            public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View itemView = layoutInflater.inflate(R.layout.item_user_grid, parent, false);
                return new UserViewHolder(itemView);
            }

            // Every change to the query results, including a status or priority change that
            // reorders cards, scrolls the grid back to the top.
            @Override
            public void onDataChanged() {
                super.onDataChanged();
                userGridRecyclerView.scrollToPosition(0);
            }

            @Override
            protected void onBindViewHolder(@NonNull UserViewHolder holder, int position, @NonNull User each) {
                if (each != null) {
                    Log.d("bijliya", each.toString());
                    // A missing field is cleared, so a recycled card shows nothing of the user before.
                    if (each.getName() != null) {
                        holder.username_tv.setText(each.getName());
                        Log.d("bijliya", each.getName());
                    } else {
                        holder.username_tv.setText("");
                        Log.d("bijliya", "username is null");
                    }

                    if (each.getCountry() != null) {
                        holder.country_tv.setText(each.getCountry());
                    } else {
                        holder.country_tv.setText("");
                    }
                    if (each.getImage() != null) {
                        Picasso.get().load(each.getImage()).into(holder.dp_iv);
                    } else {
                        holder.dp_iv.setImageDrawable(null);
                    }
                    // Set again on each bind, so a recycled card calls the user it now shows.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoCall(each);
                        }
                    });
                    // A recycled card stops following the user it showed before.
                    if (holder.statusRegistration != null) holder.statusRegistration.remove();
                    // Scoped to the activity, so the listener is also detached when the activity
                    // stops; each.getId() must be non-null, because document() throws on null.
                    holder.statusRegistration = db.collection("In_Call")
                            .document(each.getId())
                            .addSnapshotListener(getActivity(), new EventListener<DocumentSnapshot>() {
                                @Override
                                public void onEvent(@javax.annotation.Nullable DocumentSnapshot documentSnapshot,
                                                    @javax.annotation.Nullable FirebaseFirestoreException error) {
                                        // Red marks a user whose in_call is true; a false or
                                        // missing value, a missing document or an error all give
                                        // green.
                                        if(documentSnapshot!=null){
                                            Boolean in_call=documentSnapshot.getBoolean("in_call");
                                            if(in_call!=null&&in_call){
                                                ImageViewCompat.setImageTintList(holder.video_iv, ColorStateList.valueOf(ContextCompat.getColor(
                                                        getContext(),R.color.red)));
                                            }
                                            else{
                                                ImageViewCompat.setImageTintList(holder.video_iv, ColorStateList.valueOf(ContextCompat.getColor(
                                                        getContext(),R.color.green)));
                                            }
                                        }
                                        else {
                                            ImageViewCompat.setImageTintList(holder.video_iv, ColorStateList.valueOf(ContextCompat.getColor(
                                                    getContext(),R.color.green)));
                                        }
                                }
                            });
                }
            }
        };
        userGridRecyclerView.setAdapter(userGridAdapter);
        userGridRecyclerView.scrollToPosition(0);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        TextView username_tv,country_tv,price_call_tv;
        ImageView dp_iv,video_iv;
        User user;
        /**
         * Kept on the holder so the next bind of this card can remove the listener for its
         * previous user.
         */
        ListenerRegistration statusRegistration;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            username_tv=itemView.findViewById(R.id.username);

            country_tv=itemView.findViewById(R.id.country);
            price_call_tv=itemView.findViewById(R.id.price_call_tv);
            dp_iv=itemView.findViewById(R.id.dp_iv);
            video_iv=itemView.findViewById(R.id.video_iv);
        }
    }
    private void videoCall(User each){
        // The caller's details come from the user's own document; until it has loaded there is no call.
        if (mCurrentUser == null) { return; }
        // The checks short-circuit: the first missing permission requests all three and ends the
        // tap, so the user must tap the card again after granting them.
        if(checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID)&&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)&&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)){
                // Built fresh on each tap from the latest mCurrentUser snapshot and the tapped
                // card's user.
                CallDetails callDetails=populateCallDetails(each);
                // A new local CallService is made for each call; the callService field is not set
                // here.
                CallService callService=new CallService(getContext(),callDetails);
                // The call goes on from the dialog CallService shows; this fragment does nothing
                // more after it.
                callService.showDialogPurchaseGemsToCall();
        }
    }
    /**
     * Returns true only if the permission is already granted; otherwise it asks for the whole
     * REQUESTED_PERMISSIONS set and returns false without waiting for the answer.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }
    private CallDetails populateCallDetails(User each) {
        // Arguments come in order: caller name, image and id, then callee name, image and id, then
        // a string from SaltString.getSaltString() and the current device time.
        return new CallDetails(mCurrentUser.getName(),
                mCurrentUser.getImage(),
                mCurrentUser.getId(),
                each.getName(),
                each.getImage(),
                each.getId(),
                SaltString.getSaltString(),
                Timestamp.now());
    }

    @Override
    public void onStart() {
        super.onStart();
        getCurrentUserDetails();
        // Throws if onCreateView has not built the adapter yet.
        userGridAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // stopListening is skipped while the RecyclerView is computing a layout, so in that case
        // the adapter keeps listening after onStop.
        if (userGridAdapter != null && !userGridRecyclerView.isComputingLayout())
            userGridAdapter.stopListening();
        // Set by getCurrentUserDetails in onStart, so it is non-null whenever onStop follows
        // onStart.
        userDetailsRegistration.remove();
        // Null when status_enabled was never true, since the In_Call listener is only registered
        // in that branch.
        if (inCallRegistration != null) inCallRegistration.remove();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onCreateView, so it is removed together with the view that shows the
        // count.
        gemsRegistration.remove();
    }

    /**
     * Listens to the same Users document as getCurrentUserDetails, but through its own
     * registration, so the count keeps updating while the fragment is stopped.
     */
    private void setMyGemsCount() {
        gemsRegistration = db.collection("Users")
                .document(mCurrentUserId)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@javax.annotation.Nullable DocumentSnapshot documentSnapshot, @javax.annotation.Nullable FirebaseFirestoreException e) {
                        if (documentSnapshot != null) {
                            Log.d("RocknRoll","onGems Called");
                            Long gems = documentSnapshot.getLong("gems");
                            // A document with no gems field shows 0; a snapshot that arrives as
                            // null because of an error leaves the last count on screen.
                            if (gems == null)
                                my_gems_count_tv.setText("" + 0);
                            else
                                my_gems_count_tv.setText("" + gems);
                        }
                    }
                });
    }
    private void gemsRlOnClickListener() {
        gems_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gem purchase screen; the count here updates through the snapshot
                // listener when the gems field changes.
                Intent intent = new Intent(getContext(), PurchaseGemsActivity.class);
                startActivity(intent);
            }
        });
    }


}
