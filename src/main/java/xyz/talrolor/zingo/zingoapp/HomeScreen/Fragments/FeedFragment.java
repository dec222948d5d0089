/*
 * Shows a live feed of the 50 newest posts in the Firestore "Main_Feed" collection, with a native
 * ad above it and a post button that only users with content creation turned on can see.
 * onCreateView sets everything up. It reads the signed-in user's id, starts two separate reads of
 * that user's "Users" document, requests the ad, and builds a FirestoreRecyclerAdapter that starts
 * listening in onStart and stops in onStop. Each bound row fills in the author, media, caption and
 * counts from its FeedPost. It then asks the server whether the current user already likes the
 * post, and only after that does it arm the like toggle, which writes or deletes a like document
 * and moves the post's like counter by one.
 */
package xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedLike;
import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedPost;
import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedPostActivity;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivity;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.UploadFeature.UploadActivity;

/**
 * The like handlers inside the adapter read the fields mCurrentUserId, currentUser and db. The two
 * ids must be set in onCreateView before any row is bound.
 */
public class FeedFragment extends Fragment {

    /**
     * Used as the log tag by the native ad listener.
     */
    private static String TAG = "HomeFragment";
    RecyclerView feedRecyclerView;
    List<FeedPost> feedList;
    FirebaseFirestore db;
    String mCurrentUserId;
    /**
     * Filled in later by getCurrentUser. It stays null until that read succeeds and the document
     * exists, so a like made before then builds its FeedLike with a null user.
     */
    User currentUser;
    /**
     * Built in getFeed during onCreateView. onStart calls startListening on it without a null
     * check, because onCreateView runs before onStart.
     */
    private FirestoreRecyclerAdapter<FeedPost, FeedViewHolder> adapter;
    ImageView post_iv;
    public static int POST_REWARD_GEMS = 5;
    Boolean my_boolean=true;

    String model_feed_id;
    /**
     * Kept as a field so onAdLoaded can compare the Ad it receives with the request currently in
     * use.
     */
    private NativeAd nativeAd;
    CardView adView;
    NativeAdLayout nativeAdLayout;
    LinearLayout adChoicesContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        db = FirebaseFirestore.getInstance();
        // A user must be signed in here. If getCurrentUser returns null, the call to getUid
        // throws.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Both SDK flags are set before loadNativeAd sends its request.
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);

        post_iv = view.findViewById(R.id.post_iv);
        nativeAdLayout=view.findViewById(R.id.native_ad_container);

        // getCurrentUser and setPostBtn each read the same user document. Their results arrive on
        // their own, after onCreateView has returned.
        getCurrentUser();

        setPostBtn();


        loadNativeAd();

        post_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UploadActivity.class);
                startActivity(intent);
            }
        });

        // The view must be found before setUpFeedRecyclerView, which sets both the layout manager
        // and the adapter on it.
        feedRecyclerView = view.findViewById(R.id.feed_recycler_view);
        setUpFeedRecyclerView();


        return  view;
    }

    /**
     * Makes a NativeAd for the placement, attaches a listener, then sends the request. The screen
     * changes only when onAdLoaded calls inflateAd; the other callbacks just log.
     */
    private void loadNativeAd()
    {


        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(getActivity(), "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e(TAG, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only display the ad this listener was set for
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                // The field is passed instead of the callback's Ad. The check above has already
                // shown that the two are the same object.
                inflateAd(nativeAd);
                Log.d(TAG, "Native ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(TAG, "Native ad impression logged!");
            }
        });
        // This runs before loadAd is called, so it does not mean an ad has arrived. onAdLoaded
        // reports that.
        Log.d("Nadaan Parindey","Native ad Loaded");

        // Request an ad
        nativeAd.loadAd();

    }
    /**
     * Inflates the native_ad_fb card, adds it to nativeAdLayout, and fills its views from the ad's
     * metadata. The card is appended with addView, so each call adds one more card to the
     * container.
     */
    private void inflateAd(NativeAd nativeAd) {
        // Unregister previously registered views
        nativeAd.unregisterView();


        LayoutInflater inflater = LayoutInflater.from(getActivity());
        adView = (CardView) inflater.inflate(R.layout.native_ad_fb, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdChoices icon
        adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The AdChoices view is tied to nativeAdLayout. Its container is emptied first, so it
        // holds only this one view, at index 0.
        AdOptionsView adChoicesView = new AdOptionsView(getActivity(), nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE, so the card keeps its layout whether or not the ad has a
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button respond to clicks. The media and icon views
        // are handed over as separate arguments below.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }


    /**
     * Caches the signed-in user's profile for the like handler. currentUser is changed only when
     * the read succeeds and the document exists; a failure or a missing document leaves the old
     * value, which is null at first.
     */
    private void getCurrentUser() {
        db.collection("Users")
                .document(mCurrentUserId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull final Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                currentUser = task.getResult().toObject(User.class);
                            }
                        }
                    }
                });

    }

    /**
     * Shows or hides the upload button from the user's content_creation_enabled flag. If the read
     * fails or the document is missing, post_iv keeps whatever visibility the layout gave it.
     */
    private void setPostBtn() {
        db.collection("Users")
                .document(mCurrentUserId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull final Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult().exists()) {
                            User user = task.getResult().toObject(User.class);

                            // The null check comes before the Boolean is unboxed, so a missing
                            // flag counts as off. For example, null and false both give INVISIBLE;
                            // only true gives VISIBLE.
                            if (user.getContent_creation_enabled() != null && user.getContent_creation_enabled()) {
                                post_iv.setVisibility(View.VISIBLE);
                            } else {
                                post_iv.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
    }


    private void setUpFeedRecyclerView() {

        feedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        getFeed();

    }

    private void getFeed() {

        // Newest first, capped at 50. While the adapter listens, a new post at the top pushes the
        // oldest of the 50 out of the list.
        Query query = db.collection("Main_Feed").orderBy("time_posted", Query.Direction.DESCENDING).limit(50);

        FirestoreRecyclerOptions<FeedPost> options = new FirestoreRecyclerOptions.Builder<FeedPost>()
                .setQuery(query, FeedPost.class)
                .build();

        adapter = new FirestoreRecyclerAdapter<FeedPost, FeedViewHolder>(options) {
            @Override
            public int getItemViewType(int position) {
                // Image and video posts both return view type 1. Text posts, null types and any
                // other value fall through to 3. For example, a VIDEO_TYPE post returns 1, so
                // onCreateViewHolder gives it the item_feed_post_image layout.
                FeedPost feedPost = options.getSnapshots().get(position);
                if (feedPost.getType() != null) {
                    if (feedPost.getType().equals(FeedPost.IMAGE_TYPE)) {
                        return 1;
                    } else if (feedPost.getType().equals(FeedPost.VIDEO_TYPE)) {
                        return 1;
                    } else if (feedPost.getType().equals(FeedPost.TEXT_TYPE)) {
                    }

                }
                return 3;
            }

            @Override
            public void onDataChanged() {
                // Only calls the base class; nothing else happens when a snapshot batch has been
                // applied.
                super.onDataChanged();
            }

            @Override
            public void onBindViewHolder(@NonNull FeedViewHolder holder, int position, @NonNull final FeedPost model) {


                // Author fields are optional. A missing name or picture is cleared, so a recycled
                // row shows nothing of the author before.
                if (model.getCurrentUser() != null) {
                    if (model.getCurrentUser().getName() != null)
                        holder.name_tv.setText(model.getCurrentUser().getName());
                    else holder.name_tv.setText("");
                    if (model.getCurrentUser().getThumb_image() != null)
                        Picasso.get().load(model.getCurrentUser().getThumb_image()).into(holder.dp_iv);
                    else holder.dp_iv.setImageResource(R.drawable.avatar);

                } else {
                    holder.name_tv.setText("");
                    holder.dp_iv.setImageResource(R.drawable.avatar);
                }


                // Visibility is reset on every bind because the image and video branches below may
                // set GONE on a row that is later reused.
                holder.caption_tv.setVisibility(View.VISIBLE);
                // As in getItemViewType, a post with a null type is bound as a text post.
                if (FeedPost.IMAGE_TYPE.equals(model.getType())) {
                    // Picasso loads image_url into the shared image view. A null caption hides the
                    // caption view.
                    Picasso.get().load(model.getImage_url()).into(holder.image_iv);
                    if (model.getCaption()!= null)
                        holder.caption_tv.setText(model.getCaption());
                    else {
                        holder.caption_tv.setVisibility(View.GONE    );
                    }
                    holder.play_iv.setVisibility(View.INVISIBLE);
                }

                if (FeedPost.VIDEO_TYPE.equals(model.getType())) {
                    // Glide, not Picasso, loads the video_url into the same image view. The play
                    // icon below marks the row as a video.
                    Glide.with(getContext()).load(model.getVideo_url()).into(holder.image_iv);
                    if (model.getCaption()!= null)
                        holder.caption_tv.setText(model.getCaption());
                    else {
                        holder.caption_tv.setVisibility(View.GONE);
                    }
                    holder.play_iv.setVisibility(View.VISIBLE);
                    // A rewarded video gets the overlay foreground and the reward banner. Any
                    // other video clears both, so a reused row does not keep them.
                    if (model.getRewarded() != null && model.getRewarded()) {
                        holder.frameLayout.setForeground(getContext().getDrawable(R.drawable.image_overlay));
                        holder.reward_banner_cl.setVisibility(View.VISIBLE);
                    } else {
                        holder.frameLayout.setForeground(null);
                        holder.reward_banner_cl.setVisibility(View.INVISIBLE);
                    }
                }

                // Videos set the foreground and reward banner in the branch above; images clear
                // them, since the row may have shown a rewarded video before.
                if (FeedPost.VIDEO_TYPE.equals(model.getType()) || FeedPost.IMAGE_TYPE.equals(model.getType())) {
                    if (FeedPost.IMAGE_TYPE.equals(model.getType())) {
                        holder.frameLayout.setForeground(null);
                        holder.reward_banner_cl.setVisibility(View.INVISIBLE);
                    }

                    // Tapping anywhere on the row opens FeedPostActivity, with the post's feed_id
                    // as the "feed_id" extra.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(view.getContext(), FeedPostActivity.class);
                            intent.putExtra("feed_id", model.getFeed_id());

                            view.getContext().startActivity(intent);

                        }
                    });

                }
                // Text posts and posts with no type get the same open-post click as images and
                // videos.
                if (model.getType() == null || model.getType().equals(FeedPost.TEXT_TYPE)) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), FeedPostActivity.class);
                            intent.putExtra("feed_id", model.getFeed_id());
                            view.getContext().startActivity(intent);

                        }
                    });

                }

                // The count is turned into text by string concatenation. For example, 12 likes
                // shows "12", and zero takes the first branch, which shows "0".
                if (model.getNo_of_feed_likes() ==0) {
                    holder.no_of_likes_tv.setText("0");
                } else {
                    holder.no_of_likes_tv.setText(""+model.getNo_of_feed_likes());
                }

                if (model.getNo_of_feed_likes() ==0) {
                    holder.no_of_likes_tv.setText("0");
                } else {
                    holder.no_of_likes_tv.setText(""+model.getNo_of_feed_likes());
                }

                // The comment count follows the same rule as the like count.
                if (model.getNo_of_feed_comments() ==0) {
                    holder.no_of_comments_tv.setText("0");
                } else {
                    holder.no_of_comments_tv.setText(""+model.getNo_of_feed_comments());
                }

                // Text posts put the caption straight into the view, with no null branch like the
                // image and video ones have.
                if (model.getType() == null || model.getType().equals(FeedPost.TEXT_TYPE)) {
                    holder.caption_tv.setText(model.getCaption());
                }

                // The avatar click is set only when the post has an author id. At click time it
                // compares that id with the signed-in uid: a match opens ProfileActivity, and
                // anyone else opens ProfileOthersActivity with "other_user_id".
                if (model.getCurrentUser() != null && model.getCurrentUser().getId() != null)
                    holder.dp_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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

                // Each bind checks the server for a feedLikes document keyed by the current user
                // id, which allows one like document per user per post. Source.SERVER skips the
                // local cache, so the read fails when offline. Only success is handled; until then
                // (and on failure) the row's like click does nothing, and an answer that comes
                // after the row was bound to another post is dropped.
                holder.feedPost = model;
                holder.like_iv.setOnClickListener(null);
                db.collection("Main_Feed")
                        .document(model.getFeed_id())
                        .collection("feedLikes")
                        .document(mCurrentUserId)
                        .get(Source.SERVER)
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot doc) {
                                if (holder.feedPost != model) { return; }

                                Boolean isLiked = false;

                                if (doc.exists()) {
                                    holder.like_iv.setImageResource(R.drawable.like_red);
                                    isLiked = true;
                                    Log.d("basics", "" + doc);
                                    Log.d("basics", "1");
                                } else {
                                    holder.like_iv.setImageResource(R.drawable.like_outline);
                                    isLiked = false;
                                    Log.d("basics", "2");
                                }

                                // Captured locals must be effectively final, so the liked state
                                // sits in a one-element array. That lets the click listener flip
                                // it on each tap.
                                Boolean[] finalLiked = {isLiked};


                                holder.like_iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        if (!finalLiked[0]) {

                                            // A like makes two separate writes: a FeedLike
                                            // document keyed by the current user id, then an
                                            // increment of the post's counter. Neither write is
                                            // awaited, and they are not grouped into one
                                            // transaction.
                                            FeedLike feedLike = new FeedLike(currentUser, Timestamp.now());
                                            db.collection("Main_Feed")
                                                    .document(model.getFeed_id())
                                                    .collection("feedLikes")
                                                    .document(mCurrentUserId)
                                                    .set(feedLike);


                                            Map<String, Object> updateLikeMap = new HashMap<>();
                                            // FieldValue.increment is applied on the server, so
                                            // likes that happen at the same time add up. For
                                            // example, a count of 4 with two users liking at once
                                            // ends at 6, not 5.
                                            updateLikeMap.put("no_of_feed_likes", FieldValue.increment(1));
                                            Log.d("basics", "incremented Called");

                                            db.collection("Main_Feed")
                                                    .document(model.getFeed_id())
                                                    .update(updateLikeMap);

                                            // The icon and the local state change right away,
                                            // before either write completes. The next tap takes
                                            // the other branch.
                                            holder.like_iv.setImageResource(R.drawable.like_red);
                                            finalLiked[0] = true;
                                            Log.d("basics", "3");

                                        } else {
                                            // An unlike deletes the current user's like document
                                            // and lowers the counter by one through a separate
                                            // update.
                                            db.collection("Main_Feed")
                                                    .document(model.getFeed_id())
                                                    .collection("feedLikes")
                                                    .document(mCurrentUserId)
                                                    .delete();

                                            Map<String, Object> updateLikeMap = new HashMap<>();
                                            updateLikeMap.put("no_of_feed_likes", FieldValue.increment(-1));

                                            db.collection("Main_Feed")
                                                    .document(model.getFeed_id())
                                                    .update(updateLikeMap);


                                            holder.like_iv.setImageResource(R.drawable.like_outline);
                                            finalLiked[0] = false;
                                            Log.d("basics", "4");

                                        }

                                    }
                                });


                            }
                        });

            }


            @NonNull
            @Override
            public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {

                // Type 1 gets the image layout, 2 the video layout, and 3 or any other value the
                // text layout. Every layout is wrapped in the same FeedViewHolder.
                if (viewType == 1) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_image, parent, false);
                    return new FeedViewHolder(view);
                } else if (viewType == 2) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_video, parent, false);
                    return new FeedViewHolder(view);

                } else if (viewType == 3) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_text, parent, false);
                    return new FeedViewHolder(view);
                } else {

                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_post_text, parent, false);
                    return new FeedViewHolder(view);

                }

            }


            @Override
            public void onError(FirebaseFirestoreException e) {
                // Errors from the live query are only logged.
                Log.e("error", e.getMessage());
            }

        };


        feedRecyclerView.setAdapter(adapter);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the adapter's snapshot listener, which feeds rows and live updates. onStop stops
        // it, so this pair brackets the time the fragment is started.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Guards against onStop running when no adapter has been built.
        if (adapter != null) {
            adapter.stopListening();
        }


    }

    /**
     * One holder type serves all three item layouts. Each view is looked up once by id, and a view
     * that a layout lacks comes back from findViewById as null.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {

        private View view;
        CircleImageView dp_iv;
        TextView name_tv;
        ImageView like_iv;
        ImageView image_iv;
        TextView no_of_likes_tv;
        TextView no_of_comments_tv;
        TextView caption_tv;
        ImageView comment_iv;
        ImageView play_iv;
        VideoView videoView;
        ConstraintLayout reward_banner_cl;
        FrameLayout frameLayout;

        /**
         * The post this row was last bound to. The async like check compares against it to tell
         * whether its answer still belongs to this row.
         */
        FeedPost feedPost;

        FeedViewHolder(View itemView){
            super(itemView);

            this.view = itemView;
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
}
