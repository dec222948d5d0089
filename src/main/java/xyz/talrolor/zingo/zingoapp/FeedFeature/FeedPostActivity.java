/*
 * Shows one post from the Main_Feed collection, picked by the "feed_id" intent extra, with its
 * author, counters, like toggle and comment thread, and lets the signed-in user like it and add
 * comments. Each onStart attaches a listener on the post document, whose every snapshot replaces
 * feedPost and redraws through setUpAllPostRelatedThings, plus a listener on the feedComments
 * subcollection that rebuilds the list. The user document is read once per onStart to fill the
 * comment avatar and currentUser, which goes into new likes and comments. The card layout is
 * inflated on the first snapshot, and later snapshots reuse its views through the fields set in
 * initUIForCard.
 */
package xyz.talrolor.zingo.zingoapp.FeedFeature;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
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
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.FeedFeature.CommentInFeedPostFeature.FeedComment;
import xyz.talrolor.zingo.zingoapp.FeedFeature.CommentInFeedPostFeature.FeedCommentAdapter;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivity;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class FeedPostActivity extends OnlineOfflineActivity {
    /**
     * Id of the post document, read from the intent in onCreate; the post and comment listeners
     * build their paths from it, while sending a comment and liking use feedPost.getFeed_id().
     */
    String feed_id;
    FirebaseFirestore db;
    /**
     * Latest mapped snapshot of the post, null until the first snapshot arrives; click handlers
     * read it at tap time, so they act on the newest data.
     */
    FeedPost feedPost;
    /**
     * Uid of the signed-in user: the document id of this user's like, the prefix of comment ids,
     * and the value compared with the author's id to pick a profile screen.
     */
    String mCurrentUserId;
    CardView text_card,image_card,video_card;
    CircleImageView dp_iv;
    TextView name_tv;
    ImageView like_iv,comment_iv,image_iv,play_iv;
    TextView no_of_likes_tv,no_of_comments_tv,caption_tv;
    VideoView videoView;
    ConstraintLayout rewardedBanner;
    /**
     * Only goes from 0 to 1 and is reset only in onCreate, so the card is inflated by the first
     * snapshot and every later snapshot, including those after another onStart, reuses the same
     * views.
     */
    int inflatedCardCount = 0;
    /**
     * Set once the video has been started since the last onStart, so later snapshots of the post
     * (a like, a comment) leave the playing video and its loading dialog alone.
     */
    boolean videoStarted = false;
    CircleImageView current_user_image;
    EditText commentBox;
    ImageView commentBtn;

    FeedCommentAdapter feedCommentAdapter;
    RecyclerView comment_recycler_view;

    /**
     * Filled by the one-time read in getCurrentUserAndsetData and stored in each new FeedComment
     * and FeedLike; it stays null until that read succeeds.
     */
    User currentUser;
    // The comments listener starts in onStart and ends in onStop.
    ListenerRegistration commentsRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_post);
        feed_id = getIntent().getStringExtra("feed_id");
        db = FirebaseFirestore.getInstance();
        mCurrentUserId = FirebaseAuth.getInstance().getUid();
        // Must run before onStart, because setCommentFunctionality sets a listener on commentBtn,
        // which would still be null otherwise.
        initUI();
        inflatedCardCount = 0;

    }

    /**
     * The post, user and comment reads are started here, so every return to the foreground
     * attaches them again (and starts the video again); the listeners end in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        videoStarted = false;
        getAllFeedDataAndSetIt();
        getCurrentUserAndsetData();
        setCommentFunctionality();
        setUpCommentRecyclerView();

    }

    private void setUpCommentRecyclerView() {
        comment_recycler_view = findViewById(R.id.comment_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        comment_recycler_view.setLayoutManager(layoutManager);
        getComments();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The preceding onStart always sets commentsRegistration, so this stops comment updates
        // while hidden; the post listener needs no removal here because it was registered with the
        // activity as its scope.
        commentsRegistration.remove();
    }

    private void getComments() {
        // Ordered oldest first and limited to 100, so with more than 100 comments only the 100
        // oldest are shown.
        commentsRegistration = db.collection("Main_Feed").document(feed_id).collection("feedComments")
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .limit(100)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {

                        // On a listener error the list keeps what it showed before.
                        if (e != null) {
                            Log.d("ChatActivity", "10");
                            return;
                        }

                        List<FeedComment> feedComments = new ArrayList<>();
                        for (QueryDocumentSnapshot doc : snapshots) {
                            Log.d("MessageFragment", "100");
                            feedComments.add(doc.toObject(FeedComment.class));
                        }

                        // Each event builds a new adapter from the full result, so the list shows
                        // the whole current query after every change instead of applying single
                        // changes.
                        feedCommentAdapter = new FeedCommentAdapter(feedComments);
                        comment_recycler_view.setAdapter(feedCommentAdapter);
                        feedCommentAdapter.notifyDataSetChanged();

                        Log.d("MessageFragment", "1000");

                    }
                });
    }

    private void setCommentFunctionality() {
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box does nothing; text made only of spaces is not equal to "" and is
                // sent.
                if(commentBox.getText()==null || commentBox.getText().toString().equals("")){

                }
                // Before the post has come (or when there is none) the comment is not sent and
                // stays in the box.
                else if (feedPost != null) {
                    String comment = commentBox.getText().toString();
                    FeedComment feedComment = new FeedComment(currentUser,Timestamp.now(),comment);
                    // The comment's document id joins the user id, an underscore and the string
                    // from SaltString.getSaltString().
                    db.collection("Main_Feed").document(feedPost.getFeed_id()).collection("feedComments")
                            .document(mCurrentUserId+"_"+ SaltString.getSaltString())
                            .set(feedComment);
                    // Merging touches only no_of_feed_comments, and FieldValue.increment adds on
                    // the server, so comments sent at once by several users each count; the post
                    // listener then shows the new total.
                    Map<String, Object> updateCommentMap = new HashMap<>();
                    updateCommentMap.put("no_of_feed_comments", FieldValue.increment(1));
                    db.collection("Main_Feed").document(feedPost.getFeed_id()).set(updateCommentMap, SetOptions.merge());
                    // The box is cleared right after the writes are issued, without waiting for
                    // them to finish.
                    commentBox.setText("");
                }
            }
        });
    }

    private void initUI() {
        current_user_image = findViewById(R.id.comment_dp);
        commentBox = findViewById(R.id.comment_et);
        commentBtn = findViewById(R.id.send_comment_btn);
    }

    private void getCurrentUserAndsetData() {
        // Read once per onStart; on failure or a missing document currentUser keeps its earlier
        // value and the avatar is not loaded.
        db.collection("Users").document(mCurrentUserId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult().exists()) {
                    currentUser = task.getResult().toObject(User.class);
                    if(currentUser!=null){
                        if(currentUser!=null){
                            Picasso.get().load((currentUser.getThumb_image())).into(current_user_image);
                        }
                    }

                }
            }
        });
    }

    /**
     * Looks up views that exist only inside the card just added to feed_activity_dynamic, so it
     * must run after addView or findViewById would return null for these ids.
     */
    private void initUIForCard() {
        dp_iv = findViewById(R.id.dp_iv);
        name_tv = findViewById(R.id.name_tv);
        like_iv = findViewById(R.id.like_iv);
        comment_iv = findViewById(R.id.comment_iv);
        image_iv = findViewById(R.id.image_iv);
        no_of_likes_tv = findViewById(R.id.like_no_tv);
        no_of_comments_tv = findViewById(R.id.comment_no_tv);
        caption_tv = findViewById(R.id.caption_tv);
        videoView = findViewById(R.id.video_vv);
        play_iv = findViewById(R.id.play_iv);
        rewardedBanner = findViewById(R.id.rewardedLayout);
    }

    /**
     * Registered with the activity as its scope, so Firestore detaches it in onStop and onStart
     * attaches a new one. A missing document maps to null, which clears feedPost, skips the redraw
     * and makes the send button do nothing; an errored event has a null snapshot and changes
     * nothing.
     */
    private void getAllFeedDataAndSetIt() {
        db.collection("Main_Feed").document(feed_id)
                .addSnapshotListener(FeedPostActivity.this, new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot,
                                        @Nullable FirebaseFirestoreException e) {

                        if (snapshot != null) {
                            feedPost = snapshot.toObject(FeedPost.class);
                            if (feedPost != null) {
                                setUpAllPostRelatedThings();
                            }

                        }

                    }
                });

    }

    /**
     * Runs on every post snapshot, so each step must tolerate repeats: the card is inflated once,
     * click listeners are set again and replace the earlier ones, and the video starts only while
     * videoStarted is false. Only one of the three type branches matches a given type.
     */
    private void setUpAllPostRelatedThings() {
        Log.d("qwmn","setUpAllPostRelatedThings");
        Log.d("qwmn feedPost",feedPost.toString());
        // Image updation
        if (FeedPost.IMAGE_TYPE.equals(feedPost.getType())) {
            // First snapshot only: add the image layout, bind its views and hide the play icon,
            // which has no use for an image.
            if(inflatedCardCount==0){
                CardView cardContainer = findViewById(R.id.feed_activity_dynamic);
                View imageCard = getLayoutInflater().inflate(R.layout.item_feed_post_image, cardContainer, false);
                cardContainer.addView(imageCard);
                initUIForCard();
                play_iv.setVisibility(View.INVISIBLE);
                inflatedCardCount++;
            }

            // Tapping the author picture opens ProfileActivity when the author is the signed-in
            // user and ProfileOthersActivity with the author's id otherwise; feedPost is read at
            // tap time.
            dp_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mCurrentUserId.equals(feedPost.getCurrentUser().getId())) {
                        Intent intent = new Intent(v.getContext(), ProfileOthersActivity.class);
                        intent.putExtra("other_user_id", feedPost.getCurrentUser().getId());
                        v.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(v.getContext(), ProfileActivity.class);
                        v.getContext().startActivity(intent);
                    }
                }
            });

            Picasso.get()
                    .load(feedPost.getImage_url())
                    .into(image_iv);
            // A null caption hides the caption view rather than showing empty text.
            if (feedPost.getCaption() != null) {
                caption_tv.setText(feedPost.getCaption());
            }
            else{
                caption_tv.setVisibility(View.GONE);
            }
        }

        //Video card

        if (FeedPost.VIDEO_TYPE.equals(feedPost.getType())) {
            // First snapshot only: add the video layout and show both the play icon and the
            // white_rl cover, which stays until the first frame is drawn.
            if(inflatedCardCount==0){
                CardView cardContainer = findViewById(R.id.feed_activity_dynamic);
                View videoCard = getLayoutInflater().inflate(R.layout.item_feed_post_video, cardContainer, false);
                cardContainer.addView(videoCard);
                initUIForCard();
                play_iv.setVisibility(View.VISIBLE);
                findViewById(R.id.white_rl).setVisibility(View.VISIBLE);
                inflatedCardCount++;
            }

            dp_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mCurrentUserId.equals(feedPost.getCurrentUser().getId())) {
                        Intent intent = new Intent(view.getContext(), ProfileOthersActivity.class);
                        intent.putExtra("other_user_id", feedPost.getCurrentUser().getId());
                        view.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(view.getContext(), ProfileActivity.class);
                        view.getContext().startActivity(intent);
                    }
                }
            });


            // Later snapshots, such as the one after this user likes the post, skip this block, so
            // they neither restart the video nor open another loading dialog.
            if (!videoStarted) {
                videoStarted = true;
                String video_url = feedPost.getVideo_url();
                Uri uri = Uri.parse(video_url);
                Log.d("video_uri_123", video_url);
                videoView.setVideoURI(uri);
                videoView.requestFocus();
                videoView.start();
                play_iv.setVisibility(View.INVISIBLE);
                final ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage("Loading Video...");
                pd.show();
                // The dialog closes and the white_rl cover hides when the player reports its first
                // rendered frame; returning false leaves every info event to the default handling.
                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            pd.dismiss();
                            findViewById(R.id.white_rl).setVisibility(View.INVISIBLE);
                        }
                        return false;
                    }
                });
            }

            // Showing the icon at the end marks the video as stopped, so the next tap starts it
            // again.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    play_iv.setVisibility(View.VISIBLE);
                }
            });
            if (feedPost.getCaption() != null) {
                caption_tv.setText(feedPost.getCaption());
            }
            else{
                caption_tv.setVisibility(View.GONE);
            }
            // The icon's visibility serves as the play state: visible means stopped or paused, so
            // a tap starts playback and hides it; otherwise a tap pauses and shows it.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (play_iv.getVisibility() == View.VISIBLE) {
                        videoView.requestFocus();
                        videoView.start();
                        play_iv.setVisibility(View.INVISIBLE);
                    } else {
                        videoView.pause();
                        play_iv.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Same toggle as the video tap; an invisible view gets no taps, so in practice tapping
            // the icon only starts playback.
            play_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (play_iv.getVisibility() == View.VISIBLE) {
                        videoView.requestFocus();
                        videoView.start();
                        play_iv.setVisibility(View.INVISIBLE);
                    } else {
                        videoView.pause();
                        play_iv.setVisibility(View.VISIBLE);
                    }

                }
            });
        }


        //Text card (also a post with a null type, as the feed shows it)

        if (feedPost.getType() == null || feedPost.getType().equals(FeedPost.TEXT_TYPE)) {
            // A null type also lands here, matching how the feed shows such posts; the card is
            // inflated once, as in the other branches.
            if(inflatedCardCount==0){
                CardView cardContainer = findViewById(R.id.feed_activity_dynamic);
                View textCard = getLayoutInflater().inflate(R.layout.item_feed_post_text, cardContainer, false);
                cardContainer.addView(textCard);
                initUIForCard();
                inflatedCardCount++;
            }

            dp_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mCurrentUserId.equals(feedPost.getCurrentUser().getId())) {
                        Intent intent = new Intent(view.getContext(), ProfileOthersActivity.class);
                        intent.putExtra("other_user_id", feedPost.getCurrentUser().getId());
                        view.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(view.getContext(), ProfileActivity.class);
                        view.getContext().startActivity(intent);
                    }
                }
            });

            // Unlike the other branches the caption is set directly, even when it is null.
            caption_tv.setText(feedPost.getCaption());

        }

        // Name and picture are set only when present, so a missing value leaves what the layout or
        // an earlier snapshot put there.
        if (feedPost.getCurrentUser() != null) {
            if (feedPost.getCurrentUser().getName() != null) {
                name_tv.setText(feedPost.getCurrentUser().getName());
            }
            if (feedPost.getCurrentUser().getThumb_image() != null) {
                Picasso.get()
                        .load(feedPost.getCurrentUser().getThumb_image())
                        .into(dp_iv);
            }
        }

        // Both branches give the decimal count: 0 shows "0", 12 shows "12".
        if (feedPost.getNo_of_feed_likes() == 0) {
            no_of_likes_tv.setText("0");
        } else {
            no_of_likes_tv.setText("" + feedPost.getNo_of_feed_likes());
        }

        if (feedPost.getNo_of_feed_likes() == 0) {
            no_of_likes_tv.setText("0");
        } else {
            no_of_likes_tv.setText("" + feedPost.getNo_of_feed_likes());
        }

        if (feedPost.getNo_of_feed_comments() == 0) {
            no_of_comments_tv.setText("0");
        } else {
            no_of_comments_tv.setText("" + feedPost.getNo_of_feed_comments());
        }

        // Runs on every post snapshot, reading from the server only and skipping the cache.
        // Offline the task fails, so the icon and like handler stay as the last snapshot left
        // them, or unset on the first.
        db.collection("Main_Feed").document(feedPost.getFeed_id())
                .collection("feedLikes").document(mCurrentUserId).get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        Boolean liked = false;

                        if (task.isSuccessful() && task.getResult() != null) {
                            if (task.getResult().exists()) {
                                like_iv.setImageResource(R.drawable.like_red);
                                liked = true;
                                Log.d("rtyu", "" + task.getResult());
                                Log.d("rtyu", "0");
                            } else {

                                like_iv.setImageResource(R.drawable.like_outline);
                                liked = false;
                                Log.d("rtyu", "1");

                            }

                            // A one-element array lets the anonymous listener change the flag,
                            // since Java lets it capture only effectively final locals; the flag
                            // and icon flip at once without waiting for the writes.
                            final Boolean[] finalLiked = {liked};
                            like_iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (finalLiked[0] == false) {

                                        // The like document's id is the user id, so a user has at
                                        // most one like and setting it again overwrites it; the
                                        // counter rises by one through a merge.
                                        FeedLike feedLike = new FeedLike(currentUser, Timestamp.now());
                                        db.collection("Main_Feed").document(feedPost.getFeed_id()).collection("feedLikes")
                                                .document(mCurrentUserId)
                                                .set(feedLike);
                                        Log.d("rtyu", "2");
                                        Map<String, Object> updateLikeMap = new HashMap<>();
                                        updateLikeMap.put("no_of_feed_likes", FieldValue.increment(1));
                                        db.collection("Main_Feed").document(feedPost.getFeed_id()).set(updateLikeMap, SetOptions.merge());
                                        like_iv.setImageResource(R.drawable.like_red);
                                        finalLiked[0] = true;

                                    } else {
                                        // Unliking deletes this user's like document and lowers
                                        // the counter by one through a merge.
                                        db.collection("Main_Feed").document(feedPost.getFeed_id()).collection("feedLikes")
                                                .document(mCurrentUserId)
                                                .delete();
                                        Map<String, Object> updateLikeMap = new HashMap<>();
                                        updateLikeMap.put("no_of_feed_likes", FieldValue.increment(-1));
                                        db.collection("Main_Feed").document(feedPost.getFeed_id()).set(updateLikeMap, SetOptions.merge());
                                        Log.d("rtyu", "3");
                                        like_iv.setImageResource(R.drawable.like_outline);
                                        finalLiked[0] = false;
                                    }
                                }
                            });

                        }
                    }
                });

    }


}
