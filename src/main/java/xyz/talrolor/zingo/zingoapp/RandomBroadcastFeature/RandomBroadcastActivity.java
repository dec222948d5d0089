/*
 * Plays one broadcast video full screen, picking it from a numbered sequence in Firestore through
 * a per-user counter that advances on each entry. A transition screen with a random animation
 * covers the view until the first video frame renders. That first frame then reveals the call
 * button and starts a self-rescheduling emoji generator on mHandler. When the video ends, the
 * activity releases the player and finishes. The player is created in onStart on API 24+ (onResume
 * below that) and released in onStop or onPause to match, and getValuesFromDBAndInitializePlayer
 * recreates it after a release.
 */
package xyz.talrolor.zingo.zingoapp.RandomBroadcastFeature;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import xyz.talrolor.zingo.zingoapp.EmojiReactionFeature.EmojiReactionView;
import xyz.talrolor.zingo.zingoapp.HomeScreen.MainActivity;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

public class RandomBroadcastActivity extends OnlineOfflineActivity {

    private PlayerView playerView;

    /**
     * Created in onCreate, released and set to null in releasePlayer, and recreated in
     * getValuesFromDBAndInitializePlayer. A null value therefore means the player was released.
     */
    private SimpleExoPlayer player;

    private int currentWindow = 0;

    private long playbackPosition = 0;

    /**
     * Covers the video while it loads. It stays up, showing a message, when the user has no
     * entries left.
     */
    ConstraintLayout transitionLayout;

    LottieAnimationView lottieAnimationView;

    TextView transition_tv;

    /**
     * Containers that are made visible only when the loaded video item carries the matching id.
     */
    ConstraintLayout insta_id,tiktok_id;

    TextView insta_tv,tiktok_tv,video_call_tv;

    /**
     * Created in onCreate. The emoji runnable reads it only when it runs, and it runs only after
     * the first video frame, which is later than onCreate.
     */
    Handler mHandler;

    /**
     * Reposts itself from a finally block, so the chain keeps going even if showEmoji throws.
     * onDestroy removes the pending post.
     */
    Runnable mEmojiGenerator ;

    EmojiReactionView emojiReactionView; //rising emojis

    /**
     * heightAndWidthSet limits the emoji view setup to one layout pass. addedToAnalytics limits
     * analytics to one event per activity instance, even though the video load repeats on every
     * start.
     */
    Boolean heightAndWidthSet = false, addedToAnalytics=false;

    /**
     * Upper bound for nextInt, so emoji numbers run from 0 to 2.
     */
    public static int TOTAL_NO_OF_EMOJIS = 3;

    /**
     * Gap is MINIMUM_TIME_GAP plus nextInt(VARIABLE_TIME_GAP). For example, 5000 + 0..2999 gives
     * 5000 to 7999 ms between emojis.
     */
    public static int MINIMUM_TIME_GAP=5000, VARIABLE_TIME_GAP=3000; //Total=5s to 8s

    FirebaseFirestore db;

    /**
     * Used as the document id in both the Users and Random_Broadcast_User collections.
     */
    String mCurrentUserId;

    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * The runnable is built here because mHandler does not exist yet. It only needs mHandler when
     * it actually runs.
     */
    public RandomBroadcastActivity()
    {
     mEmojiGenerator = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    showEmoji(new Random().nextInt(TOTAL_NO_OF_EMOJIS));
                } finally {
                    mHandler.postDelayed(mEmojiGenerator, MINIMUM_TIME_GAP+new Random().nextInt(VARIABLE_TIME_GAP)); //Random gap between 5s-8s of emojis

                }
            }
        };
    }

    /**
     * initUI must run before the player is attached, because it assigns playerView. The secure
     * flag is set before the content view is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dontAllowScreenShot();
        setContentView(R.layout.activity_random_broadcast);
        db = FirebaseFirestore.getInstance();
        mCurrentUserId = FirebaseAuth.getInstance().getUid();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initUI();
        Toast.makeText(getApplicationContext(),"Entering for 3 minutes",Toast.LENGTH_LONG).show();


        // Creating the player here lets onStart on API 24+ load the video into it without making a
        // second one.
        player = ExoPlayerFactory.newSimpleInstance(this);
        playerView.setPlayer(player);

        showTransitionScreen();

        setVideoCallBtn();

        mHandler = new Handler();

    }

    /**
     * FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
     */
    private void dontAllowScreenShot() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }


    /**
     * The button becomes visible only in hideTransitionScreen, after the first frame has rendered.
     */
    private void setVideoCallBtn() {
        Log.d("Hellop","Button Clicked -1");
        video_call_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showDialogPurchaseGemsToCallFromBroadcastActivity();
                Log.d("Hellop","Button Clicked 0");
            }
        });

    }


    /**
     * Reads the call price from local preferences and the balance from the server. With too few
     * gems, it offers the purchase screen. Otherwise it sends the user to MainActivity to place
     * the call. If the read fails or the snapshot is null, nothing happens.
     */
    public void showDialogPurchaseGemsToCallFromBroadcastActivity()
    {


        Log.d("Hellop","Button Clicked 1");
        // The price comes from the local "gems_static" preferences, while the balance comes from
        // the server below.
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("gems_static",RandomBroadcastActivity.this);
        final Long gems_call = sharedPrefUtil.getLongFromCustomPreference("gems_call");
        DocumentReference documentReference = db.collection("Users").document(mCurrentUserId);
        // Source.SERVER skips the local cache so the balance is current. When offline the read
        // fails and the method returns without doing anything.
        documentReference.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task)
            {
                if (!task.isSuccessful()) { return; }
                DocumentSnapshot ds = task.getResult();
                Log.d("Hellop","Button Clicked 2");
                if(ds!=null)
                {
                    Log.d("Hellop","Button Clicked 3");
                    Long myGems = ds.getLong("gems");
                    // A missing gems field counts as too few. For example, gems 10 against a price
                    // of 20 shows the purchase dialog.
                    if(myGems==null || myGems < gems_call)
                    {
                        Log.d("Hellop","Button Clicked 4");
                        new AlertDialog.Builder(RandomBroadcastActivity.this)
                                .setMessage("It costs \uD83D\uDC8E "+String.valueOf(gems_call)+" to make a private call. \nCalls shorter than 1 minute are rounded to 1 minute.")

                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(getApplicationContext(),"Please buy gems",Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(RandomBroadcastActivity.this, PurchaseGemsActivity.class);
                                        startActivity(intent);
                                    }
                                })

                                // A null listener allows the button to dismiss the dialog and take no further action.
                                .setNegativeButton("Cancel", null)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    }
                    else
                    {
                        Log.d("Hellop","Button Clicked 5");
                        // Opens MainActivity on top of this screen without finishing it.
                        Intent intent = new Intent(RandomBroadcastActivity.this, MainActivity.class); //main
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(),"Please call from here",Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

    }



    /**
     * Waits for a global layout pass so the decor view has real sizes. The listener removes itself
     * and sets heightAndWidthSet, so setup runs at most once.
     */
    private void initEmojis() {
        //////////////////////Emoji reactions init
        emojiReactionView = findViewById(R.id.emojiReactionView);
        emojiReactionView.setVisibility(View.VISIBLE);
        // Converts 50 dp to pixels. For example, at density 2.0 this gives 100 px.
        int panelEmojiSide = (int) (50*getResources().getDisplayMetrics().density);
        emojiReactionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                if(!heightAndWidthSet) {
                    emojiReactionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Layout is ready, perform operations requiring view's heights
                    emojiReactionView.myHeight = getWindow().getDecorView().getHeight();  //Full height of screen
                    emojiReactionView.myWidth = getWindow().getDecorView().getWidth(); //Full screen width
                    // Emojis rise through half the screen height. For example, a 1920 px tall
                    // decor view gives 960 px.
                    emojiReactionView.emojisRisingHeight = getWindow().getDecorView().getHeight()/2; //Height of rising emojis
                    emojiReactionView.init();
                    heightAndWidthSet = true;

                    //Settings of emoji reaction view
                    emojiReactionView.numberOfRisers = 24; //No of emojis
                    emojiReactionView.panelEmojiSide = panelEmojiSide;
                    // Started only after init, because showEmoji depends on the sizes set above.
                    startWithEmojiGenerator();

                }
            }
        });
    }


    /**
     * Runs the runnable directly on the UI thread, so the first emoji appears at once and the
     * later ones are posted with delays.
     */
    private void startWithEmojiGenerator()
    {
        mEmojiGenerator.run();
    }

    //animates the emoji with the given number
    public void showEmoji(int number)
    {
        // The emoji number must be set before emojiRisinginit starts the rise.
        emojiReactionView.setClickedEmojiNumber(number);
        emojiReactionView.emojiRisinginit();
    }


    /**
     * Chains three server reads: the user's counter "no", the total video count, and then the
     * video document whose id is that counter. When the video has a URL, it plays it, shows the
     * social ids, and writes no+1 back. The else branch at the end runs when the user document is
     * missing and also when that read fails. It always plays video "0" and writes no=1.
     */
    private void getValuesFromDBAndInitializePlayer() {

        // The player released at stop is made again here, so a return to the screen plays again.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(this);
            playerView.setPlayer(player);
        }
        db.collection("Random_Broadcast_User").document(mCurrentUserId).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if(task.isSuccessful() && task.getResult().exists())
                {
                    final Long no = task.getResult().getLong("no");

                    DocumentReference documentReference1 = db.collection("Random_Broadcast_Videos_No").document("total_videos");
                    documentReference1.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if(task.isSuccessful() && task.getResult().exists())
                            {
                                Long videos_no = task.getResult().getLong("no");
                                // For example, no=4 with videos_no=5 plays video "4" and stores 5.
                                // On the next entry, 5<5 is false, so the limit message is shown.
                                if(no<videos_no)
                                {
                                    Log.d("putq document path", String.valueOf(no));
                                    db.collection("Random_Broadcast_Videos").document(String.valueOf(no)).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.isSuccessful()) {
                                                if (task.getResult().exists()) {
                                                    RandomBroadcastVideoItem videoItem = task.getResult().toObject(RandomBroadcastVideoItem.class);
                                                    if (videoItem.getVideo_url() != null) {
                                                       // Guarded so that coming back to the screen does not
                                                       // log a second entry.
                                                       if(!addedToAnalytics) {
                                                           Bundle params = new Bundle();
                                                           params.putString("video_number", String.valueOf(no));
                                                           mFirebaseAnalytics.logEvent("RANDOM_BROADCAST_ENTERED", params);
                                                           addedToAnalytics = true;
                                                       }

                                                        initializePlayer(videoItem.getVideo_url());
                                                        // Only this branch shows the Instagram and TikTok
                                                        // ids. The new-user branch plays the video without
                                                        // them.
                                                        setInstagramAndTikTokIdIfPresent(videoItem);

                                                        Map<String, Object> data = new HashMap<>();
                                                        data.put("no", no+1);
                                                        // The merge keeps other fields of the user document.
                                                        // The counter advances as soon as the video is
                                                        // found, not when playback finishes.
                                                        db.collection("Random_Broadcast_User").document(mCurrentUserId).set(data, SetOptions.merge());


                                                    }
                                                }
                                            }

                                        }
                                    });
                                }
                                else
                                {
                                    if(!addedToAnalytics) {
                                        mFirebaseAnalytics.logEvent("RANDOM_BROADCAST_MAX_ENTRIES_PAGE", null);
                                        addedToAnalytics = true;
                                    }
                                    // No video loads in this case, so the transition screen stays
                                    // up and shows this text.
                                    transition_tv.setText("Maximum Entries for Broadcast Reached.\nPlease try later!");
                                }

                            }
                        }
                    });

                }
                else //new user
                {
                    db.collection("Random_Broadcast_Videos").document( "0").get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if(task.isSuccessful())
                            {
                                if(task.getResult().exists())
                                {
                                    RandomBroadcastVideoItem videoItem = task.getResult().toObject(RandomBroadcastVideoItem.class);
                                    if(videoItem.getVideo_url()!=null) {
                                       if(!addedToAnalytics){
                                            Bundle params = new Bundle();
                                            params.putString("video_number", String.valueOf(0));
                                            mFirebaseAnalytics.logEvent("RANDOM_BROADCAST_ENTERED", params);
                                            addedToAnalytics = true;
                                       }
                                        initializePlayer(videoItem.getVideo_url());

                                        Map<String, Object> data = new HashMap<>();
                                        // Stores 1 so the next entry reads video "1".
                                        data.put("no", 1);
                                        db.collection("Random_Broadcast_User").document(mCurrentUserId).set(data, SetOptions.merge());


                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Each id is checked on its own. A null id leaves its container at whatever visibility the
     * layout gives it.
     */
    private void setInstagramAndTikTokIdIfPresent(RandomBroadcastVideoItem videoItem) {
        if(videoItem.getInstagram_id()!=null)
        {
            insta_tv.setText(videoItem.getInstagram_id());
            insta_id.setVisibility(View.VISIBLE);
        }
        if(videoItem.getTiktok_id()!=null)
        {
            tiktok_tv.setText(videoItem.getTiktok_id());
            tiktok_id.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Does nothing when the player has been released. Otherwise it starts from position 0 and
     * prepares the source without resetting position or state. The listeners are added to the
     * current player, which is a new instance after each release.
     */
    public void initializePlayer(String download_url) {



        Uri uri = Uri.parse(download_url);
        MediaSource mediaSource = buildMediaSource(uri);
        if(player!=null) {
            player.setPlayWhenReady(true);
            player.seekTo(0, 0);
            player.prepare(mediaSource, false, false);
            player.addVideoListener(new VideoListener() {
                @Override
                public void onRenderedFirstFrame()
                {
                    // The first rendered frame hides the transition screen, shows the call button
                    // and starts the emojis.
                    hideTransitionScreen();
                }
            });
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    // The video's own length decides how long the user stays, because reaching
                    // STATE_ENDED leaves the activity.
                    if (playbackState == Player.STATE_ENDED) {
                        leaveActivity();
                        Toast.makeText(getApplicationContext(),"Time ended. Please enter again!",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void showTransitionScreen() {
        transitionLayout.setVisibility(View.VISIBLE);
        showAnimations();
    }


    public void showAnimations() {
        // nextInt(3) gives 0, 1 or 2. Each value picks a different animation asset, but all three
        // show the same text.
        Random random = new Random();
        int i = random.nextInt(3);
        switch (i) {
            case 0:
                lottieAnimationView.setAnimation("girl.json");
                transition_tv.setText("Entering VIP Broadcast");
                break;
            case 1:
                lottieAnimationView.setAnimation("lady_guitar.json");
                transition_tv.setText("Entering VIP Broadcast");
                break;
            case 2:
                lottieAnimationView.setAnimation("happy_girl.json");
                transition_tv.setText("Entering VIP Broadcast");
                break;

        }
        lottieAnimationView.playAnimation();
    }


    /**
     * Called from the player's first-frame callback, so the emoji setup starts only once video is
     * showing.
     */
    private void hideTransitionScreen() {

        transitionLayout.setVisibility(View.GONE);
        video_call_tv.setVisibility(View.VISIBLE);
        hideAnimations();
        initEmojis();
    }

    public void hideAnimations() {
        lottieAnimationView.cancelAnimation();
    }

    private void initUI()
    {
        playerView = findViewById(R.id.video_view);

        transitionLayout = findViewById(R.id.transition_layout_for_broadcast);
        lottieAnimationView = findViewById(R.id.lottieAnimationView);
        transition_tv = findViewById(R.id.transition_tv);
        insta_id = findViewById(R.id.insta_id);
        tiktok_id = findViewById(R.id.tiktok_id);
        insta_tv = findViewById(R.id.insta_tv);
        tiktok_tv = findViewById(R.id.tiktok_tv);
        video_call_tv = findViewById(R.id.video_call_tv);

    }



    /**
     * Progressive source for a single media file at the URL. The string passed in is the user
     * agent for the HTTP requests.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, "exoplayer-codelab");
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
    }

    /**
     * From API 24, multi-window means the activity can be visible while paused, so the player
     * lives from start to stop. Below API 24 it lives from resume to pause.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT >= 24) {
          getValuesFromDBAndInitializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // Also reloads whenever the player is null, which covers API 24+ if onStart did not leave
        // a player.
        if ((Util.SDK_INT < 24 || player == null)) {
            getValuesFromDBAndInitializePlayer();
        }
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // Immersive sticky full screen, with status and navigation bars hidden and a stable layout
        // so the video is not resized when the bars appear.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the resume-time load on older APIs.
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the start-time load on API 24+.
        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
    }


    /**
     * Calls the matching lifecycle method directly so the player is released at once. The later
     * system callbacks then find player null, and their release does nothing.
     */
    public void leaveActivity() {
        if ((Util.SDK_INT < 24 )) {
            onPause();
        }
        if(Util.SDK_INT >= 24 ){
            onStop();
        }
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHandler was set in onCreate. Removing the callbacks stops a pending emoji post from
        // running after the activity is destroyed.
        mHandler.removeCallbacks(mEmojiGenerator);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Nulling makes a repeated release a no-op and lets the next load make a new
            // player.
            player = null;
        }
    }

}
