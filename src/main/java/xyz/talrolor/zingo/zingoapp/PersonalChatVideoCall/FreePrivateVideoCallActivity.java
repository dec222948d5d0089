/*
 * Runs one side of a free one-to-one video call, as either the caller or the receiver, from the
 * ringing screen to the end of the call. Both sides watch one Firestore call-status document, and
 * the accept, reject and dismiss buttons write to it. An accepted status makes each side join the
 * RTC channel and start a per-second stopwatch, and the caller's stopwatch ends the call after
 * sixty seconds. Every way of ending the call goes through onStop, which tears down the engine and
 * timer, writes the caller's call record, chat summary and audit entry, and finishes the activity.
 * The screen also offers in-call text chat, with translation into the other user's language, and a
 * gift panel sized to the soft keyboard.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatUser;
import xyz.talrolor.zingo.zingoapp.ChatFeature.Message;
import xyz.talrolor.zingo.zingoapp.GiftFeature.ChatToGiftTransferObject;
import xyz.talrolor.zingo.zingoapp.GiftFeature.GiftItem;
import xyz.talrolor.zingo.zingoapp.GiftFeature.GiftItemChildList;
import xyz.talrolor.zingo.zingoapp.GiftFeature.GiftItemParentList;
import xyz.talrolor.zingo.zingoapp.GiftFeature.GiftPageAdapter;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.ChatInVideoCall.MessageVC;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.ChatInVideoCall.MessageVCAdapter;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.AuditSummaryService;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.model.PrivateCallAudit;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;
import xyz.talrolor.zingo.zingoapp.TranslationService.TranslationService;
import xyz.talrolor.zingo.zingoapp.Utils.CallTextMessageProviderUtil;
import xyz.talrolor.zingo.zingoapp.Utils.CensoredWords;
import xyz.talrolor.zingo.zingoapp.Utils.CommonFunctionality;
import xyz.talrolor.zingo.zingoapp.Utils.MiscUtils;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;
import xyz.talrolor.zingo.zingoapp.Utils.UIDProvider;

/**
 * Call screen for both parties; purpose from the intent picks the calling or the receiving layout,
 * and CallDetails supplies both users' ids, names, images and the channel name.
 */
public class FreePrivateVideoCallActivity extends OnlineOfflineActivity {


    private static final String TAG = FreePrivateVideoCallActivity.class.getSimpleName();

    private String channel_name;

    CallDetails callDetails;
    SharedPrefUtil ads_watched;
    String caller_name;
    String caller_image;
    String caller_id;
    String receiver_name;
    String receiver_image;
    String receiver_id;
    String purpose;

    ConstraintLayout receive_call_screen_cl;
    ConstraintLayout make_call_screen_cl;
    ConstraintLayout private_video_call_screen_cl;

    ImageView call_accept_iv, call_reject_iv, call_dismiss_iv;
    TextView receive_tv;
    TextView make_tv;
    ImageView caller_iv;
    ImageView receiver_iv;

    FirebaseFirestore db;
    String mCurrentUserId;
    String mOtherUserId;
    MediaPlayer ringtonePlayer;
    Timer stopWatchTimer;
    private FrameLayout mLocalContainer;
    ImageView call_end_iv;
    TextView stopwatch_tv;
    ImageView pc_report_iv;
    CommonFunctionality commonFunctionality;
    Long gems_per_minute;
    Timestamp timestamp;
    String initString = "";

    /**
     * Seconds taken off the measured duration before it is billed or recorded, and off the live
     * minute count shown on screen.
     */
    public static int SECONDS_ERROR_MARGIN = 5;
    String saltStringInDatabase;
    /**
     * Random 18-character id made in onCreate from getSaltString; nothing else in this class reads
     * it.
     */
    String one_id_for_private_call_message;

    /**
     * Status word appended to the call summary message; starts as "Cancelled" and becomes
     * "Connected" on accept or "Dismissed" when the receiver sees a dismissal.
     */
    String status_of_call_in_message;
    /**
     * Last raw call_status read from the status document; the audit entry is written only when
     * this is "status_accepted".
     */
    String status_of_call;
    /**
     * Only written into log lines; which remote uids already have a view is decided by UIDProvider
     * and by the view tags in setupRemoteVideo.
     */
    int previous_uid = 0;

    /**
     * Whole seconds of the connected call, copied from the stopwatch each tick and trimmed by the
     * error margin once the call ends.
     */
    int duration_of_call = 0;

    private RtcEngine mRtcEngine;
    private boolean mMuted;

    private RelativeLayout mRemoteContainer;
    private SurfaceView mRemoteView;

    private SurfaceView mLocalView;

    /**
     * Order matters: onRequestPermissionsResult reads grantResults by index in this same order.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    Translate translate;
    TranslationService translationService;

    User currentUser;
    User callingUser;
    User receivingUser;

    @Override
    protected void onRestart() {
        // The gift panel is sized from the measured keyboard height, so the keyboard is reopened
        // when the activity comes back with that panel still showing.
        if(mDialogKeyboard.isShowing()){
            opensoftkeyboard();
        }
        super.onRestart();
    }

    /**
     * Request code used by every permission request here, so one result callback covers all three
     * permissions.
     */
    private static final int PERMISSION_REQ_ID = 22;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // grantResults follows REQUESTED_PERMISSIONS, so indexes 0, 1 and 2 are audio, camera and
        // storage.
        if (requestCode == PERMISSION_REQ_ID) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                showLongToast("Need permissions " + Manifest.permission.RECORD_AUDIO +
                        "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without any one of the three permissions the call cannot go on: the user is
                // marked out of call and onStop tears down and finishes the activity.
                setInCallStatus(false);
                onStop();
                return;
            }
            // Here we continue only if all permissions are granted.
            myInitEngine();
        }
    }


    /**
     * Language of the other user, filled in asynchronously; trans_lang_code stays null until that
     * read succeeds, and while it is null outgoing chat is sent untranslated.
     */
    String trans_lang = null;
    String trans_lang_code = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dontAllowScreenShot();
        setContentView(R.layout.activity_free_private_video_call);

        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Cleared here and set again from CallDetails in getIntentAndValues; onStop clears it once
        // more so that a late accept event cannot rejoin the channel.
        channel_name = null;
        status_of_call_in_message = "Cancelled";
        ads_watched = new SharedPrefUtil("ads_watched",this);
        // Must run before initUI and initScreenToShow, because those read purpose and the caller
        // and receiver fields.
        getIntentAndValues();
        initUI();
        // Only sets click listeners, so db being assigned a few lines later is still in time for
        // the clicks.
        initScreenToShow();

        saltStringInDatabase = SaltString.getSaltString();
        db = FirebaseFirestore.getInstance();
        ringtonePlayer = MediaPlayer.create(this, R.raw.ringtone);
        one_id_for_private_call_message = getSaltString();
        // Depends on mCurrentUserId and caller_id, both already set above; chat document ids and
        // the gift panel use it.
        mOtherUserId = returnOtherUserid();

        Log.d("Loki", "onCreateCalled");
        // The && chain stops at the first missing permission, whose check starts a request for all
        // three; if any is missing, the engine is started later from onRequestPermissionsResult
        // instead.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            myInitEngine();
            Log.d("Loki", "myInitEngine Called");
        }

        // Listeners and reads below all need db and the user ids set earlier in this method.
        setEventListenerToConnectCalls();
        setEndCallListener();
        setReportingBtnListener();
        setChatFeature();
        getCurrentUserAndMatchedUser();
        // Builds translation credentials on the main thread; getTranslateService relaxes the
        // StrictMode thread policy for that.
        translationService = new TranslationService(getTranslateService());
        getTranslationLanguageOfUser();

        giftsview();
        setSoftkeyboardheight();

    }


    /**
     * Fetches the other participant's language and language_code from the server only, not from
     * cache; a failed or missing read leaves both null and chat goes untranslated.
     */
    private void getTranslationLanguageOfUser() {
        db.collection("Users")
                .document(mOtherUserId)
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            DocumentSnapshot doc = task.getResult();
                            trans_lang = doc.getString("language");
                            trans_lang_code = doc.getString("language_code");
                        }
                    }
                });
    }

    /**
     * Loads both participants' User records from the server; whichever id equals the signed-in
     * user becomes currentUser and may reveal the promotion counters. callingUser and
     * receivingUser are later needed by the audit entry and the first-time chat entries.
     */
    private void getCurrentUserAndMatchedUser() {
        db.collection("Users")
                .document(receiver_id)
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                DocumentSnapshot doc = task.getResult();
                                receivingUser = doc.toObject(User.class);
                                if(receiver_id.equals(mCurrentUserId)){
                                    currentUser = receivingUser;
                                    Log.d("Inside 1","1");
                                    setExtraViewsVisible(currentUser);
                                }
                            }
                        }
                    }
                });

        db.collection("Users")
                .document(caller_id)
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                DocumentSnapshot doc = task.getResult();
                                callingUser = doc.toObject(User.class);
                                if(caller_id.equals(mCurrentUserId)){
                                    currentUser = callingUser;
                                    Log.d("Inside 2","2");
                                    setExtraViewsVisible(currentUser);
                                }
                            }
                        }
                    }
                });

    }

    /**
     * The coin and minute counters are shown only to a user whose promotion_enabled is true; a
     * null flag counts as false.
     */
    private void setExtraViewsVisible(User currentUser) {
        if(currentUser.getPromotion_enabled()!= null && currentUser.getPromotion_enabled()){
            Log.d("Inside 3","3");
            Log.d("Inside currentUser",currentUser.toString());
            coins_tv.setVisibility(View.VISIBLE);
            minutes_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Loki", "onStart Called");
        // Called on every start, so the ringtone and in-call flag are set again on each return to
        // the foreground.
        startRingtone();
        setInCallStatus(true);
        getcurrentgemscount();
    }

    /**
     * Status document lives at Call_Status/{receiver}/person/{caller}, so both sides listen to the
     * same document. Scoping the listener to this activity detaches it when the activity stops.
     */
    private void setEventListenerToConnectCalls() {
        db.collection("Call_Status")
                .document(receiver_id)
                .collection("person")
                .document(caller_id)
                .addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        if (snapshot == null) {
                            return;
                        }
                        // Cached snapshots are skipped so that a stale local copy of an old status
                        // cannot start or end a call; only server-confirmed states are acted on.
                        if (!snapshot.getMetadata().isFromCache()) {
                            if (snapshot.exists()) {
                                String status = snapshot.getString("call_status");
                                status_of_call = status;
                                // An accepted status starts the call on both sides at once, since
                                // each side has this listener.
                                if (status.equals("status_accepted")) {
                                    status_of_call_in_message = "Connected";
                                    myStartCall();
                                }

                                // Rejection is acted on only by the caller, and dismissal below
                                // only by the receiver, so each message reaches the party that did
                                // not press the button.
                                if (status.equals("status_rejected") && caller_id.equals(mCurrentUserId)) {
                                    Toast.makeText(getApplicationContext(), "The user did not pickup your call", Toast.LENGTH_LONG).show();
                                    status_of_call_in_message = "Cancelled";
                                    stopRingtone();
                                    onStop();
                                }

                                if (status.equals("status_dismissed") && !caller_id.equals(mCurrentUserId)) {
                                    Toast.makeText(getApplicationContext(), "Call Dismissed", Toast.LENGTH_LONG).show();
                                    status_of_call_in_message = "Dismissed";
                                    stopRingtone();
                                    onStop();
                                }
                            }
                        }
                    }
                });
    }


    // a call's end calls onStop, and the system calls it again after finish(): the work runs once
    boolean databaseActivityDone = false;

    /**
     * Only the caller writes the record, so each call produces one summary message and one audit
     * entry. Example: 65 seconds on the stopwatch becomes 60 after the 5-second margin; 3 seconds
     * would give -2, clamped to 0.
     */
    private void doAllDatabaseActivity() {
        if (caller_id.equals(mCurrentUserId) && !databaseActivityDone) {
            databaseActivityDone = true;
            duration_of_call = duration_of_call - SECONDS_ERROR_MARGIN;
            if(duration_of_call<0){
                duration_of_call = 0;
            }
            // Runs after the duration trim, so the summary message and the audit entry both use
            // the trimmed seconds.
            addMessageInDatabase();
            doDatabaseRemoval();
            addToPromotionalAuditTable();
        }
    }

    /**
     * Written only for a call that was accepted, whose two User records both loaded with ids, and
     * whose trimmed duration is above zero. The coin amount is the minutes from
     * MiscUtils.roundOffSecondsToNearestMinute times gems_per_minute, so 2 minutes at the default
     * 120 gives 240.
     */
    private void addToPromotionalAuditTable() {
        Log.d("Centerfold",""+status_of_call);
        Log.d("Centerfold",""+receivingUser);
        Log.d("Centerfold",""+(receivingUser != null ? receivingUser.getId() : null));
        Log.d("Centerfold",""+(receivingUser != null ? receivingUser.getId() : null));
        if (status_of_call!=null && status_of_call.equals("status_accepted") && receivingUser!=null
                && receivingUser.getId()!=null && callingUser!=null && callingUser.getId()!=null && duration_of_call!=0) {
            AuditSummaryService auditSummaryService = new AuditSummaryService();
            int duration = duration_of_call;
            int minutes = MiscUtils.roundOffSecondsToNearestMinute(duration);
            PrivateCallAudit privateCallAudit = new PrivateCallAudit(Timestamp.now(), duration, MiscUtils.roundOffSecondsToNearestMinute(duration), receivingUser,
                    callingUser, minutes*gems_per_minute);
            auditSummaryService.addToPrivateCallAuditDatabaseAndIncrement(privateCallAudit, channel_name);
        }
    }

    /**
     * Deletes the shared status document so that a later call between the same pair starts without
     * an old status.
     */
    private void removeFromCallStatusDatabase() {
        db.collection("Call_Status")
                .document(receiver_id)
                .collection("person")
                .document(caller_id)
                .delete();
    }

    /**
     * Switches from the ringing screen to the video screen even when channel_name is null, but
     * joins and starts timing only with a channel, which onStop clears.
     */
    private void myStartCall() {
        hideCallUI();
        hideReceiveUI();
        stopRingtone();
        showPrivateVideoCallUI();
        if (channel_name != null) {
            startCall(channel_name);
            startStopWatch();
        }
    }

    /**
     * Ticks on a Timer thread right away and then every second; the count is checked before it is
     * incremented. For the caller, the check at 10 falls on the eleventh tick, about ten seconds
     * in, and uses up one free call; the check at 60 ends the call about a minute in. The
     * receiver's stopwatch only counts.
     */
    private void startStopWatch() {
        final int[] time = {0};
        stopWatchTimer = new Timer();
        stopWatchTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(mCurrentUserId.equals(caller_id)){
                    if(time[0]==10){
                        decrementFreeCalls();
                    }
                    if(time[0]==60){
                        // onStop touches views and the activity lifecycle, so it is posted to the
                        // UI thread from the timer thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onStop();
                                Toast.makeText(getApplicationContext(),"1 Free Call is over",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                time[0]++;
                updateStopwatchTime(time[0]);
                duration_of_call = time[0];
            }
        }, 0, 1000);
    }

    /**
     * Stored in the "free_call" preference and never goes below zero: 3 becomes 2, and 0 stays 0.
     */
    private void decrementFreeCalls() {
        Long free_calls_left = ads_watched.getLongFromCustomPreference("free_call");
        if(free_calls_left>0){
            ads_watched.addLongToCustomPreference("free_call",free_calls_left-1);
        }
    }

    /**
     * Shows whole minutes started after the margin, using integer division: 64 seconds gives
     * (59/60)+1 = 1 min, 65 gives 2 min, and 3 gives (-2/60)+1 = 1 min because division truncates
     * toward zero. The coin count is minutes times gems_per_minute, so 2 min at 120 shows 240
     * coins.
     */
    private void updateStopwatchTime(int time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopwatch_tv.setText(""+time);
                int minutes_gem_calculate = (((time-SECONDS_ERROR_MARGIN)/60)+1);
                minutes_tv.setText(minutes_gem_calculate+" min");

                coins_tv.setText((minutes_gem_calculate*gems_per_minute)+" coins");

                Log.d("loki stopwatch", ""+time);
            }
        });
    }

    /**
     * Overwrites In_Call/{current user} with the flag and a fresh timestamp, so the latest call to
     * this wins.
     */
    private void setInCallStatus(boolean status) {
        Map<String, Object> map = new HashMap<>();
        map.put("in_call", status);
        map.put("time", Timestamp.now());
        db.collection("In_Call")
                .document(mCurrentUserId)
                .set(map);
    }

    /**
     * Any purpose other than "call" or "receive" shows neither screen and wires no buttons.
     */
    private void initScreenToShow() {
        if (purpose.equals("call")) {
            showCallUI();
            setDismissCallButton();
            Log.d("purpose is ", "Show call UI");
        }
        if (purpose.equals("receive")) {
            showReceiveUI();
            setAcceptAndRejectButtons();
            Log.d("purpose is ", "Show Receive UI");
        }
    }

    /**
     * super.onBackPressed finishes the activity; the dismissal is still written whichever side
     * presses back, then onStop ends the call.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeFromPrivateCallDatabase();
        setDismissedInDatabase();
        setInCallStatus(false);
        stopRingtone();
        onStop();
    }

    /**
     * Caller withdraws before an answer: removes the pending call, writes status_dismissed for the
     * receiver's listener, and ends locally.
     */
    private void setDismissCallButton() {
        call_dismiss_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromPrivateCallDatabase();
                setDismissedInDatabase();
                setInCallStatus(false);
                stopRingtone();
                onStop();
            }
        });
    }

    /**
     * Accept only writes the status; the call itself starts when the status listener sees
     * "status_accepted", which happens on both devices.
     */
    private void setAcceptAndRejectButtons() {
        call_accept_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAcceptedInDatabase();
                stopRingtone();

            }
        });
        call_reject_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRejectedInDatabase();
                removeFromPrivateCallDatabase();
                setInCallStatus(false);
                stopRingtone();
                onStop();

            }
        });
    }

    /**
     * Pending incoming call is keyed by the receiver's id alone.
     */
    private void removeFromPrivateCallDatabase() {
        db.collection("Private_Call")
                .document(receiver_id)
                .delete();
    }

    /**
     * Each status write replaces the whole status document with a single call_status and time,
     * rather than merging into it.
     */
    private void setAcceptedInDatabase() {
        Map<String, Object> map = new HashMap<>();
        map.put("time", Timestamp.now());
        map.put("call_status", "status_accepted");
        db.collection("Call_Status")
                .document(receiver_id)
                .collection("person")
                .document(caller_id)
                .set(map);
    }

    private void setRejectedInDatabase() {
        Map<String, Object> map = new HashMap<>();
        map.put("time", Timestamp.now());
        map.put("call_status", "status_rejected");
        db.collection("Call_Status")
                .document(receiver_id)
                .collection("person")
                .document(caller_id)
                .set(map);
    }

    private void setDismissedInDatabase() {
        Map<String, Object> map = new HashMap<>();
        map.put("time", Timestamp.now());
        map.put("call_status", "status_dismissed");
        db.collection("Call_Status")
                .document(receiver_id)
                .collection("person")
                .document(caller_id)
                .set(map);
    }

    /**
     * Engine callbacks arrive off the UI thread, so each one posts its view work with
     * runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            // A remote view is created only once frames are decoding, and only for a uid that
            // UIDProvider reports as new; setupRemoteVideo checks view tags as a second guard.
            if (state == Constants.REMOTE_VIDEO_STATE_DECODING) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (UIDProvider.isDifferentThanStoredUid(uid)) {
                            Log.d("Loki", "previous_uid = " + previous_uid + "  uid = " + uid);

                            setupRemoteVideo(uid);
                        }
                    }
                });
            }
        }

        // The other party leaving the channel ends this side's call as well.
        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("hippo", "onRemoteUserLeftCalled");
                    onRemoteUserLeft();
                }
            });
        }
    };

    private void onRemoteUserLeft() {
        onStop();
    }


    private void setEndCallListener() {
        call_end_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStop();
            }
        });
    }

    /**
     * Leaves both the pending-call and status documents removed and the caller's in-call flag
     * false.
     */
    private void doDatabaseRemoval() {
        removeFromPrivateCallDatabase();
        removeFromCallStatusDatabase();
        setInCallStatus(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Every end path runs through here, and the system calls it again after finish(). The engine
     * is destroyed and nulled so the second pass skips it, and the timer is cancelled before the
     * database work so duration_of_call no longer changes while it is read.
     */
    @Override
    protected void onStop() {
        Log.d("Loki", "On Stop Called");
        if (mRtcEngine != null) {
            leaveChannel();
            RtcEngine.destroy();
            mRtcEngine = null;
        }
        if (stopWatchTimer != null) {
            stopWatchTimer.cancel();
            stopWatchTimer.purge();
            stopWatchTimer = null;
        }
        doAllDatabaseActivity();
        // Cleared so that myStartCall and joinChannel are no longer reached for this channel after
        // the call ends.
        channel_name = null;
        super.onStop();
        finish();
    }

    ListenerRegistration chatListener;

    /**
     * Reads the pair's chat document once to choose between first-time setup, which also creates
     * the chat and chat-user entries, and a plain append. Only the caller's device writes it.
     */
    private void addMessageInDatabase() {
        if (mCurrentUserId.equals(caller_id)) {
            String otheruserid = returnOtherUserid();
            String text = prepareMessage();
            chatListener = db.collection("Chats")
                    .document(getDocFirstLevel(returnOtherUserid()))
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                            if (snapshot == null) {
                                return;
                            }
                            chatListener.remove();      // one read is all the record needs
                            if (!snapshot.exists()) {
                                Log.d("popol", "false");
                                sendMessageToDatabaseFirstTime(text, otheruserid);
                            } else {
                                Log.d("popol", "true");
                                sendMessageToDatabase(text, otheruserid);
                            }
                        }
                    });
        }
    }

    /**
     * Rounds up to whole minutes but shows 0 for no time: 0 seconds gives 0 min, 59 gives 1 min,
     * and 60 gives 2 min.
     */
    private String prepareMessage() {
        String video_emoji = "\uD83D\uDCF9";
        int minutes = (duration_of_call<=0)?0:((duration_of_call/60)+1);
        return video_emoji+"   "+minutes+" min  "+status_of_call_in_message;
    }

    /**
     * Creates the pair's chat document with ordered user1 and user2 fields, writes the call
     * message under saltStringInDatabase as its id, and adds a Chat_Users entry on each side, each
     * naming the other person. Reusing the id means a repeated write replaces the same message
     * document.
     */
    private void sendMessageToDatabaseFirstTime(String text, String otheruserid) {
        Log.d("popol", "sendMessageToDatabase inside 2" + channel_name);
        if (CallTextMessageProviderUtil.isDifferentThanStoredChannelName(saltStringInDatabase)) {
            Log.d("popol", "sendMessageToDatabaseFirstTime inside" + channel_name);
            String docname = getDocFirstLevel(otheruserid);
            Timestamp timestamp = Timestamp.now();
            Message message = new Message(mCurrentUserId, otheruserid, "TYPE_TEXT", "CATEGORY_CALL", timestamp, CensoredWords.getCensoredMessage(text), text, new CallMessageDetails(duration_of_call, status_of_call), null);
            db.collection("Chats").document(docname).collection("Messages").document(saltStringInDatabase).set(message);
            Map<String, String> map = getChatMap(otheruserid);
            db.collection("Chats").document(docname).set(map, SetOptions.merge());

            if (callingUser != null && receivingUser != null) {     // null until their lookups arrive, or if a user no longer exists
                db.collection("Chat_Users")
                        .document(callingUser.getId())
                        .collection("Users")
                        .document(receivingUser.getId())
                        .set(new ChatUser(receivingUser.getId(),
                                receivingUser.getThumb_image(),
                                receivingUser.getName(),
                                null,
                                timestamp,
                                text,
                                timestamp)
                        );
                db.collection("Chat_Users")
                        .document(receivingUser.getId())
                        .collection("Users")
                        .document(callingUser.getId())
                        .set(new ChatUser(
                                callingUser.getId(),
                                callingUser.getThumb_image(),
                                callingUser.getName(),
                                null,
                                timestamp,
                                text,
                                timestamp)
                        );
            }
            addToLastMessage(text, timestamp);
        }
    }

    /**
     * Same call message as the first-time path, without creating the chat document or the
     * Chat_Users entries.
     */
    private void sendMessageToDatabase(String text, String otheruserid) {
        Log.d("popol", "sendMessageToDatabase inside 1" + channel_name);
        Log.d("popol", "sendMessageToDatabase inside 2" + saltStringInDatabase);
        if (CallTextMessageProviderUtil.isDifferentThanStoredChannelName(saltStringInDatabase)) {
            Log.d("popol", "sendMessageToDatabase inside 3" + channel_name);
            String docname = getDocFirstLevel(otheruserid);
            Timestamp timestamp = Timestamp.now();
            Message message = new Message(mCurrentUserId, otheruserid, "TYPE_TEXT", "CATEGORY_CALL", timestamp, CensoredWords.getCensoredMessage(text), text, new CallMessageDetails(duration_of_call, status_of_call), null);
            db.collection("Chats").document(docname).collection("Messages").document(saltStringInDatabase).set(message);
            addToLastMessage(text, timestamp);
        }
    }

    /**
     * Both chat-list entries take the same text and time in one batch, merged into their existing
     * fields; the sender's entry is marked read and the other user's unread.
     */
    private void addToLastMessage(String message, Timestamp timestamp) {
        WriteBatch batch = db.batch();
        DocumentReference docRef1 = db.collection("Chat_Users")
                .document(mCurrentUserId)
                .collection("Users")
                .document(mOtherUserId);
        DocumentReference docRef2 = db.collection("Chat_Users")
                .document(mOtherUserId)
                .collection("Users")
                .document(mCurrentUserId);
        Map<String, Object> map1 = new HashMap<>();
        map1.put("last_message", message);
        map1.put("last_time", timestamp);
        map1.put("readStatus", true);

        Map<String, Object> map2 = new HashMap<>();
        map2.put("last_message", message);
        map2.put("last_time", timestamp);
        map2.put("readStatus", false);

        batch.set(docRef1, map1, SetOptions.merge());
        batch.set(docRef2, map2, SetOptions.merge());
        Log.d("uiop", "Before onCompleteCalled");

        batch.commit();
    }

    /**
     * Orders the two ids before joining them, so both users derive the same document name: ids "b"
     * and "a" give "ab" from either side.
     */
    private String getDocFirstLevel(String mOtherUserId) {
        return mCurrentUserId.compareTo(mOtherUserId) < 0 ? mCurrentUserId + mOtherUserId : mOtherUserId + mCurrentUserId;
    }

    /**
     * user1 is always the id that sorts first, matching the order in getDocFirstLevel.
     */
    private Map<String, String> getChatMap(String mOtherUserId) {
        Map<String, String> map = new HashMap<>();
        if (mCurrentUserId.compareTo(mOtherUserId) < 0) {
            map.put("user1", mCurrentUserId);
            map.put("user2", mOtherUserId);
        } else {
            map.put("user1", mOtherUserId);
            map.put("user2", mCurrentUserId);
        }
        return map;
    }


    /**
     * MediaPlayer.create can return null, so both ringtone methods check before use.
     */
    private void startRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.start();
            ringtonePlayer.setLooping(true);
        }
    }

    private void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
    }

    private ImageView mCallBtn;
    private ImageView mMuteBtn;
    private ImageView mSwitchCameraBtn;

    /**
     * The gift dialog is built here, before getcurrentgemscount and showGifts look up views inside
     * it; mCallBtn and call_end_iv refer to the same view.
     */
    private void initUI() {
        mLocalContainer = findViewById(R.id.local_video_view_container);
        mRemoteContainer = findViewById(R.id.remote_video_view_container);

        mCallBtn = findViewById(R.id.end_call_iv);
        mMuteBtn = findViewById(R.id.btn_mute);
        mSwitchCameraBtn = findViewById(R.id.btn_switch_camera);

        receive_call_screen_cl = findViewById(R.id.receive_call_screen);
        make_call_screen_cl = findViewById(R.id.make_call_screen);
        private_video_call_screen_cl = findViewById(R.id.private_video_call_ui);
        call_accept_iv = findViewById(R.id.call_accept_iv);
        call_reject_iv = findViewById(R.id.call_reject_iv);
        call_dismiss_iv = findViewById(R.id.call_dismiss_iv);
        caller_iv = findViewById(R.id.caller_iv);
        receiver_iv = findViewById(R.id.receiver_iv);
        make_tv = findViewById(R.id.make_tv);
        receive_tv = findViewById(R.id.receive_tv);
        call_end_iv = findViewById(R.id.end_call_iv);
        stopwatch_tv = findViewById(R.id.stopwatch_tv);
        pc_report_iv = findViewById(R.id.pc_report_iv);
        coins_tv = findViewById(R.id.coins_tv);
        minutes_tv = findViewById(R.id.minutes_tv);
        setUpGiftList();


        // Gift dialog

        mDialogKeyboard = new Dialog(this,android.R.style.Theme_NoTitleBar);

        // Gift panel layout lives in a separate Dialog, positioned over the keyboard area by
        // showGifts.
        mDialogKeyboard.setContentView(R.layout.activity_chat_gifts);


        purchasegems = mDialogKeyboard.findViewById(R.id.purchase_gems);

        viewPager = mDialogKeyboard.findViewById(R.id.pager);

        // Give the TabLayout the ViewPager
        tabLayout = mDialogKeyboard.findViewById(R.id.tablayout);
        // Tabs follow the pager's pages; the pager receives its adapter only on the first
        // showGifts.
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Registered in getcurrentgemscount with the activity as scope.
     */
    ListenerRegistration gemsListener;

    private void showReceiveUI() {
        receive_call_screen_cl.setVisibility(View.VISIBLE);
        Picasso.get().load(caller_image).placeholder(R.drawable.avatar).into(caller_iv);
        receive_tv.setText(caller_name);
    }

    private void showCallUI() {
        make_call_screen_cl.setVisibility(View.VISIBLE);
        Picasso.get().load(receiver_image).placeholder(R.drawable.avatar).into(receiver_iv);
        make_tv.setText("Calling " + receiver_name);
    }

    private void hideCallUI() {
        make_call_screen_cl.setVisibility(View.INVISIBLE);
    }

    private void hideReceiveUI() {
        receive_call_screen_cl.setVisibility(View.INVISIBLE);
    }

    private void showPrivateVideoCallUI() {
        private_video_call_screen_cl.setVisibility(View.VISIBLE);
    }

    /**
     * On a missing permission this requests all three together and returns false; the outcome
     * arrives in onRequestPermissionsResult.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }

        return true;
    }


    private void showLongToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Order matters: the engine must exist before video is enabled and the local preview is bound
     * to it.
     */
    private void myInitEngine() {
        initializeEngine();
        setupVideoConfig();
        Log.d("Loki", "Setup Local Video Called");
        setupLocalVideo();
    }

    /**
     * CallDetails must be in the intent, since its fields are read straight away; gems_per_min
     * defaults to 120 when absent.
     */
    private void getIntentAndValues() {
        Intent i = getIntent();
        purpose = i.getStringExtra("purpose");
        callDetails = i.getParcelableExtra("CallDetails");
        Log.d("Dance pe chance", callDetails.toString());
        caller_name = callDetails.getCaller_name();
        caller_image = callDetails.getCaller_image();
        caller_id = callDetails.getCaller_id();
        receiver_name = callDetails.getReceiver_name();
        receiver_image = callDetails.getReceiver_image();
        receiver_id = callDetails.getReceiver_id();
        channel_name = callDetails.getChannel_name();

        gems_per_minute = i.getLongExtra("gems_per_min",(long)120);

        Log.d("Loki Channel received", channel_name);
        Log.d("purpose is ", purpose);
    }

    /**
     * Ends the call first, then shows the notice on the UI thread.
     */
    private void stopTheCallSinceNotEnoughGems(){
        onStop();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),"Please buy more gems", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads the current and the other user from the server one after the other; the reporting
     * dialog opens only when both reads succeed.
     */
    private void setReportingBtnListener() {
        commonFunctionality = new CommonFunctionality(this);
        pc_report_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                db.collection("Users")
                        .document(mCurrentUserId)
                        .get(Source.SERVER)
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                User currentUser = task.getResult().toObject(User.class);
                                String otherUserId = returnOtherUserid();
                                db.collection("Users")
                                        .document(otherUserId)
                                        .get(Source.SERVER)
                                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                if (!task.isSuccessful()) {
                                                    return;
                                                }
                                                User otherUser = task.getResult().toObject(User.class);

                                                commonFunctionality.showReportingDialogInPrivateCall(FreePrivateVideoCallActivity.this, otherUser, currentUser);
                                            }
                                        });
                            }
                        });

            }
        });
    }

    /**
     * The receiver's id when this device placed the call, otherwise the caller's.
     */
    private String returnOtherUserid() {

        if (mCurrentUserId.equals(caller_id)) {
            return receiver_id;
        }
        return caller_id;
    }


    // Don't allow ScreenShots
    private void dontAllowScreenShot() {
        //block screen shots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }


    ///  Salt String
    final private String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

    /**
     * Builds an 18-character string from the 36-character alphabet; nextFloat is below 1, so index
     * runs from 0 to 35 and never past the end.
     */
    protected String getSaltString() {
        StringBuilder sb = new StringBuilder();
        Random rnd = new Random();
        while (sb.length() < 18) { // length of the random string.
            int index = (int) (rnd.nextFloat() * chars.length());
            sb.append(chars.charAt(index));
        }
        return sb.toString();
    }


    /**
     * Any failure to create the engine is rethrown unchecked, so the activity fails instead of
     * going on without an engine.
     */
    private void initializeEngine() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            Log.d("poitr", "initializeEngine Called");
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * If permissions arrived after onCreate and the engine is not yet made, it is initialized here
     * first; uid 0 lets the engine assign one.
     */
    private void joinChannel(String channelName) {
        String token = getString(R.string.agora_app_id);
        if (TextUtils.isEmpty(token) || TextUtils.equals(token, "")) {
            token = null; // default, no token
        }
        if (mRtcEngine != null) {
            mRtcEngine.joinChannel(token, channelName, "Extra Optional Data", 0);
            Log.d("Poland", "joinChannel Called and not null");
            Log.d("Poland", "channel name is " + channelName);

        } else {
            myInitEngine();
            mRtcEngine.joinChannel(token, channelName, "Extra Optional Data", 0);
            Log.d("Poland", "joinChannel Called and null");
            Log.d("Poland", "channel name is " + channelName);

        }
    }


    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * Toggles mMuted, passes it to the engine, and shows btn_mute while muted and unmute
     * otherwise.
     */
    public void onLocalAudioMuteClicked(View view) {
        mMuted = !mMuted;
        mRtcEngine.muteLocalAudioStream(mMuted);
        int res = mMuted ? R.drawable.btn_mute : R.drawable.unmute;
        mMuteBtn.setImageResource(res);
    }

    public void onSwitchCameraClicked(View view) {
        mRtcEngine.switchCamera();
    }

    private void startCall(String channel) {
        Log.d("Loki Private Video Call", channel);
        joinChannel(channel);

    }


    /**
     * The media-overlay Z order keeps the local preview drawn above the remote video surface; uid
     * 0 in the canvas stands for the local user.
     */
    private void setupLocalVideo() {
        // This is used to set a local preview.
        mLocalView = RtcEngine.CreateRendererView(getBaseContext());
        mLocalView.setZOrderMediaOverlay(true);
        mLocalContainer.addView(mLocalView);
        // Initializes the local video view.
        if (mRtcEngine != null) {
            mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, Constants.RENDER_MODE_HIDDEN, 0));
        }
    }

    private void removeLocalVideo() {
        if (mLocalView != null) {
            mLocalContainer.removeView(mLocalView);
        }
        mLocalView = null;
    }


    private void setupVideoConfig() {
        if (mRtcEngine != null) {
            mRtcEngine.enableVideo();

            // Fixed portrait orientation with 640x360 at 15 frames per second.
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));

        }
    }

    /**
     * Each remote view is tagged with its uid, so a repeated decoding event for the same uid finds
     * that view and returns without adding a second one.
     */
    private void setupRemoteVideo(int uid) {
        Log.d("Loki REMOTE ", "previous_uid    :    " + previous_uid + "       uid      :      " + uid);

        Log.d("Loki REMOTE ", "1");
        int count = mRemoteContainer.getChildCount();
        Log.d("Loki REMOTE ", "2");
        View view = null;
        Log.d("Loki REMOTE ", "3");
        for (int i = 0; i < count; i++) {
            Log.d("Loki REMOTE ", "4");
            View v = mRemoteContainer.getChildAt(i);
            Log.d("Loki REMOTE ", "5");
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                view = v;
                Log.d("Loki REMOTE ", "5");
            }
            Log.d("Loki REMOTE ", "6");
        }

        if (view != null) {
            Log.d("Loki REMOTE ", "7");
            return;
        }

        Log.d("Loki REMOTE ", "8");
        mRemoteView = RtcEngine.CreateRendererView(getBaseContext());
        mRemoteContainer.addView(mRemoteView);
        // Initializes the video view of a remote user.
        if (mRtcEngine != null) {
            mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, Constants.RENDER_MODE_HIDDEN, uid));
            // The tag is set only when an engine exists, so a view added without an engine is not
            // found by later scans.
            mRemoteView.setTag(uid);
        }
        Log.d("Loki REMOTE ", "9");
    }

    private void removeRemoteVideo() {
        if (mRemoteView != null) {
            mRemoteContainer.removeView(mRemoteView);
        }
        mRemoteView = null;
    }

    TextView purchasegems;
    TextView coins_tv;
    TextView minutes_tv;
    Dialog mDialogKeyboard;

    MessageVCAdapter messageVCAdapter;
    RecyclerView chatRecyclerView;

    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Keyboard height in pixels, measured by the layout listener and used to size the gift panel.
     */
    int softkeyboardheight = 0;
    /**
     * True once the gift pager has its adapter, so it is built only on the first showGifts.
     */
    boolean firsttimeopening = false;
    boolean isKeyboardShowing = false;
    RelativeLayout parentLayout;
    GiftPageAdapter giftPageAdapter;
    private void setChatFeature() {
        setUpMessageRecyclerView();
        getTextandSendToDatabaseWhileChatting();
    }

    /**
     * Blank input is ignored; the field is cleared only after a send.
     */
    private void getTextandSendToDatabaseWhileChatting() {
        EditText editText = findViewById(R.id.messageEditTextVC);
        ImageView sendbtn = findViewById(R.id.sendBtnVC);
        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    sendMessageToDatabaseWhileChatting(text);
                    editText.setText("");
                    Log.d("zxcvb", "sendMessageToDatabase");
                }
            }
        });
    }

    /**
     * Translates the censored text into the other user's language when its code is known, calling
     * the service synchronously on the UI thread, which the permitAll thread policy allows.
     * Messages are added with generated ids under the pair's document and this call's channel.
     */
    private void sendMessageToDatabaseWhileChatting(String text) {
        String docname = getDocFirstLevel();
        Timestamp timestamp = Timestamp.now();

        MessageVC message;
        if (trans_lang_code == null) {
            message = new MessageVC(mCurrentUserId, returnOtherUserid(), timestamp, CensoredWords.getCensoredMessage(text), MessageVC.CATEGORY_TEXT, null, text, null,null);
        } else {
            String translatedText = null;
            // Translation is skipped when censoring returns null, and the message then carries a
            // null translated_text.
            if (CensoredWords.getCensoredMessage(text) != null) {
                Log.d("polka1", CensoredWords.getCensoredMessage(text));
                Log.d("polka2", trans_lang_code);
                translatedText = translationService.translate(CensoredWords.getCensoredMessage(text), trans_lang_code);
                Log.d("polka3", translatedText);
            }
            message = new MessageVC(mCurrentUserId, returnOtherUserid(), timestamp, CensoredWords.getCensoredMessage(text), MessageVC.CATEGORY_TEXT, null, text, translatedText,null);
        }
        db.collection("VC_Chats")
                .document(docname)
                .collection("Chats")
                .document(channel_name)
                .collection("Messages")
                .add(message);
    }

    /**
     * Same ordering as the one-argument form, using mOtherUserId set in onCreate.
     */
    private String getDocFirstLevel() {
        return mCurrentUserId.compareTo(mOtherUserId) < 0 ? mCurrentUserId + mOtherUserId : mOtherUserId + mCurrentUserId;
    }

    private void setUpMessageRecyclerView() {
        chatRecyclerView = findViewById(R.id.message_recycler_view_vc);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(true);
        // With reverse layout, adapter position 0 sits at the bottom, so the newest message, first
        // in descending time order, appears at the bottom.
        linearLayoutManager.setReverseLayout(true);
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setStackFromEnd(true);
        getMessages();
    }

    /**
     * Each snapshot rebuilds the whole list and a new adapter, then scrolls to position 0 to show
     * the newest message; a snapshot with an error is ignored.
     */
    private void getMessages() {
        String docFirstLevel = getDocFirstLevel();
        Query query = db.collection("VC_Chats").document(docFirstLevel).collection("Chats").document(channel_name).collection("Messages").orderBy("time", Query.Direction.DESCENDING);
        query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                if (error != null) {
                    Log.d("ChatActivity", "10");
                    return;
                }
                List<MessageVC> messageList = new ArrayList<>();
                for (QueryDocumentSnapshot doc : value) {
                   Log.d("MessageFragment","100");
                    MessageVC message = new MessageVC(doc.getString("sent_by_id"), doc.getString("received_by_id"), (Timestamp) doc.get("time"), doc.getString("text"), doc.getString("category"), null, doc.getString("uncensored_message"), doc.getString("translated_text"),doc.getString("imageUrl"));
                    messageList.add(message);
                }
                // Credentials are reloaded on every snapshot; without them the adapter is built
                // without a translation service.
                Translate translate = getTranslateService();
                if (translate != null) {
                    TranslationService translationService = new TranslationService(translate);
                    messageVCAdapter = new MessageVCAdapter(messageList, translationService);
                } else {
                    messageVCAdapter = new MessageVCAdapter(messageList);
                }
                chatRecyclerView.setAdapter(messageVCAdapter);
                messageVCAdapter.notifyDataSetChanged();
                chatRecyclerView.scrollToPosition(0);
                Log.d("MessageFragment","1000");

            }
        });
    }

    /**
     * Sets a permit-all StrictMode thread policy on the calling thread, which then lasts for that
     * thread, and loads credentials from a raw resource. Returns null on an IOException.
     */
    public Translate getTranslateService() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try (InputStream is = getResources().openRawResource(R.raw.translate_credentials)) {
            GoogleCredentials myCredentials = GoogleCredentials.fromStream(is);

            TranslateOptions translateOptions = TranslateOptions.newBuilder().setCredentials(myCredentials).build();
            return translateOptions.getService();
        } catch (
                IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }
    TextView gemscount;
    private void opensoftkeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public void purchase_gems_intent(View view) {
        startActivity(new Intent(this, PurchaseGemsActivity.class));

    }


    /**
     * Shows the user's live gems balance inside the gift dialog, with "0" when the field is
     * missing.
     */
    private void getcurrentgemscount() {

        gemscount = mDialogKeyboard.findViewById(R.id.current_gems_count);

        //  Getting the Current Gems Count

        gemsListener = db.collection("Users").document(mCurrentUserId)
                .addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        if (snapshot == null) {
                            return;
                        }
                        Log.d("snap", "onEvent: .....");
                        Long GemsCount = snapshot.getLong("gems");

                        if (GemsCount == null) {

                            gemscount.setText("0");
                        } else {
                            gemscount.setText("" + GemsCount);
                        }
                    }
                });

    }

    ImageView giftBtn;
    /**
     * With the keyboard already up the panel shows at once; otherwise the keyboard is opened and,
     * 250 ms later, the panel is shown only if the measured height is above 100 pixels.
     */
    private void giftsview() {
        giftBtn = findViewById(R.id.gift_icon);

        giftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isKeyboardShowing){
                    showGifts();
                }
                else {
                    opensoftkeyboard();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(softkeyboardheight>100){
                                showGifts();
                            }

                        }
                    },250);

                }

            }
        });
    }


    List<GiftItemParentList> giftItemParentLists;
    /**
     * Keyboard height 800 gives the pager adapter 800-20-45-16 = 719 and the window 694 after the
     * further 25. The flags let touches outside reach the activity, report outside touches, keep
     * the dialog from taking the keyboard, and drop the dim.
     */
    private void showGifts() {
        if(!firsttimeopening){
            firsttimeopening = true;
            ChatToGiftTransferObject chatToGiftTransferObject = new ChatToGiftTransferObject(db,mCurrentUserId,mOtherUserId,getDocFirstLevel(),ChatToGiftTransferObject.VIDEO_CALL,channel_name);
            giftPageAdapter = new GiftPageAdapter(this, giftItemParentLists,chatToGiftTransferObject,(softkeyboardheight - 20 - 45 - 16));
            viewPager.setAdapter(giftPageAdapter);
        }
        mDialogKeyboard.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        mDialogKeyboard.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        mDialogKeyboard.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialogKeyboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mDialogKeyboard.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = mDialogKeyboard.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = (softkeyboardheight - 20 - 45 - 16 - 25);
        Log.d("heightt", "showGifts: " + softkeyboardheight);
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.dimAmount=0.0f;
        mDialogKeyboard.show();
    }

    /**
     * Measures the keyboard as root height minus the bottom of the visible frame on each layout
     * pass. With a 2000-pixel screen and a bottom edge at 1200, the height is 800, above the 15
     * percent threshold of 300, so the keyboard counts as open.
     */
    private void setSoftkeyboardheight() {

        parentLayout = findViewById(R.id.private_chat_parent_layout);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentLayout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                softkeyboardheight = screenHeight - r.bottom;

                if (softkeyboardheight > screenHeight * 0.15) {
                    // keyboard is opened
                    if (!isKeyboardShowing) {
                        isKeyboardShowing = true;
                    }
                } else {
                    // keyboard is closed
                    if (isKeyboardShowing == true) {
                        isKeyboardShowing = false;
                    }
                }
            }
        });


    }

    /**
     * One parent page holding one child list of eight gift items, each built from a number and a
     * drawable name.
     */
    private void setUpGiftList() {

        List<GiftItem> giftItemList1 = new ArrayList<>();
        giftItemList1.add(0, new GiftItem(50,"gift_kiss"));
        giftItemList1.add(1, new GiftItem(100,"gift_rose"));
        giftItemList1.add(2, new GiftItem(200,"gift_perfume"));
        giftItemList1.add(3, new GiftItem(300,"gift_teddy"));
        giftItemList1.add(4, new GiftItem(500,"gift_ilovu"));
        giftItemList1.add(5, new GiftItem(800,"gift_bouquet"));
        giftItemList1.add(6, new GiftItem(1500,"gift_heels"));
        giftItemList1.add(7, new GiftItem(3000,"gift_cupid"));

        List<GiftItemChildList> giftItemChildList = new ArrayList<>();
        giftItemChildList.add(0, new GiftItemChildList(giftItemList1));

        giftItemParentLists= new ArrayList<>();
        giftItemParentLists.add(0, new GiftItemParentList(giftItemChildList));

    }
}
