/*
 * Shows another user's profile, named by the "other_user_id" intent extra, and lets the signed-in
 * user message, like, video-call, report and block them and browse their posts. onCreate binds the
 * views, then registers Firestore snapshot listeners on the viewed user's document and on the
 * signed-in user's document. Each change to the viewed user rebinds the profile fields, the
 * message button and the like button, and registers the signed-in-user and likes-total listeners
 * again. A FirestoreRecyclerAdapter streams up to 50 of the viewed user's posts, newest first, and
 * listens only between onStart and onStop. For viewers whose promotion or dashboard flags are set,
 * onStart also reveals a gems panel, a history button and a status label that can toggle the
 * viewed user's In_Call document.
 */
package xyz.talrolor.zingo.zingoapp.ProfileScreen;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatUser;
import xyz.talrolor.zingo.zingoapp.DashboardViewForPromotionalUsers.GemsHistoryHostsActivity;
import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedLike;
import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedPost;
import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedPostActivity;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallService;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.CommonFunctionality;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class ProfileOthersActivity extends OnlineOfflineActivity {

    RecyclerView profileRecyclerView;
    TextView name_view;
    TextView country_view;
    TextView bio_tv;
    ImageView my_dp_iv;
    TextView share_tv;
    ImageView message_iv;
    ImageView like_iv;
    FirebaseFirestore db;
    /**
     * Id of the profile being viewed, read once in onCreate; every Firestore path on this screen
     * that concerns the viewed user is built from it.
     */
    String other_user_id;
    String name;
    /**
     * Signed-in user's document as delivered by the listener in getCurrentUserandSetLikeBtn; null
     * until the first delivery, which the call button checks before it builds a call. Feed likes
     * write this object into each FeedLike.
     */
    User currentUser;
    String country;
    String bio;
    /**
     * Viewed user's document as mapped by the profile listener; null until the first delivery, and
     * null again if the document stops existing.
     */
    User other_user;
    String share_id;
    TextView no_of_likes_tv;
    String image;
    ImageView back_iv;
    ImageView report_iv;
    ConstraintLayout gems_rl;
    TextView my_gems_count_tv;
    ImageView video_call_iv;
    ImageView block_iv;
    ImageView copy_iv;
    CommonFunctionality cf;
    String mCurrentUserId;
    String model_feed_id;
    TextView currentStatusTV;
    Button showHistoryBtn;
    // The listeners on the viewed user and the likes total, and on the signed-in user; the last
    // two are registered again on each change of the viewed user. They end with this screen.
    ListenerRegistration profileRegistration, gemsRegistration, currentUserRegistration, noOfLikesRegistration;

    private final static int PERMISSION_REQ_ID = 22;

    /**
     * The three permissions a video call needs; whenever any one of them is missing, all three are
     * requested together.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The order matters: db and cf must exist and initUI must bind the views before the setup
     * calls attach listeners to them, and setUpFeedRecyclerView creates the adapter that onStart
     * later starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_others);
        // This screen also opens itself under this key when a feed avatar of another user is
        // tapped.
        other_user_id = getIntent().getStringExtra("other_user_id");
        // getCurrentUser() is dereferenced directly, so the screen expects a signed-in session.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        db = FirebaseFirestore.getInstance();
        cf = new CommonFunctionality(getApplicationContext());
        initUI();

        setCurrentProfileStuff();
        setBackListener();
        setBlockAndReportButtons();
        setVideoCallBtn();
        setUpFeedRecyclerView();
        setCopyButton();
        setMyGemsCount();
        gemsRlOnClickListener();
        // Passes the viewed user's id as the "id" extra; the button is made visible only in
        // setGemsButtonIfCurrentUserPromotional.
        showHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileOthersActivity.this, GemsHistoryHostsActivity.class);
                intent.putExtra("id",other_user_id);
                startActivity(intent);
            }
        });
    }



    /**
     * Reads the signed-in user's document from the server, not the cache, and reveals extra
     * controls by flag: promotion_enabled shows the gems panel, and dashboard_enabled shows the
     * history button and the status label and loads the viewed user's In_Call status into it. A
     * null flag counts as false. Because onStart calls this, the check runs again each time the
     * screen returns to the foreground.
     */
    private void setGemsButtonIfCurrentUserPromotional() {
        db.collection("Users").document(mCurrentUserId).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A failed read or a missing document leaves every extra control unchanged.
                if(task.isSuccessful() && task.getResult().getData() != null) {
                    User currentUser = task.getResult().toObject(User.class);
                    if(currentUser.getPromotion_enabled()!= null && currentUser.getPromotion_enabled()) {
                        gems_rl.setVisibility(View.VISIBLE);
                    }
                    if(currentUser.getDashboard_enabled()!= null && currentUser.getDashboard_enabled()) {
                        showHistoryBtn.setVisibility(View.VISIBLE);
                        currentStatusTV.setVisibility(View.VISIBLE);
                        db.collection("In_Call").document(other_user_id).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                DocumentSnapshot documentSnapshot = task.getResult();
                                if(documentSnapshot!=null) {
                                    // The label reads BUSY only when in_call is true; a false or
                                    // absent field gives AVAILABLE.
                                    Boolean isInCall = documentSnapshot.getBoolean("in_call");
                                    if(isInCall!=null && isInCall) {
                                        currentStatusTV.setText("BUSY");
                                    } else {
                                        currentStatusTV.setText("AVAILABLE");
                                    }
                                } else {
                                    //in_call is false
                                    setInCallStatus(false);
                                    currentStatusTV.setText("AVAILABLE");
                                }
                            }
                        });
                    }
                    // The listener is attached after any successful read, but the label it sits on
                    // is visible only to dashboard-enabled viewers. Each tap reads In_Call from
                    // the server again and flips it: true is written as false and the label shows
                    // AVAILABLE, false is written as true and the label shows BUSY. A document
                    // without the field is written as false and the label is left as it was.
                    currentStatusTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            db.collection("In_Call").document(other_user_id).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (!task.isSuccessful()) {
                                        return;
                                    }
                                    DocumentSnapshot documentSnapshot = task.getResult();
                                    if(documentSnapshot!=null) {
                                        Boolean isInCall = documentSnapshot.getBoolean("in_call");
                                        if(isInCall!=null) {
                                            if (isInCall) {
                                                Toast.makeText(getApplicationContext(), "Current Status is AVAILABLE", Toast.LENGTH_LONG).show();
                                                currentStatusTV.setText("AVAILABLE");
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Current Status is BUSY", Toast.LENGTH_LONG).show();
                                                currentStatusTV.setText("BUSY");
                                            }
                                            setInCallStatus(!isInCall);
                                        } else {
                                            setInCallStatus(false);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces the viewed user's In_Call document with the flag and the current client time; set()
     * drops any other fields, and the outcome of the write is not observed.
     */
    private void setInCallStatus(boolean inCall) {
        Map<String, Object> map = new HashMap<>();
        map.put("in_call", inCall);
        map.put("time", Timestamp.now());
        db.collection("In_Call").document(other_user_id).set(map);
    }

    private void setUpFeedRecyclerView() {
        profileRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        getFeed();
    }

    /**
     * Builds the adapter over the viewed user's posts: an equality filter on user_id, ordered by
     * time_posted newest first, capped at 50 documents.
     */
    private void getFeed() {

        Query query = db.collection("Main_Feed")
                .orderBy("time_posted", Query.Direction.DESCENDING)
                .whereEqualTo("user_id", other_user_id).limit(50);

        FirestoreRecyclerOptions<FeedPost> response = new FirestoreRecyclerOptions.Builder<FeedPost>().setQuery(query, FeedPost.class).build();

        adapter = new FirestoreRecyclerAdapter<FeedPost, FeedViewHolder>(response) {
            @Override
            public int getItemViewType(int position) {
                // Image and video posts both map to type 1 and get the image layout, so a video
                // row shows its still in image_iv with the play icon. Text posts, and posts with a
                // null or unknown type, map to 3.
                FeedPost post = response.getSnapshots().get(position);
                if(post.getType()!=null) {
                    if(post.getType().equals(FeedPost.IMAGE_TYPE)) {
                        return 1;
                    }
                    if(post.getType().equals(FeedPost.VIDEO_TYPE)) {
                        return 1;
                    }
                    if(post.getType().equals(FeedPost.TEXT_TYPE)) {
                        return 3;
                    }
                }
                return 3;
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
            }

            @Override
            protected void onBindViewHolder(@NonNull FeedViewHolder holder, int position, @NonNull FeedPost model) {
                // The author's name and thumbnail come from the user stored on the post, and each
                // is set only when present.
                if(model.getCurrentUser()!=null) {
                    if(model.getCurrentUser().getName()!=null) {
                        holder.name_tv.setText(model.getCurrentUser().getName());
                    }
                    if(model.getCurrentUser().getThumb_image()!=null) {
                        Picasso.get().load(model.getCurrentUser().getThumb_image()).into(holder.dp_iv);
                    }
                }

                // Image rows load image_url with Picasso; a null caption hides the caption view so
                // that an earlier post's caption cannot show through.
                if(FeedPost.IMAGE_TYPE.equals(model.getType())){
                    Picasso.get().load(model.getImage_url()).into(holder.image_iv);
                    if(model.getCaption()!=null) {
                        holder.caption_tv.setVisibility(View.VISIBLE);
                        holder.caption_tv.setText(model.getCaption());
                    } else {
                        holder.caption_tv.setVisibility(View.GONE);
                    }
                    holder.play_iv.setVisibility(View.INVISIBLE);
                }
                if(FeedPost.VIDEO_TYPE.equals(model.getType())){
                    // Glide is given the video URL and loads it into the still image view;
                    // rewarded videos get a darkening foreground and the reward banner.
                    Glide.with(getApplicationContext()).load(model.getVideo_url()).into(holder.image_iv);
                    if(model.getCaption()!=null) {
                        holder.caption_tv.setVisibility(View.VISIBLE);
                        holder.caption_tv.setText(model.getCaption());
                    } else {
                        holder.caption_tv.setVisibility(View.GONE);
                    }
                    holder.play_iv.setVisibility(View.VISIBLE);
                    if (model.getRewarded() != null && model.getRewarded()) {
                        holder.frameLayout.setForeground(getDrawable(R.drawable.image_overlay));
                        holder.reward_banner_cl.setVisibility(View.VISIBLE);
                    } else {
                        holder.frameLayout.setForeground(null);
                        holder.reward_banner_cl.setVisibility(View.INVISIBLE);
                    }
                }

                if (FeedPost.VIDEO_TYPE.equals(model.getType()) || FeedPost.IMAGE_TYPE.equals(model.getType())) {
                    // A video row's overlay and banner are set above; an image row has none.
                    if (FeedPost.IMAGE_TYPE.equals(model.getType())) {
                        holder.frameLayout.setForeground(null);
                        holder.reward_banner_cl.setVisibility(View.INVISIBLE);
                    }
                    // Tapping an image or video row opens the full post by feed_id; text rows get
                    // no row click listener here.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), FeedPostActivity.class);
                            intent.putExtra("feed_id",model.getFeed_id());
                            view.getContext().startActivity(intent);
                        }
                    });
                }

                // Counts are shown as plain decimal text, so 0 gives "0" and 12 gives "12".
                if(model.getNo_of_feed_likes() == 0) {
                    holder.no_of_likes_tv.setText("0");
                }
                else {
                    holder.no_of_likes_tv.setText(""+model.getNo_of_feed_likes());
                }
                if (model.getNo_of_feed_likes() == 0) {
                    holder.no_of_likes_tv.setText("0");
                } else {
                    holder.no_of_likes_tv.setText(""+model.getNo_of_feed_likes());
                }
                if(model.getNo_of_feed_comments() == 0) {
                    holder.no_of_comments_tv.setText("0");
                }
                else {
                    holder.no_of_comments_tv.setText(""+model.getNo_of_feed_comments());
                }
                // Text rows show only the caption, which is set here without a null check.
                if(FeedPost.TEXT_TYPE.equals(model.getType())) {
                    holder.caption_tv.setText(model.getCaption());
                }
                // The avatar opens the author's profile: the signed-in user's own posts go to
                // ProfileActivity, and anyone else's open a new ProfileOthersActivity.
                if(model.getCurrentUser()!= null && model.getCurrentUser().getId()!=null) {
                    holder.dp_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!FirebaseAuth.getInstance().getUid().equals(model.getCurrentUser().getId())) {
                                Intent intent = new Intent(view.getContext(), ProfileOthersActivity.class);
                                intent.putExtra("other_user_id",model.getCurrentUser().getId());
                                view.getContext().startActivity(intent);
                            } else {
                                Intent intent = new Intent(view.getContext(),ProfileActivity.class);
                                view.getContext().startActivity(intent);
                            }
                        }
                    });

                }


                // Only a success listener is attached, so if the server read fails the heart keeps
                // whatever icon this recycled holder had before, and no like click handler. A read
                // that returns after the row was bound to another post is dropped.
                holder.feedPost = model;
                holder.like_iv.setOnClickListener(null);
                // The like state is read on each bind from Main_Feed/{feed_id}/feedLikes/{uid};
                // the document existing means the signed-in user has liked the post.
                db.collection("Main_Feed").document(model.getFeed_id())
                        .collection("feedLikes").document(mCurrentUserId).get(Source.SERVER)
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (holder.feedPost != model) {
                                    return;
                                }
                                // The one-element array lets the click handler flip the state from
                                // inside the anonymous class, because captured locals must be
                                // effectively final.
                                final Boolean[] liked = {false};
                                if(documentSnapshot.exists()) {
                                    liked[0] = true;
                                    holder.like_iv.setImageResource(R.drawable.like_red);
                                    Log.d("basics",""+documentSnapshot);
                                    Log.d("basics","1");
                                } else {
                                    holder.like_iv.setImageResource(R.drawable.like_outline);
                                    Log.d("basics","2");
                                }
                                holder.like_iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if(!liked[0]) {
                                            // Liking writes a FeedLike with the signed-in user and
                                            // the time, then atomically adds 1 to the post's
                                            // no_of_feed_likes; unliking deletes that document and
                                            // adds -1. These are two separate writes, and the icon
                                            // and flag change at once without waiting for either
                                            // of them.
                                            FeedLike feedLike = new FeedLike(currentUser, Timestamp.now());
                                            db.collection("Main_Feed").document(model.getFeed_id())
                                                    .collection("feedLikes").document(mCurrentUserId).set(feedLike);
                                            Map<String, Object> updateMap = new HashMap<>();
                                            updateMap.put("no_of_feed_likes", FieldValue.increment(1));
                                            Log.d("basics","incremented Called");
                                            db.collection("Main_Feed").document(model.getFeed_id()).update(updateMap);
                                            holder.like_iv.setImageResource(R.drawable.like_red);
                                            liked[0] = true;
                                            Log.d("basics","3");
                                        } else {
                                            db.collection("Main_Feed").document(model.getFeed_id())
                                                    .collection("feedLikes").document(mCurrentUserId).delete();
                                            Map<String, Object> updateMap = new HashMap<>();
                                            updateMap.put("no_of_feed_likes", FieldValue.increment(-1));
                                            db.collection("Main_Feed").document(model.getFeed_id()).update(updateMap);
                                            holder.like_iv.setImageResource(R.drawable.like_outline);
                                            liked[0] = false;
                                            Log.d("basics","4");
                                        }
                                    }
                                });
                            }
                        });
            }

            @Override
            public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view;
                switch (viewType) {

                    case 1:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_image, parent, false);
                        return new FeedViewHolder(view);
                    case 2:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_video, parent, false);
                        return new FeedViewHolder(view);
                    case 3:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_text, parent, false);
                        return new FeedViewHolder(view);
                    default:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_text, parent, false);
                        return new FeedViewHolder(view);
                }
            }


            // Query errors are only logged, and the list keeps whatever it last showed.
            @Override
            public void onError(FirebaseFirestoreException e) {
                Log.e("error", e.getMessage());
            }
        };
        profileRecyclerView.setAdapter(adapter);
    }

    /**
     * Holds one row's views, looked up once when the row is inflated. feedPost records the post
     * last bound, so a late like read can tell whether the row still shows that post.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {
        private View view;
        CircleImageView dp_iv;
        TextView name_tv;
        ImageView like_iv;
        ImageView comment_iv;
        ImageView image_iv;
        ImageView play_iv;
        TextView caption_tv;
        TextView no_of_likes_tv;
        TextView no_of_comments_tv;
        FeedPost feedPost;
        VideoView videoView;
        ConstraintLayout reward_banner_cl;
        FrameLayout frameLayout;

        FeedViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            dp_iv = view.findViewById(R.id.dp_iv);
            name_tv = view.findViewById(R.id.name_tv);
            like_iv = view.findViewById(R.id.like_iv);
            comment_iv = view.findViewById(R.id.comment_iv);
            image_iv = view.findViewById(R.id.image_iv);
            no_of_likes_tv = view.findViewById(R.id.like_no_tv);
            no_of_comments_tv = view.findViewById(R.id.comment_no_tv);
            caption_tv = view.findViewById(R.id.caption_tv);
            videoView = view.findViewById(R.id.video_vv);
            play_iv = view.findViewById(R.id.play_iv);
            reward_banner_cl = view.findViewById(R.id.rewardedLayout);
            frameLayout = view.findViewById(R.id.frameLayout);
        }
    }




    /**
     * Starts the adapter's Firestore listener, which onStop stops again, and checks the viewer's
     * flags again so that flag changes show when the user returns to the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        adapter.startListening();
        setGemsButtonIfCurrentUserPromotional();
    }


    @Override
    public void onStop() {
        super.onStop();
        if(adapter!=null) {
            adapter.stopListening();
        }
    }

    /**
     * The profile and gems listeners are registered once in onCreate; the other two are
     * null-checked because they are first registered only inside the profile listener's callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        profileRegistration.remove();
        gemsRegistration.remove();
        if (currentUserRegistration != null) {
            currentUserRegistration.remove();
        }
        if (noOfLikesRegistration != null) {
            noOfLikesRegistration.remove();
        }
    }

    /**
     * Created in getFeed during onCreate; onStart assumes it is already set.
     */
    private FirestoreRecyclerAdapter<FeedPost, FeedViewHolder> adapter;



    /**
     * A tap checks the three permissions in order, and && stops at the first missing one, which
     * requests all three and ends the tap. Only when all are granted and both user documents have
     * loaded does it build CallDetails, and the call flow then continues in CallService.
     */
    private void setVideoCallBtn() {
        video_call_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ask for permissions at runtime.
                if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                        checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                        checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
                    if (currentUser == null || other_user == null) {
                        return;
                    }
                    CallDetails callDetails = populateCallDetails();
                    CallService callService = new CallService(view.getContext(), callDetails);
                    callService.showDialogPurchaseGemsToCall();
                }

            }
        });
    }

    /**
     * Takes an extra parameter, unlike the Context method of the same name. Returns true only when
     * the permission is granted; otherwise it requests the whole REQUESTED_PERMISSIONS set, not
     * only the one it checked.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }

        return true;
    }


    /**
     * Both currentUser and other_user are filled in by snapshot listeners. They must have
     * delivered at least once before a call can be built, or the getters here throw; the call
     * button does nothing until then.
     */
    private CallDetails populateCallDetails() {
        // User1 is the current user
        String uid1 = mCurrentUserId;
        String name = currentUser.getName();
        // Both thumbnails are taken from each user's image field.
        String thumb_image = currentUser.getImage();


        // User2 is the other user
        String name2 = other_user.getName();
        // uid2 is the id stored inside the viewed user's document, not the intent's other_user_id.
        String uid2 = other_user.getId();
        String thumb_image2 = other_user.getImage();

        String roomId = SaltString.getSaltString();
        CallDetails callDetails = new CallDetails(name, thumb_image, uid1, name2, thumb_image2, uid2, roomId, Timestamp.now());
        return callDetails;
    }

    /**
     * FLAG_SECURE blocks screenshots and keeps the window's content off non-secure displays and
     * out of recent-app thumbnails.
     */
    private void dontAllowScreenShot() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void setBlockAndReportButtons() {
        block_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBlockDialog();
            }
        });
        report_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both users are read fresh from the server before the report dialog opens.
                // Nothing happens if either read fails.
                db.collection("Users").document(mCurrentUserId).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            // This local shadows the currentUser field, so the report uses this
                            // fresh server copy instead of the listener's copy.
                            User currentUser = task.getResult().toObject(User.class);
                            db.collection("Users").document(other_user_id).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (!task.isSuccessful()) {
                                        return;
                                    }
                                    // toObject gives null when the viewed user's document does not
                                    // exist, and that value is passed on as it is.
                                    User other = task.getResult().toObject(User.class);
                                    cf.showReportingDialog(ProfileOthersActivity.this, other, currentUser);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Blocking deletes the pair's entries in both directions from Chat_Users, Friends and History,
     * six deletes issued without waiting for any of them, and then closes the profile.
     */
    private void showBlockDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_chat_settings);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        TextView blockBtn = dialog.findViewById(R.id.block_and_exit_tv);
        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                db.collection("Chat_Users")
                        .document(mCurrentUserId)
                        .collection("Users")
                        .document(other_user_id)
                        .delete();

                db.collection("Chat_Users")
                        .document(other_user_id)
                        .collection("Users")
                        .document(mCurrentUserId)
                        .delete();

                db.collection("Friends")
                        .document(mCurrentUserId)
                        .collection("User_Friends")
                        .document(other_user_id)
                        .delete();

                db.collection("Friends")
                        .document(other_user_id)
                        .collection("User_Friends")
                        .document(mCurrentUserId)
                        .delete();

                db.collection("History")
                        .document(mCurrentUserId)
                        .collection("History_Users")
                        .document(other_user_id)
                        .delete();

                db.collection("History")
                        .document(other_user_id)
                        .collection("History_Users")
                        .document(mCurrentUserId)
                        .delete();
                // Firestore keeps queued writes independent of this screen, so finishing right
                // away does not cancel the deletes.
                finish();
            }
        });

    }

    private void setBackListener() {
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileOthersActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Bound again on each profile update, so the chat opens with the latest id, name and
     * thumbnail; until the first update the message icon has no listener. The ChatUser carries
     * only those three values, and its other fields are null.
     */
    private void setOnClickMessageBtn(String id, String name, String thumb_image) {

        message_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatUser chatUser = new ChatUser(id, thumb_image, name, null,null, null, null);
                CommonFunctionality commonFunctionality = new CommonFunctionality(ProfileOthersActivity.this);
                commonFunctionality.sendToChatActivity(chatUser, FirebaseAuth.getInstance().getUid().toString());
            }
        });
    }


    /**
     * Each delivery of the viewed user's document refreshes the mapped User, the text fields and
     * the avatar, then rebinds the message button and registers the signed-in-user and likes
     * listeners again. getStringIfNotNull guards the text fields, while image is read as it is.
     */
    private void setCurrentProfileStuff() {
        profileRegistration = db.collection("Users")
                .document(other_user_id).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // On a listener error documentSnapshot is null and the views keep what they show.
                if (documentSnapshot == null) {
                    return;
                }
                // If the document no longer exists this becomes null, and the call button then
                // does nothing.
                other_user = documentSnapshot.toObject(User.class);
                name = cf.getStringIfNotNull(documentSnapshot.get("name"));
                country = cf.getStringIfNotNull(documentSnapshot.get("country"));
                bio = cf.getStringIfNotNull(documentSnapshot.get("bio"));
                share_id = cf.getStringIfNotNull(documentSnapshot.get("share_id"));
                image = documentSnapshot.getString("image");

                name_view.setText(name);
                country_view.setText(country);
                bio_tv.setText(bio);
                share_tv.setText(share_id);
                // The avatar placeholder shows while the image loads, and stays for a user without one.
                Picasso.get().load(image)
                        .placeholder(R.drawable.avatar)
                        .into(my_dp_iv);
                setOnClickMessageBtn(cf.getStringIfNotNull(documentSnapshot.get("id")), name, cf.getStringIfNotNull(documentSnapshot.get("thumb_image")));
                // Passes the User from this delivery, which the like handler keeps until the next
                // update replaces that listener.
                getCurrentUserandSetLikeBtn(other_user);
                setNoOfLikesTv();
            }
        });

    }

    /**
     * The previous registration is removed first, so repeated profile updates never leave two
     * listeners on Liked_Users. A missing document or field shows "0"; otherwise the count is
     * shown, e.g. 7 gives "7".
     */
    private void setNoOfLikesTv() {
        if (noOfLikesRegistration != null) {
            noOfLikesRegistration.remove();
        }
        noOfLikesRegistration = db.collection("Liked_Users").document(other_user_id).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if (documentSnapshot == null) {
                    return;
                }
                Long no_of_likes_received = documentSnapshot.getLong("no_of_likes_received");
                if(no_of_likes_received == null) {
                    no_of_likes_tv.setText("0");
                }
                else {
                    no_of_likes_tv.setText(""+no_of_likes_received);
                }
            }
        });
    }




    /**
     * like_iv here is the profile-level like icon, separate from the like icon in each feed row.
     */
    private void initUI() {
        name_view = findViewById(R.id.name_in_profile_tv);
        country_view = findViewById(R.id.country_tv);
        my_dp_iv = findViewById(R.id.imageView);
        message_iv = findViewById(R.id.message_iv);
        like_iv = findViewById(R.id.like_iv);
        no_of_likes_tv = findViewById(R.id.no_of_likes_tv);
        back_iv = findViewById(R.id.back_iv);
        report_iv = findViewById(R.id.report_iv);
        block_iv = findViewById(R.id.block_iv);
        video_call_iv = findViewById(R.id.video_call_iv);
        bio_tv = findViewById(R.id.bio_tv);
        profileRecyclerView = findViewById(R.id.profile_recycler_view);
        share_tv = findViewById(R.id.share_id_tv);
        copy_iv = findViewById(R.id.copy_iv);
        my_gems_count_tv = findViewById(R.id.my_gems_count);
        gems_rl = findViewById(R.id.gems_rl);
        currentStatusTV = findViewById(R.id.current_status_tv);
        showHistoryBtn = findViewById(R.id.show_history_btn);
    }

    /**
     * Copies whatever the share-id label shows at tap time: the value last set by the profile
     * listener, or the layout's text before the first delivery.
     */
    private void setCopyButton() {
        copy_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(share_tv.getText()!=null) {
                    String shareId = share_tv.getText().toString();
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Creates a new text clip to put on the clipboard
                    ClipData clip = ClipData.newPlainText("Zingo Share Id", shareId);
                    // Set the clipboard's primary clip.
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "Zingo Share Id is copied! Share it with your friends to help them find you", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Replacing the registration on each profile update keeps one listener on the signed-in user
     * and lets the like click capture the newest viewed-user object. The click reads the
     * currentUser field when it fires, so it uses the latest delivered copy.
     */
    private void getCurrentUserandSetLikeBtn(User finalOther_user) {
        if (currentUserRegistration != null) {
            currentUserRegistration.remove();
        }
        currentUserRegistration = db.collection("Users")
                .document(mCurrentUserId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // On a listener error, any like listener already bound stays attached.
                if (documentSnapshot == null) {
                    return;
                }
                currentUser = documentSnapshot.toObject(User.class);
                like_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cf.likeFunction(currentUser, finalOther_user);
                    }
                });
            }
        });
    }

    /**
     * A second listener on the same document that setCurrentProfileStuff watches, reading only
     * gems; a missing field shows "0". The panel that shows the count is visible only to
     * promotion-enabled viewers.
     */
    private void setMyGemsCount() {
        gemsRegistration = db.collection("Users").document(other_user_id).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if(documentSnapshot!=null) {
                    Log.d("RocknRoll","onGems Called");
                    Long my_gems = documentSnapshot.getLong("gems");
                    if(my_gems == null) {
                        my_gems_count_tv.setText("0");
                    } else {
                        my_gems_count_tv.setText(""+my_gems);
                    }
                }
            }
        });

    }

    /**
     * Opens the stats screen for the viewed user, passing the id under the same "other_user_id"
     * key that this screen reads.
     */
    private void gemsRlOnClickListener() {
        gems_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileOthersActivity.this, ProfileStatsActivity.class);
                intent.putExtra("other_user_id",other_user_id);
                startActivity(intent);
            }
        });
    }


}
