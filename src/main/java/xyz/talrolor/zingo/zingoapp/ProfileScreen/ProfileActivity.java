/*
 * Shows the signed-in user's own profile screen. A live listener on their Users document fills in
 * the name, picture, bio, country and share id, and a second listener on their Liked_Users
 * document shows the total likes received. A Firestore-backed list shows up to 50 of their own
 * posts, newest first, and each row can be deleted, liked or opened. onCreate resolves the uid
 * first and binds the views in initUI before any listener or click handler can touch them. A new
 * profile picture goes through a gallery pick, a square crop, two Storage uploads and one Users
 * update, and the live listener then picks up the new picture.
 */
package xyz.talrolor.zingo.zingoapp.ProfileScreen;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedLike;
import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedPost;
import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedPostActivity;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class ProfileActivity extends OnlineOfflineActivity {

    ImageView camera_iv;
    /**
     * Request code that marks the gallery result in onActivityResult. The gallery and crop checks
     * there are two independent ifs, so this value has to stay distinct from
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static final int GALLERY_PICK = 1;
    /**
     * Root of Firebase Storage; both the full-size and thumbnail profile pictures are stored under
     * its profile_images child.
     */
    private StorageReference mImageStorage;
    /**
     * Uid of the signed-in user. It keys the Users and Liked_Users documents and the per-post
     * feedLikes documents, and it filters the feed query to this user's own posts.
     */
    String mCurrentUserId;
    TextView name_view;
    TextView country_view;
    ImageView my_dp_iv;
    ImageView back_iv;
    ImageView edit_iv;
    TextView no_of_likes_tv;
    TextView bio_tv;
    RecyclerView profileRecyclerView;

    /**
     * Last values seen by the Users snapshot listener. Each stays null until a snapshot carrying
     * that field arrives, and keeps its old value if a later snapshot lacks the field.
     */
    String image;
    TextView share_id_tv;
    ImageView copy_iv;
    String name;
    String bio;
    String country;
    String share_id;

    ProgressDialog mProgressDialog;
    FirebaseFirestore db;
    private FirestoreRecyclerAdapter<FeedPost, FeedViewHolder> adapter;
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    /**
     * Filled once, asynchronously, by getCurrentUser. It stays null until that read succeeds, and
     * it is the object stored in each FeedLike written from this screen.
     */
    User currentUser;
    // The listeners on the user's own document and likes total; they end with this screen.
    ListenerRegistration userRegistration, noOfLikesRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_profile);

         db= FirebaseFirestore.getInstance();
         firebaseAuth=FirebaseAuth.getInstance();
         firebaseUser=firebaseAuth.getCurrentUser();
         // Precondition: a user must be signed in. With no user, getCurrentUser() returns null and
         // getUid() would throw here.
         mCurrentUserId = firebaseUser.getUid();
         mImageStorage = FirebaseStorage.getInstance().getReference();

         // getCurrentUser only starts an async read. initUI must run before the listener and the
         // setup calls below, because they all dereference the view fields it assigns.
         getCurrentUser();
         initUI();

         // Fires once with the current document and then again on every change to it. This
         // includes the image fields written by the upload chain in onActivityResult and the
         // share_id written by generateShareIdAndSetText.
         userRegistration = db
                 .collection("Users")
                 .document(mCurrentUserId)
                 .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                     @Override
                     public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                         // On a listener error the snapshot is null and e carries the error, so
                         // nothing on screen changes.
                         if(documentSnapshot!=null) {

                             if (documentSnapshot.get("name") != null) {
                                 name = documentSnapshot.get("name").toString();
                             }
                             if (documentSnapshot.get("image") != null) {
                                  image= documentSnapshot.get("image").toString();
                                 // The avatar drawable shows while Picasso fetches the image URL,
                                 // and it stays if that load does not replace it.
                                 Picasso.get().load(image).placeholder(R.drawable.avatar).into(my_dp_iv);
                             }

                             if (documentSnapshot.get("share_id") != null) {
                                 share_id=documentSnapshot.get("share_id").toString();
                                 share_id_tv.setText(share_id);

                             } else {
                                 // When the field is missing, a new id is written to the document.
                                 // That write causes another snapshot, which takes the branch
                                 // above and shows the id. Example: the first snapshot has no
                                 // share_id, the update lands, and the second snapshot sets
                                 // share_id_tv.
                                 generateShareIdAndSetText();
                             }

                             if (documentSnapshot.getString("bio") != null) {
                                 bio = documentSnapshot.getString("bio");
                                 bio_tv.setText(bio);
                             }

                             if (documentSnapshot.getString("country") != null) {
                                 country = documentSnapshot.getString("country");
                                 country_view.setText(country);
                             }

                             // Runs after all the field checks, so the cached name is shown even
                             // when this particular snapshot omitted it.
                             name_view.setText(name);
                         }

                     }
                 });

         setBackListener();
         setNoOfLikesTv();
         changeDP();
         setNameEditBtnFunctionality();
         setUpFeedRecyclerView();
         setCopyButton();

     }

    /**
     * Copies whatever share_id_tv currently shows, which is the value last set by the Users
     * listener, rather than reading the field again.
     */
    private void setCopyButton() {
        copy_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (share_id_tv.getText()!= null) {
                    String share_id=share_id_tv.getText().toString();
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    // The first argument is only the clip's user-visible label; the copied content
                    // is the share id.
                    ClipData clip = ClipData.newPlainText("Zingo Share Id",  share_id);
                    clipboard.setPrimaryClip(clip);
                    String message="Zingo Share Id is copied! Share it with your friends to help them find you";
                    int duration=Toast.LENGTH_LONG;
                    Toast.makeText(getApplicationContext(), message, duration).show();
                }

            }
        });
    }

    /**
     * Only writes a new share_id from SaltString to the user's document. The text view is set
     * later, when the snapshot listener receives the updated document.
     */
    private void generateShareIdAndSetText() {
        String share_id= SaltString.getShareId();
        Map<String,Object> updateMap=new HashMap<>();
        updateMap.put("share_id",share_id);
        db
                .collection("Users")
                .document(mCurrentUserId)
                .update(updateMap);
    }

    /**
     * One-time read that maps the Users document onto a User object. Nothing is set if the read
     * fails or the document does not exist.
     */
    private void getCurrentUser() {
        db
                .collection("Users")
                .document(mCurrentUserId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult().exists()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            currentUser=documentSnapshot.toObject(User.class);
                        }
                    }
                });
    }

    /**
     * Passes the cached name and bio, which are null if the first snapshot has not arrived yet.
     */
    private void setNameEditBtnFunctionality() {
        edit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ProfileActivity.this,EditProfileActivity.class);
                intent.putExtra("name",name);
                intent.putExtra("bio",bio);
                startActivity(intent);
            }
        });
    }

    /**
     * Marks the window secure, so the system blocks screenshots and screen recording of this
     * screen.
     */
    private void dontAllowScreenShot() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void setUpFeedRecyclerView() {
        profileRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        getFeed();
    }

    /**
     * Only this user's posts, newest first and capped at 50. Combining an equality filter on
     * user_id with ordering on time_posted needs a matching composite index in Firestore.
     */
    private void getFeed() {
        Query query =db.collection("Main_Feed")
                .whereEqualTo("user_id",mCurrentUserId)
                .orderBy("time_posted", Query.Direction.DESCENDING)
                .limit(50);

        // No lifecycle owner is set on these options, so the adapter listens only between the
        // startListening and stopListening calls in onStart and onStop.
        FirestoreRecyclerOptions<FeedPost> response = new FirestoreRecyclerOptions.Builder<FeedPost>()
                .setQuery(query, FeedPost.class)
                .build();

        adapter = new FirestoreRecyclerAdapter<FeedPost, FeedViewHolder>(response) {
            @Override
            public int getItemViewType(int position) {
                // Maps the post type to a view type: IMAGE_TYPE gives 1 and VIDEO_TYPE gives 2.
                // Text, a null type or any unknown type gives 3.
                FeedPost feedPost = response.getSnapshots().get(position);
                if (feedPost.getType() != null) {
                    if (feedPost.getType().equals(FeedPost.IMAGE_TYPE)) {
                        return 1;
                    } else if (feedPost.getType().equals(FeedPost.VIDEO_TYPE)) {
                        return 2;
                    } else if (feedPost.getType().equals(FeedPost.TEXT_TYPE)) {
                        // text posts use the default view type below
                    }
                }
                return 3;
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Every change to the result set scrolls back to position 0, which is the newest
                // post because of the descending order.
                profileRecyclerView.scrollToPosition(0);
            }

            // creates the xml for each post
            @Override
            public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // View types 1 to 3 pick the image, video or text layout. Any other value falls
                // through to the text layout after the switch.
                switch (viewType) {
                    case 1:
                        //For Image type
                        View v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_feed_post_image, parent, false);
                        return new FeedViewHolder(v);
                    case 2:
                        //For Video type
                        View w = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_feed_post_video, parent, false);
                        return new FeedViewHolder(w);
                    case 3:
                        //For Text type
                        View x = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_feed_post_text, parent, false);
                        return new FeedViewHolder(x);

                }
                //Default Text Type

                View a = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_feed_post_text, parent, false);
                return new FeedViewHolder(a);
            }

            //Sets all the data
            @Override
            public void onBindViewHolder(@NonNull FeedViewHolder holder, int position, @NonNull FeedPost model) {

                // The query returns only the current user's posts, so the delete button is shown
                // on every row here. It removes the post document, and the adapter's listener then
                // drops the row.
                holder.delete_iv.setVisibility(View.VISIBLE);
                holder.delete_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        db
                                .collection("Main_Feed")
                                .document(model.getFeed_id())
                                .delete();
                    }
                });

                //Name and DP----------------------------------------------------------------------
                if (model.getCurrentUser() != null) {
                    // The name and thumbnail come from the user object stored on the post itself,
                    // not from the live Users listener.
                    if (model.getCurrentUser().getName() != null) {
                        holder.name_tv.setText(model.getCurrentUser().getName());
                    }
                    if (model.getCurrentUser().getThumb_image() != null) {
                        Picasso.get().load(model.getCurrentUser().getThumb_image()).into(holder.dp_iv);
                    }
                }
                //Name and DP----------------------------------------------------------------------

                //Image Post-----------------------------------------------------------------------
                if (FeedPost.IMAGE_TYPE.equals(model.getType())) {
                    // Only image posts load image_iv, and the caption row is hidden when the post
                    // has no caption.
                    Picasso.get().load(model.getImage_url()).into(holder.image_iv);
                    if (model.getCaption() != null) {
                        holder.caption_tv.setVisibility(View.VISIBLE);
                        holder.caption_tv.setText(model.getCaption());
                    } else {
                        holder.caption_tv.setVisibility(View.GONE);
                    }
                }
                //Image Post-----------------------------------------------------------------------


                //No of likes and comments---------------------------------------------------------
                if (model.getNo_of_feed_likes() == 0) {
                    // Counts come from the post document. Because the adapter listens to the
                    // query, a change to no_of_feed_likes or no_of_feed_comments rebinds the row
                    // with new numbers.
                    holder.no_of_likes_tv.setText("0");
                } else {
                    holder.no_of_likes_tv.setText(model.getNo_of_feed_likes() + "");
                }

                if (model.getNo_of_feed_likes() == 0) {
                    holder.no_of_likes_tv.setText("0");
                } else {
                    holder.no_of_likes_tv.setText(model.getNo_of_feed_likes() + "");
                }

                if (model.getNo_of_feed_comments() == 0) {
                    holder.no_of_comments_tv.setText("0");
                } else {
                    holder.no_of_comments_tv.setText(model.getNo_of_feed_comments() + "");
                }
                //No of likes and comments---------------------------------------------------------


                //Video Post-----------------------------------------------------------------------
                if (FeedPost.VIDEO_TYPE.equals(model.getType())) {
                    // Positions playback at 500 ms without starting it. Playback begins only from
                    // the tap handlers below.
                    Uri video = Uri.parse(model.getVideo_url());
                    holder.videoView.setVideoURI(video);
                    holder.videoView.requestFocus();
                    holder.videoView.seekTo(500);
                    holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // When playback ends, the play icon is shown again, so the next tap
                            // takes the start branch and plays the video once more.
                            holder.play_iv.setVisibility(View.VISIBLE);
                        }
                    });

                    //Caption for Video Post
                    if (model.getCaption() != null) {
                        holder.caption_tv.setVisibility(View.VISIBLE);
                        holder.caption_tv.setText(model.getCaption());
                    } else {
                        holder.caption_tv.setVisibility(View.GONE);
                    }


                    // The visibility of play_iv is the only record of play state: visible means
                    // paused or stopped, so a tap starts playback and hides the icon, and
                    // otherwise it pauses and shows the icon.
                    holder.videoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (holder.play_iv.getVisibility() == View.VISIBLE) {
                                holder.videoView.requestFocus();
                                holder.videoView.start();
                                holder.play_iv.setVisibility(View.INVISIBLE);
                            } else {
                                holder.videoView.pause();
                                holder.play_iv.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Same toggle as the video view, so tapping either the icon or the video
                    // behaves the same way.
                    holder.play_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (holder.play_iv.getVisibility() == View.VISIBLE) {
                                holder.videoView.requestFocus();
                                holder.videoView.start();
                                holder.play_iv.setVisibility(View.INVISIBLE);
                            } else {
                                holder.videoView.pause();
                                holder.play_iv.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                //Video Post-----------------------------------------------------------------------

                //Text Post------------------------------------------------------------------------
                if (FeedPost.TEXT_TYPE.equals(model.getType())) {
                    // Text posts show their whole body through caption_tv.
                    holder.caption_tv.setText(model.getCaption());
                }

                // Tapping the row opens FeedPostActivity for this post, identified only by its
                // feed_id.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), FeedPostActivity.class);
                        intent.putExtra("feed_id", model.getFeed_id());
                        view.getContext().startActivity(intent);
                    }
                });
                //Text Post------------------------------------------------------------------------

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), FeedPostActivity.class);
                        intent.putExtra("feed_id", model.getFeed_id());
                        v.getContext().startActivity(intent);
                    }
                });

                // Tapping the author picture opens ProfileOthersActivity with the author's id for
                // other users, or a new ProfileActivity when the author is the signed-in user.
                if (model.getCurrentUser() != null && model.getCurrentUser().getId() != null) {
                    holder.dp_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The comparison uses the current auth uid, which is null if the user
                            // signed out while this screen was open.
                            if (!FirebaseAuth.getInstance().getUid().equals(model.getCurrentUser().getId())) {
                                Intent intent = new Intent(view.getContext(), ProfileOthersActivity.class);
                                intent.putExtra("other_user_id", model.getCurrentUser().getId());
                                view.getContext().startActivity(intent);
                            } else {
                                Intent intent = new Intent(view.getContext(), ProfileActivity.class);
                                view.getContext().startActivity(intent);
                            }
                        }
                    });
                }

                // Liked state means the document feedLikes/{current uid} exists under the post.
                // Source.SERVER skips the local cache. Until the read returns, and when it fails
                // offline, this row has no like click handler; a read that returns after the row
                // was bound to another post is dropped.
                holder.feedPost = model;
                holder.like_iv.setOnClickListener(null);
                db
                        .collection("Main_Feed")
                        .document(model.getFeed_id())
                        .collection("feedLikes")
                        .document(mCurrentUserId)
                        .get(Source.SERVER)
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (holder.feedPost != model) {
                                    return;
                                }
                                // Defaults to not liked. This value is used only when the server
                                // read succeeds, because the click handler is attached only inside
                                // the success branch.
                                Boolean liked = false;
                                if (task.isSuccessful() && task.getResult() != null) {

                                    // getData() is null when the feedLikes document for this user
                                    // does not exist, so an existing document means liked (red
                                    // icon) and a missing one means not liked (outline).
                                    if (task.getResult().getData() != null) {
                                        holder.like_iv.setImageResource(R.drawable.like_red);
                                        liked = true;

                                        Log.d("tyuip", task.getResult() + "");
                                    } else {
                                        holder.like_iv.setImageResource(R.drawable.like_outline);
                                        liked = false;
                                    }

                                    // A one-element array lets the anonymous click listener flip
                                    // the captured like state, since captured locals must be
                                    // effectively final. Example: a tap while it holds false
                                    // writes the like and stores true, so the next tap takes the
                                    // unlike branch.
                                    final Boolean[] finalLiked = {liked};
                                    holder.like_iv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (!finalLiked[0]) {
                                                // The like document stores currentUser from
                                                // getCurrentUser and the client's current time. Its
                                                // id is the liker's uid, so one user has at most one
                                                // like document per post.
                                                FeedLike feedLike = new FeedLike(currentUser, Timestamp.now());
                                                db.collection("Main_Feed")
                                                        .document(model.getFeed_id())
                                                        .collection("feedLikes")
                                                        .document(mCurrentUserId)
                                                        .set(feedLike);

                                                Map<String, Object> toSet = new HashMap<>();
                                                // FieldValue.increment is applied atomically on the
                                                // server, so concurrent likes from other users are
                                                // not lost from the counter.
                                                toSet.put("no_of_feed_likes", FieldValue.increment(1));
                                                db.collection("Main_Feed")
                                                        .document(model.getFeed_id())
                                                        .update(toSet);
                                                // The icon and local flag change immediately,
                                                // without waiting for either write. The count text
                                                // updates when the adapter receives the new
                                                // no_of_feed_likes.
                                                holder.like_iv.setImageResource(R.drawable.like_red);
                                                finalLiked[0] = true;

                                            } else {
                                                // The unlike branch mirrors the like branch: it
                                                // deletes this user's like document, then decrements
                                                // the counter by 1.
                                                db
                                                        .collection("Main_Feed")
                                                        .document(model.getFeed_id())
                                                        .collection("feedLikes")
                                                        .document(mCurrentUserId)
                                                        .delete();

                                                Map<String, Object> toSet = new HashMap<>();
                                                toSet.put("no_of_feed_likes", FieldValue.increment(-1));
                                                db.collection("Main_Feed")
                                                        .document(model.getFeed_id())
                                                        .update(toSet);
                                                holder.like_iv.setImageResource(R.drawable.like_outline);
                                                finalLiked[0] = false;
                                            }
                                        }
                                    });

                                }
                            }
                        });


            }

            //given if anything goes wrong
            @Override
            public void onError(FirebaseFirestoreException e) {
                // Query errors reach the adapter here and are only logged, so the list keeps
                // whatever rows it already had.
                Log.e("error", e.getMessage());
            }
        };

        // The scroll to position 0 here runs before any data arrives; onDataChanged repeats it
        // once results load.
        profileRecyclerView.setAdapter(adapter);
        profileRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is created in onCreate, which always runs before onStart, so it is non-null
        // here.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            // Stops the query listener while the screen is hidden. Posts changed in the meantime
            // are fetched again on the next onStart.
            adapter.stopListening();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations are set during onCreate. Removing them here stops Firestore from
        // calling back into views that are being destroyed.
        userRegistration.remove();
        noOfLikesRegistration.remove();
    }

    /**
     * One holder class serves all three post layouts. A view id missing from the inflated layout
     * leaves its field null, so type-specific fields such as image_iv and videoView are touched
     * only inside the matching type checks.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {
        /**
         * The post this holder was last bound to. The like read compares against it to discard a
         * result that arrives after the holder was recycled for another post.
         */
        FeedPost feedPost;
        CircleImageView dp_iv;
        TextView name_tv;
        ImageView like_iv;
        ImageView comment_iv;
        ImageView image_iv;
        TextView no_of_likes_tv;
        TextView no_of_comments_tv;
        TextView caption_tv;
        VideoView videoView;
        ImageView play_iv;
        ImageView delete_iv;

        private View view;

        //initialising all the views
        FeedViewHolder(View v) {
            super(v);
            view = v;
            dp_iv = v.findViewById(R.id.dp_iv);
            name_tv = v.findViewById(R.id.name_tv);
            like_iv = v.findViewById(R.id.like_iv);
            comment_iv = v.findViewById(R.id.comment_iv);
            image_iv = v.findViewById(R.id.image_iv);
            no_of_likes_tv = v.findViewById(R.id.like_no_tv);
            no_of_comments_tv = v.findViewById(R.id.comment_no_tv);
            caption_tv = v.findViewById(R.id.caption_tv);
            videoView = v.findViewById(R.id.video_vv);
            play_iv = v.findViewById(R.id.play_iv);
            delete_iv = v.findViewById(R.id.delete_btn);
        }

    }

    // initialise views
    private void initUI(){
        // Binds every profile view except camera_iv, which changeDP looks up itself.
        name_view=findViewById(R.id.name_in_profile_tv);
        country_view=findViewById(R.id.country_tv);
        my_dp_iv=findViewById(R.id.imageView);
        back_iv=findViewById(R.id.back_iv);
        no_of_likes_tv=findViewById(R.id.no_of_likes_tv);
        edit_iv=findViewById(R.id.edit_iv);
        bio_tv=findViewById(R.id.bio_tv);
        profileRecyclerView=findViewById(R.id.profile_recycler_view);
        share_id_tv=findViewById(R.id.share_id_tv);
        copy_iv=findViewById(R.id.copy_iv);

    }

    //when you click this go back
    private void setBackListener() {
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Performs the standard back action, which closes this screen.
                ProfileActivity.super.onBackPressed();

            }
        });
    }

    //functionality for changing dp
    private void changeDP(){

        camera_iv = findViewById(R.id.camera_iv);
        camera_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks any app that handles ACTION_GET_CONTENT for an image, through a chooser.
                // The picked image comes back to onActivityResult under GALLERY_PICK.
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(galleryIntent, "Select Image"), GALLERY_PICK);

            }
        });
    }

    //when you choose the image from phone
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A picked image's URI is handed straight to the crop screen with a 1:1 ratio. The crop
        // screen reports back to this same method under its own request code.
        if (requestCode == GALLERY_PICK && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();

            // start the cropping activity with a square aspect ratio
            CropImage.activity(imageUri)
                    .setAspectRatio(1, 1)
                    .start(this);
        }
        // after the user uses the cropping function
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Unpacks the crop screen's outcome from data: the cropped file's URI on success, or
            // an error.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // on success
            if (resultCode == RESULT_OK) {


                // Touching outside the dialog does not close it. It is dismissed when the
                // full-size upload fails, or after the final Users update succeeds.
                mProgressDialog = new ProgressDialog(ProfileActivity.this);
                mProgressDialog.setTitle("Uploading Image...");
                mProgressDialog.setMessage("Please wait while we upload the image");
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();

                Uri resultUri = result.getUri();

                //compressing the image
                File thumb_filePath_img = new File(resultUri.getPath());
                // The thumbnail comes from the cropped file, reduced to at most 100 px wide and
                // 200 px high at quality 75. It is then encoded again as a JPEG at quality 100
                // into a byte array for upload.
                Bitmap thumb_bitmap = null;
                try {
                    thumb_bitmap = new Compressor(this)
                            .setMaxHeight(200)
                            .setMaxWidth(100)
                            .setQuality(75)
                            .compressToBitmap(thumb_filePath_img);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumb_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Both Storage paths below depend only on the uid, so each new picture overwrites
                // the previous full image and thumbnail instead of adding new objects.
                final byte[] thumb_byte = baos.toByteArray();


                //firebase storage path to save file
                StorageReference filepath = mImageStorage.child("profile_images").child("actual").child(mCurrentUserId + "jpg");
                //storage path for the thumbnail
                final StorageReference thumb_filepath = mImageStorage.child("profile_images").child("thumbs").child(mCurrentUserId + "jpg");

                //add image to  filepath
                filepath.putFile(resultUri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    // The steps run strictly one after another: full upload, thumbnail upload,
                    // full-image URL, thumbnail URL, then one Users update with both URLs. Each
                    // step starts only from the previous step's success callback.
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                        //if successful
                        if (task.isSuccessful()) {
                            //add image to the thumbnail path
                            UploadTask uploadTask = thumb_filepath.putBytes(thumb_byte);
                            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                    //on succesful addition of thumb nail
                                    if (task.isSuccessful()) {

                                        filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                // Declared final so the nested thumbnail URL
                                                // callback can capture it and write both URLs in a
                                                // single update.
                                                final String download_url;
                                                //get the link to the image and store it in download url
                                                if (uri != null) {
                                                    download_url = uri.toString();
                                                } else {
                                                    download_url = null;
                                                }

                                                thumb_filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                    @Override
                                                    public void onSuccess(Uri uri) {
                                                        String thumb_url;
                                                        if (uri != null) {
                                                            thumb_url = uri.toString();
                                                        } else {
                                                            thumb_url = null;
                                                        }


                                                        // use map to store image
                                                        Map<String, Object> updateMap = new HashMap<>();
                                                        // Writing image and thumb_image together means the
                                                        // Users snapshot listener sees both in one change
                                                        // and reloads my_dp_iv from image.
                                                        updateMap.put("image", download_url);
                                                        updateMap.put("thumb_image", thumb_url);

                                                        // add the image link to the firebase
                                                        db
                                                                .collection("Users")
                                                                .document(mCurrentUserId)
                                                                .update(updateMap)
                                                                .addOnCompleteListener(new OnCompleteListener() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task task) {
                                                                        if (task.isSuccessful()) {
                                                                            // This dismissal only happens after both uploads,
                                                                            // both URL lookups and the document update have all
                                                                            // succeeded.
                                                                            mProgressDialog.dismiss();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                });

                                            }
                                        });

                                    }
                                }
                            });


                        } else {
                            // Only a failure of the first, full-size upload reaches this branch,
                            // so it is the one that shows a toast.
                            Toast.makeText(ProfileActivity.this, "Error xyz uploading", Toast.LENGTH_LONG).show();
                            mProgressDialog.dismiss();
                        }

                    }
                });

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Live listener on Liked_Users/{uid}, kept separate from the per-post counts. A missing
     * document or field shows "0"; otherwise the number is shown as text, for example 12 becomes
     * "12".
     */
    private void setNoOfLikesTv(){
        noOfLikesRegistration = db
                .collection("Liked_Users")
                .document(mCurrentUserId)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                        if (documentSnapshot!=null){
                           // getLong returns null both when the field is absent and when the
                           // document does not exist, which is why null is treated as zero.
                           Long no_of_likes_received= documentSnapshot.getLong("no_of_likes_received");
                            if (no_of_likes_received==null){
                                no_of_likes_tv.setText("0");
                            }
                            else {
                                no_of_likes_tv.setText(no_of_likes_received+"");
                            }
                        }
                    }
                });
    }
}
