/*
 * Runs random one-to-one video matching. It loads the signed-in user from Firestore and starts the
 * Agora RTC engine once permissions are granted. A female user always adds herself to the
 * "not_matched" queue and waits; other users query that queue, claim a waiting user with a
 * transaction, and write one random channel name into both users' "Channel_Name" documents. A
 * snapshot listener on the user's own "Channel_Name" document then joins the channel, so the
 * searcher and the waiting user both join by the same route. When remote video starts, the call
 * screen, timers and audit record are set up; when the peer leaves, the next button is pressed or
 * the call time runs out, the call is torn down and a new search starts. Fields such as
 * currentUser, currentGender, globalMatchedUser, globalCanMatch and handler are shared by these
 * asynchronous callbacks, and currentUser must be loaded before any matching step runs.
 */
package xyz.talrolor.zingo.zingoapp.RandomVideoChatFeature;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.iwgang.countdownview.CountdownView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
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
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatUser;
import xyz.talrolor.zingo.zingoapp.ChatFeature.Message;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.AuditSummaryService;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.model.RandomMatchAudit;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;
import xyz.talrolor.zingo.zingoapp.Utils.CensoredWords;
import xyz.talrolor.zingo.zingoapp.Utils.CommonFunctionality;
import xyz.talrolor.zingo.zingoapp.Utils.UIDProvider;

/**
 * Holds all state for one matching session. onStop deletes the user's queue documents and finishes
 * the activity, so a session ends whenever the screen is left.
 */
public class SwipeVideoChatActivity extends OnlineOfflineActivity {


    /**
     * Toast text shown by onRemoteUserLeft when the engine reports that the peer went offline.
     */
    private static final String BUDDY_LEFT = "Your Buddy Left!";
    private final static String LOG_TAG = SwipeVideoChatActivity.class.getSimpleName();
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ_ID = 22;

    /**
     * onRequestPermissionsResult reads grantResults at indexes 0, 1 and 2, so the order and count
     * here must match those checks and the ones in agoraAndMoreSteps.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Caps claim attempts in one search. The count rises before each claim, and the check in
     * tryForMaleAccordingToPreference uses "<". So with 2: the first claim runs with 1, and if it
     * fails the search reruns with 1. A second failed claim reruns with 2, which fails the check,
     * and the user joins the queue instead.
     */
    private static int MAX_NO_OF_TIMES_OF_CONCURRENT_DELETE = 2;
    /**
     * Query rounds are counted from 0, so a search runs at most five rounds (0 to 4) before the
     * user is put into the queue.
     */
    private static int MAX_TIMES_OF_RETRY = 5;
    private static int MAX_TIMES_OF_RETRY_FOR_PARTICULAR_GENDER = 3;
    /**
     * Delay between query rounds. Round 0 runs at once and rounds 1 to 4 start 2 s apart. The call
     * with count 5 comes 2 s after round 4, so a male searcher who finds no one waits about 10 s,
     * plus query time, before queuing.
     */
    private static int TIME_IN_MILLISECONDS_BETWEEN_RETRY = 2000;
    /**
     * Length of the countdown during which the next button is hidden. With 6000 ms, a user stays
     * at least six seconds on each new match.
     */
    private static int COUNTDOWN_TIMER = 6000;
    /**
     * Hard cap on each call: 120000 ms is two minutes. When it ends, the call is torn down and a
     * new search starts.
     */
    private static int TIME_LIMIT_FOR_EACH_VIDEO_CALL = 120000;

    /**
     * Match-gender preference read from shared preferences, and it may be null.
     * getModifiedSelectedGlobalGender treats "Male", "Both" and "default" as Male and every other
     * value as Female.
     */
    String selectedGlobalGender;

    /**
     * Filled by getCurrentUser and null until that read completes. It is written whole as the
     * user's queue document and used in the like, friend, chat and audit writes.
     */
    User currentUser;
    /**
     * Set when a candidate is claimed and set again when the matched profile is fetched, so the
     * audit record uses whichever was stored last.
     */
    User globalMatchedUser;
    /**
     * Firebase Auth uid. It is the document id of this user's entries in "not_matched",
     * "Channel_Name", "Users", "In_Call" and other collections.
     */
    String mCurrentUserId;
    SharedPrefUtil genderSharedPrefUtil;
    FirebaseFirestore db;
    String currentGender;
    /**
     * Created in onCreate on the main thread, so posted retries run there. Its queue is cleared on
     * a claim, on exit and in onStop, so a pending retry cannot restart a finished search.
     */
    Handler handler;

    private SurfaceView mRemoteView;
    private SurfaceView mLocalView;
    private FrameLayout mLocalContainer;
    private FrameLayout mRemoteContainer;
    /**
     * Created by initializeAgoraEngine and destroyed and set to null in onStop. Methods that use
     * it check for null first, except onSwitchCameraClicked.
     */
    private RtcEngine mRtcEngine;
    ImageView like_iv;
    ImageView add_friend_iv,magic_wand;
    ImageView accept_friend_iv;
    TextView accept_friend_tv;
    CommonFunctionality commonFunctionality;
    CircleImageView matchedUserImage;
    TextView name_tv, country_tv,transition_tv;
    ConstraintLayout transitionLayout;
    LottieAnimationView lottieAnimationView;
    Button exit_btn;


    ImageView countdownBackgroundView;

    CountdownView mCvCountdownView;
    CountdownView mCvCountdownViewForEnd;
    ImageView nextImageView;

    ImageView report_iv;

    /**
     * Gem amount charged for a paid match. It is read from the "gems_static" preferences and also
     * stored in each audit record.
     */
    Long gemsToBeCut;

    /**
     * Cleared by cutGems once the gems left are below the cost under a paid preference. The next
     * findUserForMatch then exits the screen instead of searching.
     */
    Boolean globalCanMatch = true;
    Boolean step_reached = true;
    Boolean yo_boolean = false;

    /**
     * Receives one audit record each time remote video first appears for a new peer.
     */
    AuditSummaryService auditSummaryService;


    /**
     * Engine callbacks are forwarded to the UI thread with runOnUiThread before they touch views
     * or start a new search.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onRemoteVideoStateChanged(final int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            // The remote view is created only once frames are decoding, so the call screen
            // replaces the search overlay when video actually arrives, not when the channel is
            // joined.
            if (state == Constants.REMOTE_VIDEO_STATE_DECODING) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setupRemoteVideo runs only when UIDProvider reports this uid as
                        // different. setupRemoteVideo also ignores a uid that already has a tagged
                        // view.
                        if (UIDProvider.isDifferentThanStoredUid(uid)) {
                            Log.d("reuters", "previous_uid = " + previous_uid + "  uid = " + uid);
                            setupRemoteVideo(uid);
                        }
                    }
                });
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            Log.d("unigay", "ONJOINCHANNELSUCCESS CALLED  + uid :   " + uid);
        }

        // A peer leaving ends the call and starts the next search through onRemoteUserLeft.
        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserLeft();
                    Log.d("uniga", "onRemoteUserLeft");
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window for the whole
        // session.
        dontAllowScreenShot();
        setContentView(R.layout.activity_swipe_video_chat);
        showToastForWarning();

        db = FirebaseFirestore.getInstance();
        handler = new Handler();
        commonFunctionality = new CommonFunctionality(getApplicationContext());
        mCurrentUserId = FirebaseAuth.getInstance().getUid();
        Log.d("uniga", "Called onCreate");

        // The order matters. Preferences are read and views found before showTransitionScreen uses
        // the views, and before the getCurrentUser callback starts matching, which reads
        // selectedGlobalGender and gemsToBeCut.
        getGenderSelectionFromSharedPreference();
        initAllViews();
        getGemsToBeCut();
        showTransitionScreen();
        // This read is asynchronous. The permission check, engine setup, search and channel
        // listener all start only in its callback.
        getCurrentUser();
        globalCanMatch = true;
        auditSummaryService = new AuditSummaryService();
        // Marks the user as in a call in the "In_Call" document. onStop writes false there again.
        setInCallStatus(true);


    }



    /**
     * Shows the warning once, every time the screen is created.
     */
    private void showToastForWarning() {
        Toast.makeText(getApplicationContext(),"Pornographic behaviour and nudity are NOT allowed under match mode. Otherwise, you will be banned from using the match function",Toast.LENGTH_LONG).show();
    }

    private void dontAllowScreenShot() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Loads the per-match gem cost that cutGems subtracts and the audit record stores.
     */
    private void getGemsToBeCut() {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("gems_static", getApplicationContext());
        Long gemsGotten = sharedPrefUtil.getLongFromCustomPreference("gems_gender");
        gemsToBeCut = gemsGotten;
    }

    /**
     * The exit button asks for confirmation before leaving, as the back key does.
     */
    private void setExitBtn() {
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doWhenUserWantsToExit();
            }
        });
    }

    /**
     * Reads the stored match-gender preference once per screen creation. Later changes in
     * preferences are not seen until the activity is created again.
     */
    private void getGenderSelectionFromSharedPreference() {
        genderSharedPrefUtil = new SharedPrefUtil("gender", getApplicationContext());
        String selectedGender = genderSharedPrefUtil.getStringFromCustomPreference("gender_selected");
        selectedGlobalGender = selectedGender;
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("uniga", "Called onResume");
        // Resets per-visit markers when the activity comes to the foreground.
        this.first_time_boolean = true;
        this.previous_uid = 0;
    }


    /**
     * Tears down the whole session. It drops pending retries, destroys the engine, deletes the
     * queue entry and then the channel document, clears the in-call status and finishes.
     * doWhenUserWantsToExit also calls this directly, so it can run twice for one exit.
     */
    @Override
    protected void onStop() {
        handler.removeCallbacksAndMessages(null);
        if (mRtcEngine != null) {
            RtcEngine.destroy();
            mRtcEngine = null;
        }

        // The "Channel_Name" delete starts only after the "not_matched" delete completes, whether
        // or not that delete succeeded. Both finish in the background after finish().
        db.collection("not_matched").document(mCurrentUserId).delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        db.collection("Channel_Name").document(mCurrentUserId).delete()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                    }
                                });
                    }
                });
        setInCallStatus(false);
        super.onStop();

        // Finishing here means leaving the screen in any way ends the session; coming back starts
        // a fresh one in onCreate.
        finish();

    }

    @Override
    protected void onDestroy() {
        Log.d("yocycle", "onDestroy Called");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("yocycle", "onPause Called");
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        doWhenUserWantsToExit();
    }

    /**
     * On "Yes" it blocks the UI thread for one second, then runs the onStop teardown directly.
     * "Cancel" just closes the dialog.
     */
    private void doWhenUserWantsToExit() {
        new AlertDialog.Builder(this)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        onStop();
                    }
                })
                .setNegativeButton("Cancel", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    /**
     * Deletes the queue entry and the pending channel document in one atomic batch. It then clears
     * the in-call status and finishes, whether or not the commit succeeded.
     */
    private void backPressFinish() {

        WriteBatch batch = db.batch();

        DocumentReference not_matched_ref = db.collection("not_matched").document(mCurrentUserId);
        DocumentReference channel_name_ref = db.collection("Channel_Name").document(mCurrentUserId);

        batch.delete(not_matched_ref);
        batch.delete(channel_name_ref);

        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.d("uniga", "Rtc Engine Null");
                setInCallStatus(false);
                finish();
            }
        });


    }


    private Boolean on_back_pressed = false;
    ProgressDialog progressDialog;


    /**
     * Runs when findUserForMatch finds the gems used up. It cancels retries, and if the engine is
     * in a call it leaves the channel and shows a blocking progress dialog. Every branch ends in
     * backPressFinish, which finishes the activity.
     */
    public void doWhenExitBtnClicked() {
        handler.removeCallbacksAndMessages(null);
        Log.d("uniga", "Called onBackPressed 1");
        on_back_pressed = true;
        if (mRtcEngine != null) {
            Log.d("uniga", "RtcEngine Not null");
            if (mRtcEngine.getCallId() != null) {
                Log.d("uniga", "Rtc Engine Cal Id not Null");
                leave_boolean = 3;
                leaveChannel();
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle("Exiting");
                progressDialog.setMessage("Exiting. Please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                backPressFinish();
            } else {
                backPressFinish();
            }
        } else {
            backPressFinish();
        }
    }


    /**
     * Starting point of every search, called after the user loads and after each call ends.
     * currentGender must be non-null here, so it depends on getCurrentUser having finished.
     */
    private void findUserForMatch() {

        Log.d("FIFI", "findUserForMatch is called with globalCanMatch as " + globalCanMatch);
        if (globalCanMatch) {
            if (currentGender.equalsIgnoreCase("Female")) {

                putFemaleInDatabase();

            } else {
                tryForMaleAccordingToPreference(0, 0);
            }
        } else {
            // The gems ran out, so the screen closes instead of searching.
            doWhenExitBtnClicked();
            Toast.makeText(getApplicationContext(), "You do not have enough gems", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns true only for "Male" or "Female", ignoring case. Null, "Both" and "default" are free
     * preferences, so cutGems never blocks further matching for them.
     */
    private boolean ifGenderRequiresGems(String selectedGlobalGender) {
        if (selectedGlobalGender == null) {
            return false;
        } else if (selectedGlobalGender.equalsIgnoreCase("Male") || selectedGlobalGender.equalsIgnoreCase("Female")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Female users never query the queue. They only add themselves and wait for a searcher to
     * write their "Channel_Name" document.
     */
    private void putFemaleInDatabase() {
        couldNotFindAnyUserCurrently();
    }


    /**
     * One search round. It fetches up to two waiting users from the server, claims the first one
     * that passes the checks, and otherwise retries or queues the user. The first count limits
     * claim attempts and the second limits query rounds, as set by the two limits above.
     */
    private void tryForMaleAccordingToPreference(int times_for_concurrent_delete, int times_of_retry) {


        if (times_for_concurrent_delete < MAX_NO_OF_TIMES_OF_CONCURRENT_DELETE && times_of_retry < MAX_TIMES_OF_RETRY) {
            Log.d("unigaak", "In findAnotherNonMatchedUser");
            // Source.SERVER skips the local cache, so queue entries already removed on the server
            // are not offered from stale cached data.
            getProperQueryAccordingToGender()
                    .get(Source.SERVER)
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            Log.d("unigaak", "In onComplete");
                            Boolean flag_not_matched = true;
                            // A failed read or an empty queue does not retry. The user joins the
                            // queue at once and waits to be claimed.
                            if (!task.isSuccessful() || task.getResult().isEmpty()) {
                                Log.d("unigaak", "task.getResult() is empty");
                                couldNotFindAnyUserCurrently();

                            } else {
                                Log.d("unigaak", "task.getResult() is not empty \n");
                                Log.d("unigaak", "flag_not_matched " + flag_not_matched);
                                for (QueryDocumentSnapshot document_sub : task.getResult()) {
                                    // The flag stops the loop after the first claim, so the second
                                    // document in the result is ignored.
                                    if (flag_not_matched) {
                                        Log.d("unigaak", "inside loop " + document_sub.getData().toString());
                                        User user = document_sub.toObject(User.class);
                                        final String mMatchedUserId = user.getId();
                                        final String mMatchedGender = user.getGender();

                                        Boolean genderCheckValue = checkGenderOfMatch(mMatchedGender, times_of_retry);
                                        Log.d("genderCheck", "genderCheckValue \t" + genderCheckValue);

                                        // A candidate must be someone other than the current user,
                                        // and their gender must equal the preference mapped to
                                        // Male or Female.
                                        if (mMatchedUserId != null & !mMatchedUserId.equals(mCurrentUserId) && genderCheckValue) {
                                            globalMatchedUser = user;
                                            flag_not_matched = false;
                                            // Cancels any scheduled retry so only the claim path
                                            // continues this search.
                                            handler.removeCallbacksAndMessages(null);
                                            Log.d("unigaak", "Got a Matched User  " + mMatchedUserId);
                                            Log.d("unigaak", currentUser.getName() + " and " + user.getName() + " are matched");
                                            // The claim count goes up before the transaction, so a
                                            // failed claim re-searches with the raised count.
                                            int new_times_for_concurrent_delete = times_for_concurrent_delete + 1;
                                            putChannelNameInDatabaseAndRemoveFromNotMatchedDatabase(mMatchedUserId, mMatchedGender, new_times_for_concurrent_delete);
                                        }
                                    }
                                }
                                // Only male users retry when the result holds no suitable
                                // candidate. A gender value other than male or female goes
                                // straight to the queue.
                                if (flag_not_matched) {
                                    if (!currentGender.equalsIgnoreCase("male")) {
                                        couldNotFindAnyUserCurrently();
                                    } else {
                                        retryMoreTimes(times_for_concurrent_delete, times_of_retry);
                                    }
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d("unigaak", "get failed with ", e);
                }
            });
        } else {
            couldNotFindAnyUserCurrently();
        }
    }

    /**
     * Schedules the next round with the retry count one higher and the claim count unchanged. The
     * runnable sits in handler, so clearing its queue cancels it.
     */
    private void retryMoreTimes(int times_for_concurrent_delete, int times_of_retry) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("awesome", "\n \n \n  \n RETRYING : " + times_of_retry + "\n \n");
                int new_times_of_retry=times_of_retry+1;
                tryForMaleAccordingToPreference(times_for_concurrent_delete, new_times_of_retry);

            }
        }, TIME_IN_MILLISECONDS_BETWEEN_RETRY);
    }

    /**
     * The retry count is only logged. Example: with preference "Both", the mapped value is "Male",
     * so a candidate with gender "female" is rejected and "MALE" is accepted, since the comparison
     * ignores case.
     */
    private Boolean checkGenderOfMatch(String mMatchedGender, int times_of_retry) {
        Log.d("genderCheckFunction", "inside Function of checkGenderofMatch" + mMatchedGender + "\t" + times_of_retry);

        String modifiedGender = getModifiedSelectedGlobalGender(selectedGlobalGender);


        Log.d("genderCheckFunction", "selectedGlobalGender" + selectedGlobalGender + "\n");
        Log.d("genderCheckFunction", "modifiedGender" + modifiedGender + "\n");

        if (mMatchedGender.equalsIgnoreCase(modifiedGender)) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Needs a non-null argument. getProperQueryAccordingToGender checks for null first, but
     * checkGenderOfMatch passes the field as it is.
     */
    private String getModifiedSelectedGlobalGender(String selectedGlobalGender) {
        if (selectedGlobalGender.equalsIgnoreCase("Male") || selectedGlobalGender.equalsIgnoreCase("Both")||selectedGlobalGender.equalsIgnoreCase("default")) {
            return "Male";
        } else {
            return "Female";
        }
    }

    private void couldNotFindAnyUserCurrently() {
        putUserInNonMatchedDatabase();
    }


    /**
     * Builds the queue query. "Male" sorts after "Female", so descending gender order lists male
     * entries first and ascending order lists female entries first. Entries are then ordered by
     * the oldest "time". Firestore leaves out documents that lack a field used in orderBy. Only
     * two documents are fetched per round.
     */
    private Query getProperQueryAccordingToGender() {
        Query items = db.collection("not_matched");
        if (selectedGlobalGender != null) {

            // Example: "Both" maps to "Male", giving descending order. "Female" fails this test
            // and matches the next exact, case-sensitive test, giving ascending order.
            if (getModifiedSelectedGlobalGender(selectedGlobalGender).equals("Male")) {
                items = items.orderBy("gender", Query.Direction.DESCENDING);
            } else if (selectedGlobalGender.equals("Female")) {
                items = items.orderBy("gender", Query.Direction.ASCENDING);
            }
        }
        // The oldest waiters come first within each gender group, so users who have queued longest
        // are claimed first.
        items = items.orderBy("time", Query.Direction.ASCENDING).limit(2);

        return items;
    }


    /**
     * The transaction deletes the candidate's queue entry only if it still exists. If two
     * searchers pick the same user, only one commit succeeds. On success, channel names are
     * written for both users. On failure, the search runs again with the raised claim count and
     * the retry count reset to 0.
     */
    private void putChannelNameInDatabaseAndRemoveFromNotMatchedDatabase(final String mMatchedUserId, final String mMatchedGender, final int times_for_concurrent_delete) {

        final DocumentReference deleteRef = db.collection("not_matched").document(mMatchedUserId);


        db.runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {


                if (transaction.get(deleteRef).exists()) {
                    transaction.delete(deleteRef);

                } else {
                    // Another searcher took this user first: fail, so the search goes on.
                    throw new IllegalStateException("Already matched");
                }

                // Success
                return null;
            }
        })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Passes currentUser's id, which becomes the parameter that hides the
                        // mCurrentUserId field inside setChannelName.
                        setChannelName(currentUser.getId(), mMatchedUserId, mMatchedGender);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        tryForMaleAccordingToPreference(times_for_concurrent_delete, 0);
                    }
                });

    }


    /**
     * Writes two mirrored documents in one batch, so both users get the same channel name or
     * neither does. Each document's matched fields point to the other user. The searcher's own
     * listener sees its document too, so both sides join through addListenerForGettingChannelName.
     */
    private void setChannelName(String mCurrentUserId, String mMatchedUserId, String mMatchedGender) {
        // Both documents carry this one random 18-character name, which the engine uses as the
        // channel to join.
        String channel_name_string = getSaltString();

        Map<String, Object> channel_name_map_forCurrent_User = new HashMap<>();
        channel_name_map_forCurrent_User.put("channel_name_string", channel_name_string);
        channel_name_map_forCurrent_User.put("matched_user_id", mMatchedUserId);
        channel_name_map_forCurrent_User.put("matched_gender", mMatchedGender);
        channel_name_map_forCurrent_User.put("time", Timestamp.now());

        Map<String, Object> channel_name_map_forMatched_User = new HashMap<>();
        channel_name_map_forMatched_User.put("channel_name_string", channel_name_string);
        channel_name_map_forMatched_User.put("matched_user_id", mCurrentUserId);
        channel_name_map_forMatched_User.put("matched_gender", currentGender);
        channel_name_map_forMatched_User.put("time", Timestamp.now());

        WriteBatch batch = db.batch();
        DocumentReference documentReference = db.collection("Channel_Name").document(mCurrentUserId);
        DocumentReference documentReference2 = db.collection("Channel_Name").document(mMatchedUserId);

        batch.set(documentReference, channel_name_map_forCurrent_User);
        batch.set(documentReference2, channel_name_map_forMatched_User);

        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("uniga", "Only this channel name is set successfully" + channel_name_string);
            }
        });


    }


    /**
     * Queues the user. The batch writes the whole currentUser as the document and then adds a
     * "time" field. The set replaces any earlier entry, so calling it again refreshes "time" and
     * moves the user behind earlier waiters in the query's time order.
     */
    private void putUserInNonMatchedDatabase() {


        Map<String, Object> timeMap = new HashMap<>();
        timeMap.put("time", Timestamp.now());

        WriteBatch batch = db.batch();
        DocumentReference documentReference = db.collection("not_matched").document(mCurrentUserId);
        DocumentReference documentReference2 = db.collection("not_matched").document(mCurrentUserId);

        batch.set(documentReference, currentUser);
        batch.update(documentReference2, timeMap);


        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                Log.d("unigaa", "User put xyz non matched database");
                Log.d("unigaa", "Find another Non Matched User called with boolean false");

            }
        });

    }

    /**
     * Channel name of the current call, used as the key of the audit record written in
     * addToRandomMatchAudit.
     */
    String globalChannelName;
    ListenerRegistration channelNameRegistration;

    /**
     * Removes any earlier registration before adding a new one, so only one listener is attached.
     * Because it is bound to this activity, Firestore removes it when the activity stops.
     * Documents without "channel_name_string" are ignored. That includes the delete that
     * joinChannelNewMethod makes before joining.
     */
    private void addListenerForGettingChannelName() {
        Log.d("uniga", "1 xyz addListenerForGettingChannelName");
        if (channelNameRegistration != null) {
            channelNameRegistration.remove();
        }
        channelNameRegistration = db.collection("Channel_Name").document(mCurrentUserId).addSnapshotListener(this, new EventListener<DocumentSnapshot>() {

            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                Log.d("uniga", "Blu Blu Blu");
                Log.d("uniga", documentSnapshot.toString());


                // Events from the local cache are skipped, so only server-backed data starts a
                // call.
                if (!documentSnapshot.getMetadata().isFromCache()) {
                    if (documentSnapshot.get("channel_name_string") != null) {
                        Log.d("uniga", "2 xyz addListenerForGettingChannelName");
                        if (documentSnapshot.get("channel_name_string") != null && documentSnapshot.get("matched_user_id") != null) {

                            String channel_name_string = documentSnapshot.get("channel_name_string").toString();

                            String mMatchedUserId = documentSnapshot.get("matched_user_id").toString();

                            String mMatchedGender = null;

                            if (documentSnapshot.get("matched_gender") != null) {
                                mMatchedGender = documentSnapshot.get("matched_gender").toString();

                            }
                            if (channel_name_string != null && mMatchedUserId != null) {

                                Log.d("uniga", "Blah Blah Blah");
                                Log.d("uniga", documentSnapshot.toString());


                                // Decides the charge before joining. joinChannelNewMethod applies
                                // it only after the channel document is deleted.
                                Boolean cutGemsData = shouldCutGemsAccordingToGender(selectedGlobalGender, mMatchedGender);

                                Log.d("unigap", "mMatchedUserId" + mMatchedUserId);
                                globalChannelName = channel_name_string;
                                joinChannelNewMethod(channel_name_string, cutGemsData, mMatchedUserId);
                                Log.d("uniga", "3 xyz addListenerForGettingChannelName");
                                Log.d("uniga", "Called Channel Name" + channel_name_string);
                            } else {
                                Log.d("uniga", "Channel name or matched userID is null");
                                Log.d("Channel Name is null", channel_name_string);
                            }

                        } else if (!documentSnapshot.exists()) {
                            Log.d("uniga", "channl does not exist yet");
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the preference equals the matched gender exactly, with case counted.
     * Example: "Female" with "Female" charges; "Both" with "Male", or either value null, does not.
     */
    private Boolean shouldCutGemsAccordingToGender(String selectedGlobalGender, String mMatchedGender) {
        Boolean cutGemsData = false;
        if (selectedGlobalGender == null || mMatchedGender == null) {
            return cutGemsData;
        } else if (selectedGlobalGender.equals(mMatchedGender)) {
            cutGemsData = true;
        } else {
            return cutGemsData;
        }

        return cutGemsData;
    }

    /**
     * Draws 18 characters from 36 symbols, giving 36^18 possible names. nextFloat is in [0,1), so
     * the index is 0 to 35. Example: 0.5 * 36 = 18, which picks 'S'.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        SecureRandom rnd = new SecureRandom();
        while (salt.length() < 18) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }


    int leave_boolean = 0;
    int previous_uid = 0;

    /**
     * Creates, configures and attaches the engine only when the passed engine is null. Callers
     * pass the mRtcEngine field.
     */
    private void checkIfNullAndInitialize(RtcEngine mRtcEngine) {
        if (sendTrueIfNull(mRtcEngine)) {
            Log.d("uniga", "RtcEngine was null");
            initAgoraEngineAllStuff();
        }

    }

    /**
     * The engine must exist before video is enabled and the local view is bound. The view is
     * attached on the UI thread because this is also reached from background callbacks.
     */
    private void initAgoraEngineAllStuff() {
        initializeAgoraEngine();
        setupVideoProfile();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupLocalVideo();
            }
        });
    }

    /**
     * Skipping a match ends the current call and starts a new search at once.
     */
    private void setNextImageViewBtn() {
        nextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endCall();
                switchChannelMethod();
            }
        });
    }


    /**
     * Hides the next button and shows a 6-second countdown over a background image. When it ends,
     * the countdown hides and the button appears.
     */
    private void setTimer() {

        nextImageView.setVisibility(View.INVISIBLE);

        countdownBackgroundView.setVisibility(View.VISIBLE);
        mCvCountdownView.setVisibility(View.VISIBLE);
        mCvCountdownView.start(COUNTDOWN_TIMER);
        mCvCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                countdownBackgroundView.setVisibility(View.INVISIBLE);
                mCvCountdownView.setVisibility(View.INVISIBLE);
                nextImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts the two-minute call countdown. When it ends, the call is torn down and a new search
     * begins, the same as pressing next.
     */
    private void setTimerForEndingCall() {
        mCvCountdownViewForEnd.setVisibility(View.VISIBLE);
        mCvCountdownViewForEnd.start(TIME_LIMIT_FOR_EACH_VIDEO_CALL);
        mCvCountdownViewForEnd.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                endCall();
                switchChannelMethod();

            }
        });
    }

    /**
     * Restarts matching through findUserForMatch, which first checks whether the user can still
     * match.
     */
    private void findNextUserWhenCurrentUserHasLeft() {
        Log.d("FIFI", "put user xyz non matched database findNextUserWhenCurrentUserHasLeft()");
        findUserForMatch();
    }

    /**
     * A failed engine creation is rethrown unchecked, so the activity crashes instead of
     * continuing without an engine.
     */
    private void initializeAgoraEngine() {
        try {
            mRtcEngine = RtcEngine.create(this, getString(R.string.agora_app_id), mRtcEventHandler);
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Enables video and sets 640x360 at 15 fps with fixed portrait orientation, sent to the peer.
     */
    private void setupVideoProfile() {
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        ));
    }


    /**
     * Attaches a local preview only if the container is empty. This lets joinChannelNewMethod and
     * initAgoraEngineAllStuff both call it without stacking views.
     */
    private void setupLocalVideo() {
        FrameLayout container = findViewById(R.id.local_video_view_container);
        if (container.getChildCount() >= 1)
            Log.d("uniga", "setUpLocalVideo insideIF");
        else {
            SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
            surface.setZOrderMediaOverlay(true);
            container.addView(surface);
            Log.d("uniga", "setUpLocalVideo");
            mRtcEngine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, 0));
        }

    }

    /**
     * Returns early if a view tagged with this uid is already in the remote container. Otherwise
     * it binds a new view to the uid and switches to call mode. The overlay hides, the two timers
     * start and one audit record is written, so these run once per new remote uid.
     */
    private void setupRemoteVideo(int uid) {
        Log.d("unigay REMOTE ", "previous_uid    :    " + previous_uid + "       uid      :      " + uid);

        Log.d("unigay REMOTE ", "1");
        int count = mRemoteContainer.getChildCount();
        Log.d("unigay REMOTE ", "2");
        View view = null;
        Log.d("unigay REMOTE ", "3");
        for (int i = 0; i < count; i++) {
            Log.d("unigay REMOTE ", "4");
            View v = mRemoteContainer.getChildAt(i);
            Log.d("unigay REMOTE ", "5");
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                Log.d("unigay REMOTE ", "5");
                view = v;
            }
            Log.d("unigay REMOTE ", "6");
        }

        if (view != null) {
            Log.d("unigay REMOTE ", "7");
            return;
        }

        Log.d("unigay REMOTE ", "8");
        mRemoteView = RtcEngine.CreateRendererView(getBaseContext());
        mRemoteContainer.addView(mRemoteView);
        // The tag is set only when the engine exists, so without an engine the view stays untagged
        // and a later call for the same uid adds another view.
        if (mRtcEngine != null) {
            mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            mRemoteView.setTag(uid);
        }
        Log.d("unigay REMOTE ", "9");
        hideTransitionScreen();
        setTimer();
        setTimerForEndingCall();
        addToRandomMatchAudit();
    }

    /**
     * Audit record with the current time, a null second field, the matched and current users and
     * the gem cost, keyed by the channel name.
     */
    private void addToRandomMatchAudit() {
        RandomMatchAudit randomMatchAudit = new RandomMatchAudit(Timestamp.now(),null,globalMatchedUser,currentUser,gemsToBeCut);
        auditSummaryService.addToRandomMatchDatabaseAndIncrement(randomMatchAudit,globalChannelName);
    }


    Boolean first_time_boolean = true;

    /**
     * Does nothing when the engine is null. The channel document then stays in place until the
     * listener is added again after permissions are granted. It deletes the user's own
     * "Channel_Name" document and joins only after that delete succeeds, so the same document
     * cannot start a second join. If the delete fails, the call does not start.
     */
    private void joinChannelNewMethod(String channel_name_string, final Boolean shouldCutGems, final String matchedUserId) {
        Log.d("uniga 0", channel_name_string);
        if (mRtcEngine != null) {
            Log.d("uniga 0.2", channel_name_string);


            Log.d("uniga 0.5", channel_name_string);
            first_time_boolean = false;
            Log.d("UNIGA", "RTC CALL ID IS NULL" + channel_name_string);
            final String token = getString(R.string.agora_app_id).isEmpty() ? null : getString(R.string.agora_app_id);
            Log.d("uniga 1", channel_name_string);
            checkIfNullAndInitialize(mRtcEngine);
            setupLocalVideo();

            db.collection("Channel_Name").document(mCurrentUserId).delete()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            if (task.isSuccessful()) {
                                // onStop may have destroyed the engine while the delete was
                                // pending, so it is created again before joinChannel.
                                if (mRtcEngine == null) {
                                    initAgoraEngineAllStuff();
                                }
                                Log.d("uniga 2", channel_name_string);
                                mRtcEngine.joinChannel(token, channel_name_string, "Extra Optional Data", 0);
                                setViewForMatchedUserandAddToHistory(matchedUserId);
                                hideTransitionScreen();
                                // Gems are cut only for a paid gender match while the user can
                                // still match. The matched profile and history are handled
                                // regardless.
                                if (shouldCutGems && globalCanMatch) {
                                    cutGems();
                                }
                            }
                        }
                    });
            Log.d("uniga", "JOIN CHANNEL CALLED" + channel_name_string);
        }


    }

    /**
     * Reads the balance from the server and subtracts the cost, with 0 as the floor. gems_spent
     * still rises by the full cost: with 5 gems and a cost of 8, gems becomes 0 and gems_spent
     * rises by 8. With 20 gems and cost 8, 12 remain and matching goes on. The next charge leaves
     * 4, which is below 8, so globalCanMatch turns false.
     */
    private void cutGems() {
        db.collection("Users").document(mCurrentUserId).get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (!task.isSuccessful()) { return; }
                        DocumentSnapshot documentSnapshot = task.getResult();
                        if (documentSnapshot != null) {
                            Long gemsGotten = documentSnapshot.getLong("gems");

                            Map<String, Object> map = new HashMap<>();
                            Long gemsLeft;
                            if (gemsGotten - gemsToBeCut >= 0) {
                                gemsLeft = gemsGotten - gemsToBeCut;
                            } else {
                                gemsLeft = 0L;
                            }
                            map.put("gems", gemsLeft);
                            map.put("gems_spent", FieldValue.increment(gemsToBeCut));
                            db.collection("Users").document(mCurrentUserId)
                                    .update(map)
                                    .addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {

                                        }
                                    });

                            // Only a paid preference can stop matching, because
                            // ifGenderRequiresGems returns false for "Both", "default" and null.
                            if (ifGenderRequiresGems(selectedGlobalGender)) {
                                if (gemsLeft < gemsToBeCut) {
                                    globalCanMatch = false;
                                }
                            }


                        }
                    }
                });



    }


    /**
     * Leaves the channel only when an engine exists. The engine itself is kept for the next match.
     */
    private void leaveChannel() {
        if (!(sendTrueIfNull(mRtcEngine)))
            mRtcEngine.leaveChannel();
    }

    /**
     * Calls the engine directly with no null check, so it needs the engine to exist.
     */
    public void onSwitchCameraClicked(View view) {
        mRtcEngine.switchCamera();
    }




    /**
     * Ends the call and starts a new search before showing the toast. The search itself is
     * asynchronous.
     */
    private void onRemoteUserLeft() {
        endCall();
        switchChannelMethod();
        Toast.makeText(getApplicationContext(), BUDDY_LEFT, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the search overlay and clears the old match's details before the next query starts.
     */
    private void switchChannelMethod() {
        showTransitionScreen();

        findNextUserWhenCurrentUserHasLeft();
    }

    /**
     * Clears the previous peer's details and starts a random search animation on the overlay.
     */
    private void showTransitionScreen() {
        transitionLayout.setVisibility(View.VISIBLE);
        setUIElementsNull();
        showAnimations();

    }

    /**
     * Resets the matched-user labels, image and like count, and hides the call countdown, so
     * nothing from the last peer shows during the search.
     */
    private void setUIElementsNull() {
        name_tv.setText("");
        country_tv.setText("");
        Picasso.get().load("qqq").into(matchedUserImage);
        no_of_likes_tv.setText("");
        mCvCountdownViewForEnd.setVisibility(View.INVISIBLE);

    }

    /**
     * Hides the overlay, shows the call countdown and stops the animation. Both the join path and
     * setupRemoteVideo call it.
     */
    private void hideTransitionScreen() {
        transitionLayout.setVisibility(View.GONE);
        mCvCountdownViewForEnd.setVisibility(View.VISIBLE);
        hideAnimations();

    }

    /**
     * nextInt(3) returns 0, 1 or 2, and each value picks one animation file with its matching
     * text.
     */
    public void showAnimations() {
        Random random = new Random();
        int next_rand = random.nextInt(3);
        switch (next_rand) {
            case 0:
                lottieAnimationView.setAnimation("world.json");
                transition_tv.setText("Finding your Match from around the globe!");
                break;
            case 1:
                lottieAnimationView.setAnimation("funky_chicken.json");
                transition_tv.setText("Finding a funky Match for you!");
                break;
            case 2:
                lottieAnimationView.setAnimation("sushi_fitness.json");
                transition_tv.setText("Working hard to find you the right match!");
                break;


        }
        lottieAnimationView.playAnimation();
    }

    public void hideAnimations() {

        lottieAnimationView.cancelAnimation();
    }


    /**
     * Each registration is kept so that a new match removes the previous match's listener instead
     * of stacking listeners.
     */
    ListenerRegistration likeRegistration, friendRequestRegistration, friendRegistration, noOfLikesRegistration;

    /**
     * The like button sends a like from the current user to this match. The listener watches
     * whether this match has liked the current user. Its first event reports the current state, so
     * a like made before the call also shows a toast.
     */
    private void setLikeBtnListener(final User matched_user) {
        like_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonFunctionality.likeFunction(currentUser, matched_user);

            }
        });

        DocumentReference docRef = db.collection("Liked_Users").document(currentUser.getId())
                .collection("Like_Received_From").document(matched_user.getId());
        if (likeRegistration != null) {
            likeRegistration.remove();
        }
        likeRegistration = docRef.addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {

                if (snapshot.exists()) {
                    Toast.makeText(getApplicationContext(), matched_user.getName() + " sent you a like!", Toast.LENGTH_LONG).show();
                    Log.d("wtf", matched_user.toString());
                }

            }
        });
    }


    /**
     * An incoming request document switches the add button to accept. Adding writes the request on
     * both users' sides. Accepting deletes both request documents, writes both friend entries and
     * posts the first chat message. The last listener shows a toast whenever the current user is
     * in the match's friend list, including at the start of a call with an existing friend.
     */
    private void setAllFriendStuff(final User user) {

        DocumentReference docRef = db.collection("Friend_Request").document(mCurrentUserId)
                .collection("Friend_Request_Received").document(user.getId());
        if (friendRequestRegistration != null) {
            friendRequestRegistration.remove();
        }
        friendRequestRegistration = docRef.addSnapshotListener(this, new EventListener<DocumentSnapshot>() {

            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (snapshot.exists()) {
                    add_friend_iv.setVisibility(View.GONE);
                    accept_friend_tv.setVisibility(View.VISIBLE);
                    accept_friend_iv.setVisibility(View.VISIBLE);

                    // toast
                    Toast.makeText(getApplicationContext(),user.getName()+" has sent you a friend request",Toast.LENGTH_LONG).show();

                } else {
                    add_friend_iv.setVisibility(View.VISIBLE);
                    accept_friend_tv.setVisibility(View.GONE);
                    accept_friend_iv.setVisibility(View.GONE);

                }
            }
        });
        add_friend_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                db.collection("Friend_Request").document(mCurrentUserId)
                        .collection("Friend_Request_Sent").document(user.getId())
                        .set(user);
                db.collection("Friend_Request").document(user.getId())
                        .collection("Friend_Request_Received").document(mCurrentUserId)
                        .set(currentUser);

            }
        });
//      Friends.(user's uid).User_Friends.(myuid)
        accept_friend_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                db.collection("Friend_Request").document(mCurrentUserId)
                        .collection("Friend_Request_Received").document(user.getId())
                        .delete();
                db.collection("Friend_Request").document(user.getId())
                        .collection("Friend_Request_Sent").document(mCurrentUserId)
                        .delete();


                db.collection("Friends").document(mCurrentUserId)
                        .collection("User_Friends").document(user.getId())
                        .set(user);


                db.collection("Friends").document(user.getId())
                        .collection("User_Friends").document(mCurrentUserId)
                        .set(currentUser);
                Toast.makeText(getApplicationContext(),user.getName()+" and you have become friends",Toast.LENGTH_LONG).show();
                accept_friend_tv.setVisibility(View.INVISIBLE);
                sendMiddleMessageToDatabaseFirstTimeWhenPeopleHaveBecomeFriends(MIDDLE_MESSAGE_TO_BE_SENT,user);

            }
        });
        if (friendRegistration != null) {
            friendRegistration.remove();
        }
        friendRegistration = db.collection("Friends").document(user.getId())
                .collection("User_Friends").document(mCurrentUserId)
                .addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot,
                                        @Nullable FirebaseFirestoreException e) {
                        if (snapshot.exists()) {
                            Toast.makeText(getApplicationContext(),user.getName()+" and you have become friends",Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }


    /**
     * Text of the first chat message posted when two users become friends through the accept
     * button.
     */
    private String MIDDLE_MESSAGE_TO_BE_SENT = "You have become friends now. You can chat now!";

    /**
     * Adds a system message to the shared chat keyed by the ordered pair of uids. It merges user1
     * and user2 into the chat document and writes a chat-list entry for both users with the same
     * timestamp, so both lists show the same last message and time.
     */
    private void sendMiddleMessageToDatabaseFirstTimeWhenPeopleHaveBecomeFriends(String middleMessageToBeSent, final User friendUser) {
        String otherUid = friendUser.getId();
        String mergedUid = getDocFirstLevel(otherUid);
        Timestamp timeForBoth = Timestamp.now();


        Message message = new Message(mCurrentUserId, otherUid, "TYPE_TEXT", "CATEGORY_MIDDLE", timeForBoth, CensoredWords.getCensoredMessage(middleMessageToBeSent), middleMessageToBeSent, null, null);


        db.collection("Chats").document(mergedUid).collection("Messages")
                .add(message);

        Map<String, Object> chatMap = getChatMap(otherUid);
        db.collection("Chats").document(mergedUid)
                .set(chatMap, SetOptions.merge());

        db.collection("Chat_Users").document(mCurrentUserId).collection("Users").document(otherUid).set(new ChatUser(otherUid, friendUser.getThumb_image(), friendUser.getName(), null, timeForBoth, middleMessageToBeSent, timeForBoth));
        db.collection("Chat_Users").document(otherUid).collection("Users").document(mCurrentUserId).set(new ChatUser(mCurrentUserId, currentUser.getThumb_image(), currentUser.getName(), null, timeForBoth, middleMessageToBeSent, timeForBoth));
    }

    /**
     * Orders the two uids with compareTo, so both users get the same chat id. Example: "abc" and
     * "xyz" give "abcxyz" from either side.
     */
    private String getDocFirstLevel(String otherUid) {
        String mergedUid;
        if (mCurrentUserId.compareTo(otherUid) < 0) {
            mergedUid = mCurrentUserId + otherUid;
        } else {
            mergedUid = otherUid + mCurrentUserId;
        }
        return mergedUid;
    }

    /**
     * Uses the same order as getDocFirstLevel, so user1 is always the smaller uid and the merged
     * chat document never swaps them.
     */
    private Map getChatMap(String otherUid) {

        Map<String, Object> chatMap = new HashMap<>();
        if (mCurrentUserId.compareTo(otherUid) < 0) {
            chatMap.put("user1", mCurrentUserId);
            chatMap.put("user2", otherUid);
        } else {
            chatMap.put("user1", otherUid);
            chatMap.put("user2", mCurrentUserId);
        }
        return chatMap;
    }


    /**
     * Points the report button at the current match. Each new match replaces the click listener.
     */
    private void setOnClickListenerForReportBtn(final User matchedUser, final User currentUser) {
        report_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonFunctionality.showReportingDialog(SwipeVideoChatActivity.this, matchedUser, currentUser);
            }
        });
    }

    /**
     * The set replaces the history entry with the matched user's fields, and history_time is then
     * added as a separate write.
     */
    private void addMatchedUserToHistory(User user) {
        db.collection("History").document(mCurrentUserId).collection("History_Users").document(user.getId()).set(user);
        db.collection("History").document(mCurrentUserId).collection("History_Users").document(user.getId()).update("history_time", Timestamp.now());

    }

    TextView no_of_likes_tv;

    /**
     * Fetches the matched user's profile from the server by id. When the document exists, it fills
     * the name, country and image and sets up likes, history, friend and report actions. If the
     * read fails or the document is missing, only a log line is written and the screen stays as it
     * was.
     */
    private void setViewForMatchedUserandAddToHistory(String docPath) {
        Log.d("poiuy 16", "setViewForMatchedUser");
        DocumentReference docRef = db.collection("Users").document(docPath);
        docRef.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d("setViewForMatchedUser", "DocumentSnapshot data: " + document.getData());
                        User matched_user = document.toObject(User.class);
                        globalMatchedUser = matched_user;
                        setLikeBtnListener(matched_user);
                        if (document.get("name") != null) {
                            String name = document.get("name").toString();
                            name_tv.setText(name);
                        }
                        if (document.get("country") != null) {
                            String country = document.get("country").toString();
                            country_tv.setText(country);

                        }
                        if (document.get("thumb_image") != null) {
                            String thumb_image = document.get("thumb_image").toString();
                            Picasso.get().load(thumb_image).placeholder(R.drawable.avatar).into(matchedUserImage);
                        }
                        setNoOfLikes(docPath);
                        addMatchedUserToHistory(matched_user);
                        setAllFriendStuff(matched_user);
                        setOnClickListenerForReportBtn(matched_user, currentUser);
                    } else {
                        Log.d("setViewForMatchedUser", "No such document");
                    }
                } else {
                    Log.d("setViewForMatchedUser", "get failed with ", task.getException());
                }
            }
        });
    }

    /**
     * Uses the default source. If the read fails or the document is missing, nothing further runs,
     * so the search overlay stays and no search starts.
     */
    private void getCurrentUser() {
        db.collection("Users").document(mCurrentUserId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                DocumentSnapshot documentSnapshot = task.getResult();
                                currentUser = documentSnapshot.toObject(User.class);
                                if (currentUser != null) {
                                    currentGender = currentUser.getGender();

                                    agoraAndMoreSteps();
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Because && stops at the first false, only the first missing permission triggers a request,
     * and that request asks for the whole array. The engine starts here only if all three are
     * granted; otherwise onRequestPermissionsResult starts it. The search starts either way, and
     * the channel listener is attached right after it.
     */
    private void agoraAndMoreSteps() {
        setNextImageViewBtn();
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            initAgoraEngineAllStuff();
        }
        findUserForMatch();

        setExitBtn();
        addListenerForGettingChannelName();

    }

    /**
     * The next button is the view with id exit_btn, while the exit button is exit_btn_swipe.
     */
    private void initAllViews() {
        mLocalContainer = findViewById(R.id.local_video_view_container);
        mRemoteContainer = findViewById(R.id.remote_video_view_container);
        add_friend_iv = findViewById(R.id.add_friend_iv);
        accept_friend_iv = findViewById(R.id.accept_friend_iv);
        like_iv = findViewById(R.id.like_iv);

        matchedUserImage = findViewById(R.id.matchedUser_PicView);
        name_tv = findViewById(R.id.my_name_tv);
        country_tv = findViewById(R.id.my_place_tv);
        report_iv = findViewById(R.id.report_iv);
        mCvCountdownView = findViewById(R.id.countdown_view);
        countdownBackgroundView = findViewById(R.id.timer_background_iv);
        mCvCountdownViewForEnd = findViewById(R.id.countdown_view_for_end_call);
        nextImageView = findViewById(R.id.exit_btn);
        transitionLayout = findViewById(R.id.transition_layout);
        magic_wand = findViewById(R.id.magic_wand_iv);

        transition_tv = findViewById(R.id.transition_tv);

        lottieAnimationView = findViewById(R.id.lottieAnimationView);
        no_of_likes_tv = findViewById(R.id.no_of_likes_tv);
        exit_btn=findViewById(R.id.exit_btn_swipe);
        accept_friend_tv=findViewById(R.id.accept_friend_tv);

    }


    /**
     * Returns true if the permission is already granted. Otherwise it asks for all three
     * permissions under the given code and returns false.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        Log.i(LOG_TAG, "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * All three permissions must be granted. Any denial shows a toast and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(LOG_TAG, "onRequestPermissionsResult " + grantResults[0] + " " + requestCode);

        switch (requestCode) {
            case PERMISSION_REQ_ID: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    initAgoraEngineAllStuff();
                    // A channel name that came while there was no engine was skipped: read it again.
                    addListenerForGettingChannelName();
                } else {
                    showLongToast("Need permissions " + Manifest.permission.RECORD_AUDIO +
                            "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    finish();
                }
                break;
            }
        }
    }


    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    private final void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Removes the stored local view if there is one and always clears the field.
     */
    private void removeLocalVideo() {
        if (mLocalView != null) {
            mLocalContainer.removeView(mLocalView);
        }
        mLocalView = null;
    }


    /**
     * Removes the current remote view so a new peer gets a fresh one in setupRemoteVideo.
     */
    private void removeRemoteVideo() {
        if (mRemoteView != null) {
            mRemoteContainer.removeView(mRemoteView);
        }
        mRemoteView = null;
    }

    /**
     * Views are removed before the channel is left. The engine stays alive for the next match.
     */
    private void endCall() {
        removeLocalVideo();
        removeRemoteVideo();
        leaveChannel();
    }

    /**
     * Shows the matched user's received-like count live. A missing field shows "0", and a new
     * match replaces the listener.
     */
    private void setNoOfLikes(String user_id) {
        DocumentReference documentReference = db.collection("Liked_Users").document(user_id);
        if (noOfLikesRegistration != null) {
            noOfLikesRegistration.remove();
        }
        noOfLikesRegistration = documentReference.addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                Long no_of_likes = documentSnapshot.getLong("no_of_likes_received");
                if (no_of_likes == null) {
                    no_of_likes_tv.setText("0");
                } else {
                    no_of_likes_tv.setText(no_of_likes + "");
                }

            }
        });

    }
    /**
     * Overwrites the user's "In_Call" document with the flag and the current time.
     */
    private void setInCallStatus(boolean isInCall){
        HashMap<String,Object> stringObjectHashMap=new HashMap<>();
        stringObjectHashMap.put("in_call",isInCall);
        stringObjectHashMap.put("time", Timestamp.now());

        db.collection("In_Call").document(mCurrentUserId).set(stringObjectHashMap);
    }

    /**
     * Returns true when the given engine is null. Callers pass the mRtcEngine field.
     */
    private boolean sendTrueIfNull(RtcEngine mRtcEngine) {
        if (mRtcEngine == null) {
            return true;
        } else {
            return false;
        }
    }


}
