/*
 * Shows a list of feed posts as image, video or text cards and wires each card to the post screen,
 * the poster's profile and a like toggle. The constructor starts an asynchronous read of the
 * signed-in user's document into currentUser. Later like clicks copy that object into the stored
 * like record, and it stays null until the read completes. getItemViewType picks the layout and
 * onCreateViewHolder inflates it. bind then fills every layout through one holder class and, for
 * each bind, asks the server whether the user has liked the post before it enables the like
 * button.
 */
package xyz.talrolor.zingo.zingoapp.FeedFeature;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivity;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

    /**
     * Held by reference, not copied. Item count, view types and bound posts all read this list at
     * call time, so a caller that edits it has to notify the adapter itself.
     */
    private List<FeedPost> feedPosts;
    FirebaseFirestore db;
    /**
     * Signed-in user id, read once when the adapter is built. It names this user's document in
     * each post's feedLikes subcollection.
     */
    String mCurrentUserId;
    /**
     * Filled only by getCurrentUser's callback. It stays null if the read fails or the Users
     * document does not exist.
     */
    User currentUser;

    // Constructor
    public FeedAdapter(List<FeedPost> feedPosts) {
        this.feedPosts = feedPosts;
        db = FirebaseFirestore.getInstance();
        mCurrentUserId = FirebaseAuth.getInstance().getUid();
        // Must run after db and mCurrentUserId are assigned, because the query uses both.
        getCurrentUser();
    }

    /**
     * The payload list is ignored: super forwards to the two-argument onBindViewHolder, so every
     * partial update is a full rebind.
     */
    @Override
    public void onBindViewHolder(@NonNull FeedViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The codes come from getItemViewType: 1 image, 2 video, 3 text. Any other code also gets
        // the text layout.
        switch(viewType) {
            case 1:
                // Card Image
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_image, parent, false);
                return new FeedViewHolder(view);

            case 2:
                // Card Video
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_video, parent, false);
                return new FeedViewHolder(view);

            case 3:
                // Card quote
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_text, parent, false);
                return new FeedViewHolder(view);

            default:
                // Card quote
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_text, parent, false);
                return new FeedViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FeedViewHolder holder, int position) {
        holder.bind(feedPosts.get(position));
    }

    @Override
    public int getItemCount() {
        return feedPosts.size();
    }

    /**
     * The post type is compared with FeedPost's static type strings when this is called. For
     * example, "video" gives 2, while null or an unknown string such as "poll" gives 3.
     */
    @Override
    public int getItemViewType(int position) {
        FeedPost feedPost = feedPosts.get(position);
        if (feedPost.getType() != null) {
            if (feedPost.getType().equals(FeedPost.IMAGE_TYPE)) {
                return 1;
            }
            else if (feedPost.getType().equals(FeedPost.VIDEO_TYPE)) {
                return 2;
            }
            else if (feedPost.getType().equals(FeedPost.TEXT_TYPE)) {
                return 3;
            }
        }
        return 3;
    }

    /**
     * A single read of Users/{mCurrentUserId} with no retry. A failed task or a missing document
     * leaves currentUser unchanged.
     */
    private void getCurrentUser () {
        db.collection("Users").document(mCurrentUserId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        currentUser = task.getResult().toObject(User.class);
                    }
                }
            }
        });
    }

    /**
     * Caches the views of one card and remembers the post it was last bound to. The like callback
     * uses that post to tell whether its answer is still wanted.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder {

        CircleImageView dp_iv;
        ImageView image_iv, like_iv, comment_iv, play_iv;
        TextView caption_tv, no_of_likes_tv, no_of_comments_tv, name_tv;
        FeedPost feedPost;
        VideoView videoView;

        public FeedViewHolder(View view) {
            super(view);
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
        }

        public void bind(FeedPost feedPost) {
            // Stored first, so a server answer for an earlier bind of this holder sees a different
            // post and returns.
            this.feedPost = feedPost;

            // Every branch sets a name and an avatar, so a recycled card never keeps the previous
            // author's values. With no user, the name is blank and the default avatar shows.
            if (feedPost.getCurrentUser() != null) {
                if (feedPost.getCurrentUser().getName() != null) {
                    name_tv.setText(feedPost.getCurrentUser().getName());
                }
                else {
                    name_tv.setText("");
                }
                if (feedPost.getCurrentUser().getThumb_image() != null) {
                    Picasso.get().load(feedPost.getCurrentUser().getThumb_image()).into(dp_iv);
                }
                else {
                    dp_iv.setImageResource(R.drawable.avatar);
                }
            }
            else {
                name_tv.setText("");
                dp_iv.setImageResource(R.drawable.avatar);
            }

            // As in getItemViewType, a post with a null type is bound as a text post.
            if (FeedPost.IMAGE_TYPE.equals(feedPost.getType())) {
                // Image and video posts hide the caption view when the caption is null and show it
                // again otherwise. That resets the visibility a recycled card may carry.
                Picasso.get().load(feedPost.getImage_url()).into(image_iv);
                if (feedPost.getCaption() != null) {
                    caption_tv.setVisibility(View.VISIBLE);
                    caption_tv.setText(feedPost.getCaption());
                }
                else {
                    caption_tv.setVisibility(View.GONE);
                }
            }

            if (FeedPost.VIDEO_TYPE.equals(feedPost.getType())) {
                // We Load the Default thumbnail for the video
                Glide.with(itemView.getContext())
                        .load(feedPost.getVideo_url())
                        .placeholder(R.drawable.video_camera)
                        .into(image_iv);

                if (feedPost.getCaption() != null) {
                    caption_tv.setVisibility(View.VISIBLE);
                    caption_tv.setText(feedPost.getCaption());
                }
                else {
                    caption_tv.setVisibility(View.GONE);
                }
            }

            // Counts are longs shown as decimal text; for example, 12 likes gives "12" and a
            // missing count field gives "0".
            if (feedPost.getNo_of_feed_likes() == 0) {
                no_of_likes_tv.setText("0");
            }
            else {
                no_of_likes_tv.setText(feedPost.getNo_of_feed_likes() + "");
            }

            if (feedPost.getNo_of_feed_likes() == 0) {
                no_of_likes_tv.setText("0");
            }
            else {
                no_of_likes_tv.setText(feedPost.getNo_of_feed_likes() + "");
            }

            if (feedPost.getNo_of_feed_comments() == 0) {
                no_of_comments_tv.setText("0");
            }
            else {
                no_of_comments_tv.setText(feedPost.getNo_of_feed_comments() + "");
            }

            // Text and null-type posts put the caption straight into the view. A null caption
            // gives an empty TextView.
            if (feedPost.getType() == null || feedPost.getType().equals(FeedPost.TEXT_TYPE)) {

                caption_tv.setText(feedPost.getCaption());
            }

            // The full card and the comment icon both open the post
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent postIntent = new Intent(v.getContext(), FeedPostActivity.class);
                    postIntent.putExtra("feed_id", feedPost.getFeed_id());
                    v.getContext().startActivity(postIntent);
                }
            });

            comment_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent postIntent = new Intent(v.getContext(), FeedPostActivity.class);
                    postIntent.putExtra("feed_id", feedPost.getFeed_id());
                    v.getContext().startActivity(postIntent);
                }
            });

            // Without a poster id no profile listener is set in this bind.
            if (feedPost.getCurrentUser() != null) {
                if (feedPost.getCurrentUser().getId() != null) {
                    // When user clicks on the poster's picture:
                    // if the post is his own we show him his profile,
                    // otherwise we show him the other user's profile
                    dp_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!FirebaseAuth.getInstance().getUid().equals(feedPost.getCurrentUser().getId())) {
                                Intent profileIntent = new Intent(v.getContext(), ProfileOthersActivity.class);
                                profileIntent.putExtra("other_user_id", feedPost.getCurrentUser().getId());
                                v.getContext().startActivity(profileIntent);
                            }

                            else {
                                Intent profileIntent = new Intent(v.getContext(), ProfileActivity.class);
                                v.getContext().startActivity(profileIntent);
                            }

                        }
                    });
                }
            }



            // The like document is keyed by the signed-in user id, so each user has at most one
            // like per post. Source.SERVER skips the local cache. Offline the task fails, and
            // neither the like icon nor its click handler is set in this bind: until the answer
            // comes the like click does nothing, and an answer that comes after the holder was
            // bound to another post is dropped.
            like_iv.setOnClickListener(null);
            db.collection("Main_Feed").document(feedPost.getFeed_id()).collection("feedLikes")
                    .document(mCurrentUserId).get(Source.SERVER).
                    addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (FeedViewHolder.this.feedPost != feedPost) { return; }
                            // A document with data means this user's like record exists for the
                            // post, so the post counts as liked.
                            Boolean liked = false; // Checks whether the current user is there in the like list
                            if (task.isSuccessful()) {
                                if (task.getResult() != null) {
                                    if (task.getResult().getData() != null) {
                                        like_iv.setImageResource(R.drawable.like_red);
                                        liked = true;
                                        Log.d("tyuip", task.getResult() + "");
                                    }
                                    else {
                                        liked = false;
                                        like_iv.setImageResource(R.drawable.like_outline);
                                    }

                                    // Array so the click listener can update the liked state
                                    Boolean[] finalLiked = new Boolean[1];
                                    finalLiked[0] = liked;

                                    like_iv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Liking makes two separate writes that nothing waits
                                            // for: the like record with the cached user and the
                                            // current time, then a +1 on the post's counter. The
                                            // icon and the flag flip at once. The likes count text
                                            // is not changed by the click.
                                            if (!finalLiked[0]) {
                                                FeedLike feedLike = new FeedLike(currentUser, Timestamp.now());
                                                // Feed Likes
                                                db.collection("Main_Feed").document(feedPost.getFeed_id())
                                                        .collection("feedLikes").document(mCurrentUserId)
                                                        .set(feedLike);

                                                // No of Likes in Feed Post
                                                Map<String, Object> updateLikeMap = new HashMap<>();
                                                // FieldValue.increment is applied on the server, so
                                                // likes made at the same time by several users add
                                                // up. For example, a stored 4 with two likes becomes
                                                // 6. The merge keeps the post's other fields and
                                                // creates the field if it is missing.
                                                updateLikeMap.put("no_of_feed_likes", FieldValue.increment(1L));
                                                db.collection("Main_Feed").document(feedPost.getFeed_id())
                                                        .set(updateLikeMap, SetOptions.merge());
                                                like_iv.setImageResource(R.drawable.like_red);
                                                finalLiked[0] = true;
                                            }

                                            else {
                                                // Unliking mirrors the like path: it deletes the
                                                // user's like record, applies a -1 to the counter,
                                                // and resets the icon and the flag.
                                                db.collection("Main_Feed").document(feedPost.getFeed_id())
                                                        .collection("feedLikes").document(mCurrentUserId).delete();

                                                Map<String, Object> updateLikeMap = new HashMap<>();
                                                updateLikeMap.put("no_of_feed_likes", FieldValue.increment(-1L));
                                                db.collection("Main_Feed").document(feedPost.getFeed_id())
                                                        .set(updateLikeMap, SetOptions.merge());
                                                like_iv.setImageResource(R.drawable.like_outline);
                                                finalLiked[0] = false;
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });

        }
    }
}
