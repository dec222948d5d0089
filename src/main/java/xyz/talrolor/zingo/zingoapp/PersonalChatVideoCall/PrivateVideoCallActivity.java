/*
 * Runs one side of a one-to-one paid video call, either placing it or answering it, depending on
 * the purpose extra. Both phones watch the same Firestore Call_Status document, keyed by receiver
 * then caller, and the accept, reject and dismiss buttons write to it. A server-confirmed accepted
 * status hides the ringing screens, joins the Agora channel named in CallDetails and starts a
 * one-second stopwatch that charges the caller gems_per_minute at the start of each minute. The
 * call ends through onStop, which the buttons, a remote hang-up and running out of gems call
 * directly; on the caller side it then writes a chat summary message, clears the call documents
 * and records an audit entry. A text chat under VC_Chats and a gift panel sized to the soft
 * keyboard run on the same screen.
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
import com.google.firebase.firestore.FieldValue;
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
import xyz.talrolor.zingo.zingoapp.TranslationService.TranslationService;
import xyz.talrolor.zingo.zingoapp.Utils.CallTextMessageProviderUtil;
import xyz.talrolor.zingo.zingoapp.Utils.CensoredWords;
import xyz.talrolor.zingo.zingoapp.Utils.CommonFunctionality;
import xyz.talrolor.zingo.zingoapp.Utils.MiscUtils;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;
import xyz.talrolor.zingo.zingoapp.Utils.UIDProvider;

/**
 * onStop here always calls finish, so leaving the screen by any route, including sending the app
 * to the background, also ends the call.
 */
public class PrivateVideoCallActivity extends OnlineOfflineActivity{

    // all static variables
    private static final String TAG = PrivateVideoCallActivity.class.getSimpleName();

    /**
     * Request code sent with the permission batch; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * Requested together as one batch; onRequestPermissionsResult reads grantResults by position 0
     * to 2, so it relies on this order.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //variables to initialize video call
    private RtcEngine mRtcEngine;
    /**
     * Local microphone mute state, flipped by onLocalAudioMuteClicked.
     */
    private boolean mMuted;
    private ImageView mCallBtn;
    private ImageView mMuteBtn;
    private ImageView mSwitchCameraBtn;
    private FrameLayout mLocalContainer;
    private RelativeLayout mRemoteContainer;
    private SurfaceView mLocalView, mRemoteView;

    // extra UI settings
    String caller_name,receiver_name,caller_id,receiver_id,caller_image,receiver_image;
    /**
     * Either call or receive; initScreenToShow picks the ringing screen from it.
     */
    String purpose;
    /**
     * Names both the Agora channel and the VC_Chats document that scopes this call's chat; onStop
     * sets it to null.
     */
    private String channel_name;
    String status_of_call;
    CallDetails callDetails;
    String mCurrentUserId;
    ConstraintLayout receive_call_screen_cl,make_call_screen_cl,private_video_call_screen_cl;
    ImageView call_accept_iv,call_reject_iv,call_dismiss_iv,caller_iv,receiver_iv,call_end_iv,pc_report_iv;
    TextView make_tv,stopwatch_tv,receive_tv,coins_tv,minutes_tv;
    Timer stopWatchTimer;
    /**
     * Seconds counted by the stopwatch; doAllDatabaseActivity reduces it by SECONDS_ERROR_MARGIN
     * before the summary message and the audit read it.
     */
    int duration_of_call = 0;
    User receivingUser,callingUser;

    //services and helpers required for chat feature
    FirebaseFirestore db;
    /**
     * Uid of the participant who is not signed in on this phone, set once in onCreate.
     */
    String mOtherUserId;
    String one_id_for_private_call_message;
    Timestamp timestamp;
    /**
     * Used as the document id of this call's summary message in Chats.
     */
    String saltStringInDatabase;

    // sound variables
    MediaPlayer mp;

    // chat feature variables
    RecyclerView chatRecyclerView;
    MessageVCAdapter messageVCAdapter;
    Translate translate;
    TranslationService translationService;

    //variables for toggling between private video call and giftui
    Dialog mDialogKeyboard;
    RelativeLayout parentLayout;
    CommonFunctionality cf;
    String initString = "";
    ImageView giftBtn;
    List<GiftItemParentList> giftItemParentLists;
    /**
     * Kept in step with the keyboard by the layout listener from setSoftkeyboardheight.
     */
    boolean isKeyboardShowing = false;
    /**
     * True once showGifts has built the gift adapter.
     */
    boolean firsttimeopening = false;
    TextView purchasegems;
    TextView gemscount;
    ListenerRegistration gemsListener;
    /**
     * Last measured keyboard height in pixels; 0 until the first layout pass.
     */
    int softkeyboardheight = 0;
    GiftPageAdapter giftPageAdapter;
    User currentUser;

    //viewpager for the mDialogKeyboard
     ViewPager viewPager;
     TabLayout tabLayout;

    /**
     * Price of each charged minute, from the gems_per_min extra or 120 when it is absent; drives
     * both the deduction and the coins label.
     */
    Long gems_per_minute;
    /**
     * Stay null until the other user's profile read returns; while the code is null, chat messages
     * are sent untranslated.
     */
    String trans_lang = null;
    String trans_lang_code = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before the layout is set, so no frame of the call is ever capturable.
        dontAllowScreenShot();

        setContentView(R.layout.activity_personal_chat_video_call);

        // Assumes a signed-in Firebase user; every per-user document path below is built from this
        // uid.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Default outcome for the summary message; the call-status listener replaces it with
        // Connected, Cancelled or Dismissed.
        status_of_call_in_message = "Cancelled";

        // Must run first: initScreenToShow and every Firestore path below read the purpose, ids
        // and channel set here.
        getIntentAndValues();
        initUI();
        initScreenToShow();
        saltStringInDatabase = SaltString.getSaltString();


        db = FirebaseFirestore.getInstance();
        // The ringtone is created here but started in onStart, on both the caller's and the
        // receiver's phone; mp is null if creation fails, and the call then goes on silently.
        mp = MediaPlayer.create(this,R.raw.ringtone);
        one_id_for_private_call_message = getSaltString();
        // Depends on mCurrentUserId and caller_id, so it can only be computed after
        // getIntentAndValues.
        mOtherUserId = returnOtherUserid();
        Log.d("Loki","onCreateCalled");


        // checkSelfPermission requests the whole batch as soon as one permission is missing, and
        // the short-circuit stops at that one; in that case the engine is initialized later from
        // onRequestPermissionsResult instead of here.
        if (!checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) ||
                !checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) ||
                !checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
        }
        else {
            myInitEngine();
            Log.d("Loki","myInitEngine Called");
        }

        // Listeners and button handlers are attached only after db is assigned, since each of them
        // reads or writes Firestore.
        setEventListenerToConnectCalls();
        setEndCallListener();
        setReportingBtnListener();
        setChatFeature();
        getCurrentUserAndMatchedUser();

        // Created before the language lookup so that translation can run as soon as the target
        // code arrives.
        translationService = new TranslationService(getTranslateService());
        getTranslationLanguageOfUser();

        // The gift button uses softkeyboardheight, which the layout listener installed next keeps
        // current.
        giftsview();
        setSoftkeyboardheight();
    }

    /**
     * Reads the other participant's profile from the server and keeps its language and
     * language_code; a failed read leaves both null, so chat messages stay untranslated.
     */
    private void getTranslationLanguageOfUser(){
        db.collection("Users").document(mOtherUserId).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()){
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot!=null){
                        trans_lang = documentSnapshot.getString("language");
                        trans_lang_code = documentSnapshot.getString("language_code");
                    }
                }
            }
        });
    }

    /**
     * Loads both participants' profiles in two independent server reads; whichever profile matches
     * the signed-in uid becomes currentUser and decides whether the coins and minutes labels
     * appear. receivingUser and callingUser stay null until their reads return, and the audit and
     * Chat_Users writes check for that.
     */
    private void getCurrentUserAndMatchedUser(){
        db.collection("Users").document(receiver_id)
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()&& task.getResult().exists()){
                            DocumentSnapshot documentSnapshot = task.getResult();
                            receivingUser = documentSnapshot.toObject(User.class);
                            // On the receiver's phone the own profile comes from this read; on the
                            // caller's phone it comes from the read below.
                            if (receiver_id.equals(mCurrentUserId)){
                                currentUser = receivingUser;
                                Log.d("Inside 1","1");
                                setExtraViewsVisible(currentUser);
                            }
                        }
                    }
                });

        db.collection("Users").document(caller_id)
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult().exists()){
                            DocumentSnapshot documentSnapshot = task.getResult();
                            callingUser = documentSnapshot.toObject(User.class);
                            if (caller_id.equals(mCurrentUserId)){
                                currentUser = callingUser;
                                Log.d("Inside 2","2");
                                setExtraViewsVisible(currentUser);
                            }
                        }
                    }
                });
    }


    /**
     * The labels stay hidden unless promotion_enabled is true; a missing field reads as null and
     * counts as false.
     */
    private void setExtraViewsVisible(User currentUser){
        if (currentUser.getPromotion_enabled()!=null && currentUser.getPromotion_enabled()){
            Log.d("Inside 3","3");
            Log.d("Inside currentUser",currentUser.toString());
            coins_tv.setVisibility(View.VISIBLE);
            minutes_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on first show and on every return to the foreground: starts the ringtone, marks this
     * user as in a call and attaches the gem counter listener.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Loki","onStart Called");
        startRingtone();
        setInCallStatus(true);
        getcurrentgemscount();
    }

    /**
     * Both phones listen to the same document, Call_Status/receiver/person/caller, so one write by
     * either side drives both screens. The listener is bound to the activity, so Firestore
     * detaches it when the activity stops.
     */
    private void setEventListenerToConnectCalls(){
        db.collection("Call_Status").document(receiver_id).collection("person").document(caller_id)
                .addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        if (snapshot == null) {
                            return;
                        }
                        // Snapshots served from the local cache are skipped, so only states the
                        // server holds start or end the call.
                        if(!snapshot.getMetadata().isFromCache()){

                            if (snapshot.exists()){

                                String status = snapshot.getString("call_status");
                                status_of_call = status;
                                // Accepted starts the call on both phones: on the receiver from
                                // the confirmation of its own write, on the caller from the
                                // update.
                                if (status.equals("status_accepted")){
                                    status_of_call_in_message = "Connected";
                                    myStartCall();
                                }
                                // Rejection is written by the receiver, so only the caller reacts
                                // to it; the receiver already closed its own screen in the reject
                                // handler.
                                if (status.equals("status_rejected") && (caller_id.equals(mCurrentUserId))){
                                    Toast.makeText(getApplicationContext(), "The user did not pickup your call", Toast.LENGTH_LONG).show();
                                    status_of_call_in_message = "Cancelled";
                                    stopRingtone();
                                    onStop();
                                }
                                // Dismissal is written by the caller, so only the receiver reacts
                                // to it.
                                if (status.equals("status_dismissed") && !(caller_id.equals(mCurrentUserId))){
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
     * Only the caller writes the summary message, the cleanup and the audit, so one call yields
     * one set of records and the receiver's onStop skips all of it. Example: a stopwatch at 125 s
     * becomes 120 s after the margin, and 3 s becomes -2, clamped to 0.
     */
    private void doAllDatabaseActivity(){
        if (caller_id.equals(mCurrentUserId) && !databaseActivityDone){
            databaseActivityDone = true;
            duration_of_call = duration_of_call - SECONDS_ERROR_MARGIN;   // for taking margin of error in seconds
            if (duration_of_call < 0 ) {
                duration_of_call = 0;
            }
            addMessageInDatabase();
            doDatabaseRemoval();
            addToPromotionalAuditTable();
        }

    }

    /**
     * Seconds subtracted from the measured length before the summary and audit records, and from
     * the on-screen minute count.
     */
    public static int SECONDS_ERROR_MARGIN = 5;

    /**
     * Records only connected calls with both profiles loaded and a non-zero adjusted duration. The
     * gem figure is the minute count from MiscUtils times gems_per_minute; for example 2 minutes
     * at 120 gives 240.
     */
    private void addToPromotionalAuditTable() {
        /*
        * condition prerequisite
        * callingUser not null
        * receivingUser not null - can be null if receiving user no longer exists
        * receivingUser id not null -  ditto
        * status of call must be status_accepted
        * duration of call not 0
        * */
        Log.d("Centerfold",""+status_of_call);
        Log.d("Centerfold",""+receivingUser);
        Log.d("Centerfold",""+(receivingUser == null ? null : receivingUser.getId()));
        Log.d("Centerfold",""+(receivingUser == null ? null : receivingUser.getId()));
        // status_of_call holds the last server status seen, so a call that ended before acceptance
        // returns here.
        if(status_of_call == null || !status_of_call.equals("status_accepted")
                || receivingUser == null || receivingUser.getId() == null
                || callingUser == null || callingUser.getId() == null
                || duration_of_call == 0 ){
            return;
        }
        int duration_in_seconds = duration_of_call;
        AuditSummaryService auditSummaryService = new AuditSummaryService();
        int duration_of_call_minutes;
        // duration_of_call_minutes is assigned inside the argument list because the gem total
        // later in the same argument list reads it; Java evaluates arguments left to right.
        auditSummaryService.addToPrivateCallAuditDatabaseAndIncrement(
                                new PrivateCallAudit(
                                    Timestamp.now(),
                                    duration_in_seconds,
                                    duration_of_call_minutes = MiscUtils.roundOffSecondsToNearestMinute(duration_in_seconds),
                                    receivingUser,
                                    callingUser,
                                    (long)(duration_of_call_minutes * gems_per_minute)),
                                                    channel_name);
    }

    /**
     * Deletes the shared status document so the pair's next call does not open on this call's
     * status.
     */
    private void removeFromCallStatusDatabase(){
        db.collection("Call_Status").document(receiver_id).collection("person").document(caller_id).delete();
    }

    /**
     * Called on both phones from the status listener. It switches to the in-call layout, and only
     * while channel_name is still set does it join the channel and start the stopwatch; onStop
     * clears the name, so a late accepted event after the end does not rejoin.
     */
    private void myStartCall(){
        hideCallUI();
        hideReceiveUI();
        stopRingtone();
        showPrivateVideoCallUI();
        if (channel_name!=null){
            startCall(channel_name);
            startStopWatch();
        }
    }

    private void startStopWatch() {
        // The array lets the anonymous TimerTask change the counter, which a captured local int
        // would not allow.
        final int[] time = {0};
        stopWatchTimer = new Timer();

        // The Timer runs on its own background thread, first tick at once and then every 1000 ms;
        // view changes are posted to the UI thread by updateStopwatchTime.
        stopWatchTimer.scheduleAtFixedRate(new TimerTask() {
            @ Override
            public void run() {
                // Only the caller pays. The check runs before the increment, so charges fall at 0,
                // 60, 120 s and so on: a 61-second call is charged twice.
                if (mCurrentUserId.equals(caller_id)){
                    if (time[0] % 60 == 0 ){ //checking if a minute has passed
                        cutGemsPerMinuteOrIfNotEnoughGemsThenCutCall(); //deduct gems per minute from user
                    }
                }
                // duration_of_call mirrors the counter so onStop can read the length after the
                // timer is cancelled.
                time[0] =  time[0] + 1;
                updateStopwatchTime(time[0]);
                duration_of_call = time[0];         // for storing the duration of call
            }
        },0,1000);
    }

    /**
     * Reads the caller's balance from the server; with at least one minute's price it writes the
     * reduced balance and adds the price to gems_spent, otherwise it ends the call. Example: 250
     * gems at 120 per minute leaves 130, then 10, and the third check ends the call.
     */
    private void cutGemsPerMinuteOrIfNotEnoughGemsThenCutCall() {
        db.collection("Users").document(mCurrentUserId).get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot  = task.getResult();
                            if(documentSnapshot!=null){
                                Long gems = documentSnapshot.getLong("gems");
                                // A missing gems field counts as too little and ends the call.
                                if (gems!=null && gems >= gems_per_minute){
                                    long gems_to_be_deducted;
                                    Map<String,Object> gemUpdate = new HashMap();
                                    gems_to_be_deducted = gems - gems_per_minute;
                                    // The guard above keeps the difference at zero or more, so the
                                    // computed balance is what gets stored.
                                    gemUpdate.put("gems",gems_to_be_deducted >=0 ? gems - gems_per_minute : 0);
                                    // gems is set from the value just read, while gems_spent uses
                                    // a server-side increment.
                                    gemUpdate.put("gems_spent", FieldValue.increment(gems_per_minute));
                                    db.collection("Users").document(mCurrentUserId)
                                            .update(gemUpdate)
                                            .addOnCompleteListener(new OnCompleteListener() {
                                                @Override
                                                public void onComplete(Task task) {
                                                    //gem is deducted per minute
                                                }
                                            });
                                }
                                else {
                                    stopTheCallSinceNotEnoughGems();
                                }
                            }
                        }

                    }
                });
    }



    /**
     * Called from the timer thread, so all text changes go through runOnUiThread. Example with 120
     * gems per minute: at 65 s the label shows (65-5)/60+1 = 2 min and 240 coins; at 3 s the
     * numerator -2 truncates to 0 in integer division, giving 1 min.
     */
    private void updateStopwatchTime(int time) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopwatch_tv.setText(""+(time));
                int minutes_display = ((time-SECONDS_ERROR_MARGIN)/60) + 1;
                minutes_tv.setText(minutes_display +" min");
                coins_tv.setText((minutes_display*gems_per_minute)+" coins");
                Log.d("loki stopwatch",""+(time));
            }
        });
    }

    /**
     * Overwrites In_Call/uid with the flag and the current time: true on every onStart, false on
     * dismiss, back press, reject, refused permissions and caller cleanup.
     */
    private void setInCallStatus(boolean status) {
            HashMap<String,Object> in_call_status = new HashMap<>();
            in_call_status.put("in_call",status);
            in_call_status.put("time", Timestamp.now());
            db.collection("In_Call").document(mCurrentUserId).set(in_call_status);
    }

    /**
     * Any purpose other than call or receive leaves both ringing screens hidden and attaches no
     * answer or dismiss buttons.
     */
    private void initScreenToShow() {
        if (purpose.equals("call")){
            showCallUI();
            setDismissCallButton();
            Log.d("purpose is ","Show call UI");
        }

        if (purpose.equals("receive")){
            showReceiveUI();
            setAcceptAndRejectButtons();
            Log.d("purpose is ","Show Receive UI");
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the rest repeats the dismiss button, so the other
        // phone stops ringing and the status becomes dismissed whichever side pressed back.
        super.onBackPressed();

        removeFromPrivateCallDatabase(); //stopping the ringing of the other person phone
        setDismissedInDatabase();
        setInCallStatus(false);
        stopRingtone();
        onStop();
    }

    /**
     * Caller cancels before an answer: deletes the receiver's Private_Call entry and writes
     * status_dismissed, which the receiver's listener turns into a Dismissed ending.
     */
    private void setDismissCallButton() {
        call_dismiss_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromPrivateCallDatabase(); //stopping the ringing of the other person phone
                setDismissedInDatabase();
                setInCallStatus(false);
                stopRingtone();
                onStop();
            }
        });
    }

    /**
     * Receiver side only. Accept just writes the status; the call itself starts when the listener
     * sees that write confirmed by the server.
     */
    private void setAcceptAndRejectButtons() {

        call_accept_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAcceptedInDatabase();
                stopRingtone();
            }
        });

        // Reject writes the status the caller listens for, then closes this screen at once.
        call_reject_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRejectedInDatabase();
                removeFromPrivateCallDatabase();        //for not ringing his phone forever on other user;
                setInCallStatus(false);
                stopRingtone();
                onStop();
            }
        });
    }

    private void removeFromPrivateCallDatabase() {
        db.collection("Private_Call").document(receiver_id).delete();
    }

    /**
     * Each status writer replaces the whole shared document with one status and a time, so only
     * the latest status survives.
     */
    private void setAcceptedInDatabase(){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("time",Timestamp.now());
        tempMap.put("call_status", "status_accepted");
        db.collection("Call_Status").document(receiver_id).collection("person").document(caller_id).set(tempMap);
    }

    private void setRejectedInDatabase(){
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("time",Timestamp.now());
        tempMap.put("call_status", "status_rejected");
        db.collection("Call_Status").document(receiver_id).collection("person").document(caller_id).set(tempMap);
    }

    private void setDismissedInDatabase() {
        HashMap<String, Object> tempMap = new HashMap<>();
        tempMap.put("time",Timestamp.now());
        tempMap.put("call_status", "status_dismissed");
        db.collection("Call_Status").document(receiver_id).collection("person").document(caller_id).set(tempMap);
    }

    /**
     * A remote hang-up ends the local side the same way as the end button.
     */
    private void onRemoteUserLeft() {
        onStop();
    }

    /**
     * End-call button; all teardown happens in onStop.
     */
    private void setEndCallListener() {
        call_end_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStop();
            }
        });
    }

    /**
     * Caller-side cleanup: deletes the ringing and status documents and clears the caller's
     * in-call flag.
     */
    private void doDatabaseRemoval(){
        removeFromPrivateCallDatabase();
        removeFromCallStatusDatabase();
        setInCallStatus(false);
    }


    @Override
    protected void onPause(){
        super.onPause();
    }

    /**
     * Outcome word appended to the summary message.
     */
    String status_of_call_in_message;

    /**
     * Called by the system and directly by every call-ending path. The engine and the stopwatch
     * are released before doAllDatabaseActivity, so duration_of_call is final when the summary and
     * audit read it.
     */
    @Override
    protected void onStop() {
        Log.d("Loki","On Stop Called");
        // Nulling the field makes any later onStop skip the engine release.
        if (mRtcEngine!=null){
            leaveChannel();
            RtcEngine.destroy();
            mRtcEngine = null;
        }

        if (stopWatchTimer != null){
            stopWatchTimer.cancel();
            stopWatchTimer.purge();
            stopWatchTimer = null;
        }
        doAllDatabaseActivity();

        // Cleared after doAllDatabaseActivity, which still passes the channel to the audit record.
        channel_name = null;
        super.onStop();
        finish();
    }

    /**
     * Registration of the one-shot listener in addMessageInDatabase, kept in a field so its own
     * callback can remove it.
     */
    ListenerRegistration chatListener;

    /**
     * Looks up the pair's Chats document once to choose between the first-message path, which also
     * creates the chat and its Chat_Users entries, and the normal path. The message text and the
     * other uid are fixed before the listener fires.
     */
    private void addMessageInDatabase() {
        if (mCurrentUserId.equals(caller_id)){     // making sure that messages aren't made twice
            String otherUserId =  returnOtherUserid();
            String messageToBeSent = prepareMessage();
            chatListener = db.collection("Chats").document(getDocFirstLevel(returnOtherUserid())).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                    if (snapshot == null) {
                        return;
                    }
                    // Removing on the first non-null event turns the snapshot listener into a
                    // single read, so later changes to the chat document do not resend the
                    // summary.
                    chatListener.remove();      // one read is all the record needs

                    if (!snapshot.exists()){
                        Log.d("popol","false");
                        sendMessageToDatabaseFirstTime(messageToBeSent,otherUserId);
                    }
                    else {
                        Log.d("popol","true");
                        sendMessageToDatabase(messageToBeSent,otherUserId);
                    }

                }
            });
        }

    }

    /**
     * Minutes round up from the adjusted seconds, except that zero stays zero. Example: 120 s
     * gives 120/60+1 = 3 min, 59 s gives 1 min, 0 s gives 0 min, each followed by the outcome
     * word.
     */
    private String prepareMessage() {
        return "📹   "+(duration_of_call <= 0 ? 0 : (duration_of_call/60) + 1)+" min  " +
                ""+status_of_call_in_message;
    }

    /**
     * First call between the pair: writes the message, creates the chat document with its ordered
     * user1 and user2, and adds each user to the other's Chat_Users list. All of it runs only when
     * CallTextMessageProviderUtil's check on saltStringInDatabase returns true.
     */
    private void sendMessageToDatabaseFirstTime(String messageToBeSent, String otherUserId) {

        Log.d("popol","sendMessageToDatabase inside 2"+channel_name);

        if (CallTextMessageProviderUtil.isDifferentThanStoredChannelName(saltStringInDatabase)){
            Log.d("popol","sendMessageToDatabaseFirstTime inside"+channel_name);
            String chatDocToSaveText = getDocFirstLevel(otherUserId);
            Timestamp timeNow = Timestamp.now();
            Message tempMessage = new Message(mCurrentUserId,otherUserId,"TYPE_TEXT","CATEGORY_CALL",timeNow,CensoredWords.getCensoredMessage(messageToBeSent),
                    messageToBeSent,new CallMessageDetails(duration_of_call,status_of_call),null);

            // The fixed document id means a repeated write of this summary replaces the message
            // instead of adding a second one.
            db.collection("Chats").document(chatDocToSaveText).collection("Messages")
                    .document(saltStringInDatabase).set(tempMessage);
            // Merge keeps any fields already on the chat document.
            Map saveChatMap = getChatMap(otherUserId);
            db.collection("Chats").document(chatDocToSaveText).set(saveChatMap, SetOptions.merge());
            if (callingUser != null && receivingUser != null){     // null until their lookups arrive, or if a user no longer exists
                db.collection("Chat_Users").document(callingUser.getId()).collection("Users").document(receivingUser.getId()).set(new ChatUser(receivingUser.getId(),receivingUser.getThumb_image(),receivingUser.getName(),null,timeNow,messageToBeSent,timeNow));
                db.collection("Chat_Users").document(receivingUser.getId()).collection("Users").document(callingUser.getId()).set(new ChatUser(callingUser.getId(),callingUser.getThumb_image(),callingUser.getName(),null,timeNow,messageToBeSent,timeNow));
            }
            // The merge in addToLastMessage keeps the ChatUser fields written just above.
            addToLastMessage(messageToBeSent,timeNow);
        }
    }

    /**
     * Existing chat: writes only the message and the last-message fields, behind the same check as
     * the first-message path.
     */
    private void sendMessageToDatabase(String messageToBeSent, String otherUserId) {

        Log.d("popol","sendMessageToDatabase inside 1"+channel_name);
        Log.d("popol","sendMessageToDatabase inside 2"+saltStringInDatabase);

        if (CallTextMessageProviderUtil.isDifferentThanStoredChannelName(saltStringInDatabase)){
            Log.d("popol","sendMessageToDatabase inside 3"+channel_name);
            String chatDocToSaveText = getDocFirstLevel(otherUserId);
            Timestamp timeNow = Timestamp.now();
            Message tempMessage = new Message(mCurrentUserId,otherUserId,"TYPE_TEXT","CATEGORY_CALL",timeNow,CensoredWords.getCensoredMessage(messageToBeSent),
                    messageToBeSent,new CallMessageDetails(duration_of_call,status_of_call),null);
            db.collection("Chats").document(chatDocToSaveText).collection("Messages")
                    .document(saltStringInDatabase).set(tempMessage);
            addToLastMessage(messageToBeSent,timeNow);
        }
    }

    /**
     * Updates both users' chat-list entries in one batch, so both change or neither does: the
     * sender's entry is marked read, the other user's unread.
     */
    private void addToLastMessage(String text,Timestamp currentTime){
        WriteBatch batchWriting = db.batch();
        DocumentReference currentUser = db.collection("Chat_Users").document(mCurrentUserId).collection("Users").document(mOtherUserId);
        DocumentReference otherUser = db.collection("Chat_Users").document(mOtherUserId).collection("Users").document(mCurrentUserId);
        HashMap<String,Object> currentMap = new HashMap<>();
        currentMap.put("last_message",text);
        currentMap.put("last_time",currentTime);
        currentMap.put("readStatus",true);
        HashMap<String,Object> otherMap = new HashMap<>();
        otherMap.put("last_message",text);
        otherMap.put("last_time",currentTime);
        otherMap.put("readStatus",false);
        batchWriting.set(currentUser,currentMap,SetOptions.merge());
        batchWriting.set(otherUser,otherMap,SetOptions.merge());
        Log.d("uiop","Before onCompleteCalled");
        batchWriting.commit();
    }

    /**
     * Orders the two uids by String.compareTo so both phones build the same document id; for uids
     * b and a either side gets ab.
     */
    private String getDocFirstLevel(String otherUserId) {
        return (mCurrentUserId.compareTo(otherUserId) < 0) ? mCurrentUserId + otherUserId : otherUserId + mCurrentUserId;
    }

    /**
     * Uses the same ordering as getDocFirstLevel, so user1 is always the smaller uid.
     */
    private Map getChatMap(String otherUserId){
        Map returnMap = new HashMap();
        if (this.mCurrentUserId.compareTo(otherUserId) < 0){
            returnMap.put("user1",this.mCurrentUserId);
            returnMap.put("user2",otherUserId);
        }
        else {
            returnMap.put("user1",otherUserId);
            returnMap.put("user2",this.mCurrentUserId);
        }
        return returnMap;
    }

    private void startRingtone(){
        // mp is null when MediaPlayer.create failed.
        if (mp!=null){
            mp.start();
            mp.setLooping(true);
        }
    }

    private void stopRingtone(){
        if (mp!=null) {
            mp.stop();
        }
    }

    /**
     * Binds the call views and builds the gift dialog once; mDialogKeyboard must exist before
     * onStart, which looks up the gem counter inside it.
     */
    private void initUI() {
        mLocalContainer = findViewById(R.id.local_video_view_container);
        mRemoteContainer = findViewById(R.id.remote_video_view_container);
        // mCallBtn and call_end_iv are bound to the same view; the click listener is set on
        // call_end_iv.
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


        //gifts view
        setUpGiftList();
        // The gift list is built before the dialog because showGifts later passes it to
        // GiftPageAdapter; this one dialog is reused for every opening.
        mDialogKeyboard = new Dialog(PrivateVideoCallActivity.this,android.R.style.Theme_NoTitleBar);
        mDialogKeyboard.setContentView(R.layout.activity_chat_gifts);
        purchasegems=  mDialogKeyboard.findViewById(R.id.purchase_gems);

        //initialize viewPager to our mDialogKeyboard
        viewPager=mDialogKeyboard.findViewById(R.id.pager);
        tabLayout=mDialogKeyboard.findViewById(R.id.tablayout);
        // Tabs follow the pager's pages once showGifts sets the adapter.
        tabLayout.setupWithViewPager(viewPager);

    }

    private void showReceiveUI() {
        receive_call_screen_cl.setVisibility(View.VISIBLE);
        // Picasso shows the avatar drawable until the caller image loads.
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
     * Returns false when the permission is missing and, as a side effect, requests all of
     * REQUESTED_PERMISSIONS, not just the one checked.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }

        return true;
    }

    /**
     * Each of the three must be granted; a single refusal clears the in-call flag and ends the
     * screen, while full consent initializes the engine that onCreate skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[2] != PackageManager.PERMISSION_GRANTED
                    ) {


                showLongToast("Need permissions " + Manifest.permission.RECORD_AUDIO +
                        "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                setInCallStatus(false);
                onStop();
                return;
            }

            myInitEngine();
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    private void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The engine must exist before video is enabled and the local canvas attached; on a null
     * engine setupVideoConfig does nothing and setupLocalVideo only adds the preview view.
     */
    private void myInitEngine() {
        initializeEngine();

        setupVideoConfig();

        Log.d("Loki","Setup Local Video Called");
        setupLocalVideo();
    }

    /**
     * Reads the launching intent: purpose picks the screen, and CallDetails supplies both parties
     * and the channel, so it must be present.
     */
    private void getIntentAndValues() {
        purpose = getIntent().getStringExtra("purpose");
        callDetails = getIntent().getParcelableExtra("CallDetails");
        Log.d("Dance pe chance",callDetails.toString());
        caller_name = callDetails.getCaller_name();
        caller_image = callDetails.getCaller_image();
        caller_id = callDetails.getCaller_id();
        receiver_name = callDetails.getReceiver_name();
        receiver_image = callDetails.getReceiver_image();
        receiver_id = callDetails.getReceiver_id();
        channel_name = callDetails.getChannel_name();
        // 120 is used when the launcher passes no price.
        gems_per_minute = getIntent().getLongExtra("gems_per_min", 120L);
        Log.d("Loki Channel received",channel_name);
        Log.d("purpose is ",purpose);
    }

    /**
     * Ends the call first, then posts the toast through runOnUiThread.
     */
    private void stopTheCallSinceNotEnoughGems() {
        onStop();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Please buy more gems", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Report button: reads the current and then the other user's profile from the server and opens
     * the report dialog only when both reads succeed; a failed read does nothing.
     */
    private void setReportingBtnListener() {
        cf = new CommonFunctionality(this);
        pc_report_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.collection("Users").document(mCurrentUserId).get(Source.SERVER)
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                User currentUser = task.getResult().toObject(User.class);
                                String otherPersonId = returnOtherUserid();
                                db.collection("Users").document(otherPersonId).get(Source.SERVER)
                                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(Task<DocumentSnapshot> task) {
                                                if (!task.isSuccessful()) {
                                                    return;
                                                }
                                                User otherUser = task.getResult().toObject(User.class);
                                                cf.showReportingDialogInPrivateCall(PrivateVideoCallActivity.this,otherUser,currentUser);
                                            }
                                        });
                            }
                        });
            }
        });
    }

    /**
     * Caller and receiver ids come from the intent, so the other uid is whichever of the two is
     * not the signed-in user.
     */
    private String returnOtherUserid() {
        if (mCurrentUserId.equals(caller_id)){
            return receiver_id;
        }
        else
            return caller_id;
    }

    /**
     * FLAG_SECURE blocks screenshots and screen recording of this window.
     */
    private void dontAllowScreenShot() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Builds an 18-character string from 36 upper-case letters and digits; nextFloat is below 1,
     * so the index stays within 0 to 35.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 18) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }

    /**
     * The engine reports join, video and offline events to mRtcEventHandler; a creation failure is
     * rethrown unchecked with the stack trace in its message.
     */
    private void initializeEngine() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            Log.d("poitr","initializeEngine Called");
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Joins with uid 0 so the engine assigns one; if no engine exists yet, it builds one first.
     */
    private void joinChannel(String channel_name) {
        String appId = getString(R.string.agora_app_id);
        // The first joinChannel argument is this resource string, or null when it is empty.
        String accessToken = TextUtils.isEmpty(appId) ? null : appId;

        if(mRtcEngine != null){
            mRtcEngine.joinChannel(accessToken, channel_name, "Extra Optional Data", 0);
            Log.d("Poland","joinChannel Called and not null");
            Log.d("Poland","channel name is "+ channel_name);
        }
        else {
            myInitEngine();
            mRtcEngine.joinChannel(accessToken, channel_name, "Extra Optional Data", 0);
            Log.d("Poland","joinChannel Called and null");
            Log.d("Poland","channel name is "+ channel_name);

        }

    }

    private void leaveChannel() {
        if(mRtcEngine!=null){
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * Flips the mute flag, applies it to the local audio stream and swaps the icon to match; it
     * needs the engine, which exists only between initialization and onStop.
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
        Log.d("Loki Private Video Call",channel);
        joinChannel(channel);
    }


    /**
     * The local preview is created once at engine setup with uid 0 for the local user; media
     * overlay z-order draws this SurfaceView above the remote one.
     */
    private void setupLocalVideo() {
        mLocalView = RtcEngine.CreateRendererView(getBaseContext());
        mLocalView.setZOrderMediaOverlay(true);
        mLocalContainer.addView(mLocalView);
        if(mRtcEngine!=null){
            mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        }
    }

    private void removeLocalVideo() {
        if (mLocalView != null) {
            mLocalContainer.removeView(mLocalView);
        }
        mLocalView = null;
    }

    /**
     * Enables video and fixes the encoder at 640x360, 15 fps, portrait; skipped when the engine is
     * null.
     */
    private void setupVideoConfig() {
        if(mRtcEngine!=null){
            mRtcEngine.enableVideo();
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_640x360,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        }
    }

    int previous_uid = 0;

    /**
     * Adds at most one renderer per remote uid: the container's children are tagged with the uid
     * they show, and a match ends the method.
     */
    private void setupRemoteVideo(int uid) {
        Log.d("Loki REMOTE ","previous_uid    :    "+previous_uid +"       uid      :      "+ uid);
        Log.d("Loki REMOTE ","1");
        int count = mRemoteContainer.getChildCount();
        View view = null;
        Log.d("Loki REMOTE ","2");

        Log.d("Loki REMOTE ","3");

        for (int i = 0; i < count; i++) {
            Log.d("Loki REMOTE ","4");
            View v = mRemoteContainer.getChildAt(i);
            Log.d("Loki REMOTE ","5");
            // getTag returns Object; the instanceof check keeps untagged children out of the cast.
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                Log.d("Loki REMOTE ","5");
                view = v;
            }
            Log.d("Loki REMOTE ","6");
        }

        // a view for this uid is already shown
        if (view != null) {
            Log.d("Loki REMOTE ","7");

            return;
        }
        Log.d("Loki REMOTE ","8");

        // New remote views are appended; views for earlier uids stay in the container.
        mRemoteView = RtcEngine.CreateRendererView(getBaseContext());
        mRemoteContainer.addView(mRemoteView);

        if(mRtcEngine!=null){
            mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            mRemoteView.setTag(uid);
        }
        Log.d("Loki REMOTE ","9");
    }

    private void removeRemoteVideo() {
        if (mRemoteView != null) {
            mRemoteContainer.removeView(mRemoteView);
        }
        mRemoteView = null;
    }

    /**
     * Engine callbacks arrive on the SDK's own thread, so each handler posts its view work with
     * runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }


        @Override
        public void onRemoteVideoStateChanged(final int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            // Only the decoding state, reached when remote frames start arriving, adds a view;
            // other states change nothing here.
            if (state == Constants.REMOTE_VIDEO_STATE_DECODING) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // UIDProvider decides whether this uid differs from the stored one; when
                        // it reports no difference the event is dropped before any view work.
                        if(!UIDProvider.isDifferentThanStoredUid(uid)){
                            return;
                        }
                        Log.d("Loki","previous_uid = "+previous_uid+"  uid = "+ uid);
                        setupRemoteVideo(uid);
                    }
                });
            }
        }

        // Any remote user going offline, for any reason, ends this call.
        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("hippo","onRemoteUserLeftCalled");
                    onRemoteUserLeft();
                }
            });
        }
    };

    //chat feature start
    private void setChatFeature(){
        // Needs db, channel_name and mOtherUserId, all set earlier in onCreate.
        setUpMessageRecyclerView();
        getTextandSendToDatabaseWhileChatting();
    }
    /**
     * Send button: empty input is ignored; otherwise the text is handed over and the box cleared
     * at once, without waiting for the write.
     */
    private void getTextandSendToDatabaseWhileChatting() {
        EditText editTextMessage = findViewById(R.id.messageEditTextVC);
        ImageView sendMessageBtn = findViewById(R.id.sendBtnVC);
        sendMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(editTextMessage.getText().toString())) {
                    sendMessageToDatabaseWhileChatting(editTextMessage.getText().toString());
                    editTextMessage.setText("");
                    Log.d("zxcvb","sendMessageToDatabase");
                }
            }
        });
    }

    private void sendMessageToDatabaseWhileChatting(String messageToBeSent) {
        String chatDocToSaveText = getDocFirstLevel();
        Timestamp timeNow=Timestamp.now();
        MessageVC tempMessageVC;
        if (trans_lang_code == null){
            tempMessageVC = new MessageVC(mCurrentUserId,returnOtherUserid(),timeNow, CensoredWords.getCensoredMessage(messageToBeSent),
                    MessageVC.CATEGORY_TEXT,null,messageToBeSent,null,null);
        }
        else {
            String textToBeTranslated = null;
            if (CensoredWords.getCensoredMessage(messageToBeSent) !=null){
                Log.d("polka1",CensoredWords.getCensoredMessage(messageToBeSent));
                Log.d("polka2",trans_lang_code);
                // Runs the translation synchronously on the UI thread; getTranslateService relaxed
                // StrictMode for this thread, so the network call is not rejected.
                textToBeTranslated = translationService.translate(CensoredWords.getCensoredMessage(messageToBeSent), trans_lang_code);
                Log.d("polka3",textToBeTranslated);
            }
            tempMessageVC = new MessageVC(mCurrentUserId,returnOtherUserid(),timeNow,CensoredWords.getCensoredMessage(messageToBeSent),
                    MessageVC.CATEGORY_TEXT,null,messageToBeSent,textToBeTranslated,null);

        }
        // channel_name must still be set; it names the document that scopes this call's messages.
        db.collection("VC_Chats").document(chatDocToSaveText).collection("Chats").document(channel_name)
                .collection("Messages").add(tempMessageVC);
    }

    /**
     * Same ordering rule as the one-argument version, using mOtherUserId.
     */
    private String getDocFirstLevel(){
        return (mCurrentUserId.compareTo(mOtherUserId) < 0) ? mCurrentUserId + mOtherUserId : mOtherUserId + mCurrentUserId;
    }

    private void setUpMessageRecyclerView() {
        chatRecyclerView = findViewById(R.id.message_recycler_view_vc);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout puts position 0, the newest message under the descending query, at the
        // bottom next to the input box.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setStackFromEnd(true);
        getMessages();
    }

    /**
     * Listens to this call's messages newest first and rebuilds the whole list and a fresh adapter
     * on every change, so the view matches the latest snapshot.
     */
    private void getMessages(){
        String chatDocToSaveText = getDocFirstLevel();
        db.collection("VC_Chats").document(chatDocToSaveText).collection("Chats").document(channel_name)
                .collection("Messages")
                .orderBy("time", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                if (error != null) {
                    Log.d("ChatActivity","10");
                    return;
                }
                // Fields are copied by name; a missing field comes back null and stays null in
                // MessageVC.
                List<MessageVC> messageList = new ArrayList<>();
                for (QueryDocumentSnapshot doc : value) {
                    Log.d("MessageFragment","100");
                    MessageVC message = new MessageVC(doc.getString("sent_by_id"),doc.getString("received_by_id"),(Timestamp) doc.get("time"),doc.getString("text"),
                            doc.getString("category"),null,doc.getString("uncensored_message"),doc.getString("translated_text"),doc.getString("imageUrl"));
                    messageList.add(message);
                }

                // A new Translate client is built from the credentials resource on every snapshot;
                // without one the adapter is created without translation support.
                Translate translate = getTranslateService();

                if( translate != null){
                    TranslationService translationService = new TranslationService(translate);
                    messageVCAdapter = new MessageVCAdapter(messageList,translationService);
                }
                else {
                    messageVCAdapter = new MessageVCAdapter(messageList);
                }

                chatRecyclerView.setAdapter(messageVCAdapter);
                messageVCAdapter.notifyDataSetChanged();
                // Position 0 is the newest message, so this keeps the latest in view.
                chatRecyclerView.scrollToPosition(0);
                Log.d("MessageFragment","1000");

            }
        });
    }


    //initialize google translate service using json file of the credential
    public Translate getTranslateService(){
        Translate translate;
        // Permitting everything on this thread's StrictMode policy lets the resource read here,
        // and later translation calls on the UI thread, run without violations; the policy stays
        // in force after this method returns.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);
        // try-with-resources closes the stream on both paths; a read or parse failure returns
        // null, which callers treat as no translation.
        try (InputStream inputStream = getResources().openRawResource(R.raw.translate_credentials)) {
            GoogleCredentials credentials = GoogleCredentials.fromStream(inputStream);
            translate = TranslateOptions.newBuilder().setCredentials(credentials).build().getService();
        }
        catch (IOException IO) {
            IO.printStackTrace();
            return null;
        }
        return translate;
    }
    //chat feature end

    //GIFT UI start
    //toggling the chat to gift service
    private void opensoftkeyboard() {
        // Only called when the keyboard is not showing, so the toggle opens it.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }

    //making purchase
    public void purchase_gems_intent(View view){
        // Starting another activity stops this one, and onStop here ends the call.
        Intent intent = new Intent(PrivateVideoCallActivity.this, PurchaseGemsActivity.class);
        startActivity(intent);
    }

    //get current gems count
    private void getcurrentgemscount(){
        // The counter lives in the gift dialog, so initUI must have built mDialogKeyboard first.
        // The activity-bound listener is dropped at onStop and added again by the next onStart.
        gemscount=mDialogKeyboard.findViewById(R.id.current_gems_count);
        gemsListener =  db.collection("Users").document(mCurrentUserId).addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if (snapshot == null) {
                    return;
                }
                Log.d("snap", "onEvent: .....");
                Long currentgems = snapshot.getLong("gems");
                // A missing gems field is shown as 0.
                if(currentgems == null){
                    gemscount.setText("0");
                }
                else{
                    gemscount.setText("" + currentgems);
                }
            }
        });

    }

    /**
     * Gift button: the panel is sized from the keyboard height, so when the keyboard is hidden it
     * is opened first and the panel shown 250 ms later, only if a height above 100 px was measured
     * by then.
     */
    private void giftsview(){
        giftBtn = findViewById(R.id.gift_icon);
        giftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isKeyboardShowing){
                    showGifts();
                }
                else{
                    opensoftkeyboard();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(softkeyboardheight > 100){
                                showGifts();
                            }
                        }
                    },250);
                }

            }
        });
    }

    /**
     * The adapter is built on the first opening only and keeps the keyboard height measured then;
     * later openings just reshow the dialog. Example: a 900 px keyboard gives the adapter
     * 900-20-45-16 = 819 px and the window 794 px.
     */
    private void showGifts(){
        //setting view pager to the FragementpagerAdapter
        if(!firsttimeopening){
            firsttimeopening = true;
            ChatToGiftTransferObject chatToGiftTransferObject = new ChatToGiftTransferObject(db, mCurrentUserId,mOtherUserId,getDocFirstLevel(), ChatToGiftTransferObject.VIDEO_CALL,channel_name);
            giftPageAdapter = new GiftPageAdapter(this,giftItemParentLists,chatToGiftTransferObject,softkeyboardheight-20-45-16);// taking into account the space accupied by the padding used in parentlayout and, the text displaying current gems
            viewPager.setAdapter(giftPageAdapter);
        }
        // NOT_TOUCH_MODAL passes touches outside the dialog to the call screen behind it, and
        // WATCH_OUTSIDE_TOUCH with setCanceledOnTouchOutside closes the panel on such a touch.
        mDialogKeyboard.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        mDialogKeyboard.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        mDialogKeyboard.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Keeps the call video undimmed behind the panel.
        mDialogKeyboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialogKeyboard.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wlp=mDialogKeyboard.getWindow().getAttributes(); // mDialogKeyboard is global;
        wlp.width=WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height=softkeyboardheight-20-45-16-25;
        Log.d("heightt", "showGifts: "+softkeyboardheight);
        // Bottom gravity with the keyboard-derived height places the panel over the area the
        // keyboard covered.
        wlp.gravity=Gravity.BOTTOM | Gravity.LEFT;
        wlp.dimAmount=0.0f;
        mDialogKeyboard.show();
    }


    /**
     * Recomputes the keyboard height on every layout pass as the gap between the root view's
     * height and the visible frame's bottom. Example: root 2000 px and visible bottom 1200 give
     * 800, above 2000*0.15 = 300, so isKeyboardShowing turns true; a gap of 100 stays below and
     * counts as closed.
     */
    private void setSoftkeyboardheight(){
        parentLayout=findViewById(R.id.private_chat_parent_layout);
        parentLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        parentLayout.getWindowVisibleDisplayFrame(r);
                        int screenHeight = parentLayout.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        softkeyboardheight = screenHeight - r.bottom;

                        if (softkeyboardheight > screenHeight * 0.15 ) { // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened
                            if (!isKeyboardShowing) {
                                isKeyboardShowing = true;
                            }
                        }
                        else {
                            // keyboard is closed
                            if (isKeyboardShowing) {
                                isKeyboardShowing = false;

                            }
                        }
                    }
                });
    }

    //to set the gift list to the viewpager
    private void setUpGiftList(){
       // Eight gifts with their gem prices, nested as one child list inside one parent list, the
       // shape GiftPageAdapter takes.
       List<GiftItem>giftItemListkiss = new ArrayList<>();
       giftItemListkiss.add(0, new GiftItem(50,"gift_kiss"));
       giftItemListkiss.add(1, new GiftItem(100,"gift_rose"));
       giftItemListkiss.add(2, new GiftItem(200,"gift_perfume"));
       giftItemListkiss.add(3, new GiftItem(300,"gift_teddy"));
       giftItemListkiss.add(4, new GiftItem(500,"gift_ilovu"));
       giftItemListkiss.add(5, new GiftItem(800,"gift_bouquet"));
       giftItemListkiss.add(6, new GiftItem(1500,"gift_heels"));
       giftItemListkiss.add(7, new GiftItem(3000,"gift_cupid"));
       List<GiftItemChildList> giftItemChildList = new ArrayList<>();
       giftItemChildList.add(0, new GiftItemChildList(giftItemListkiss));
       giftItemParentLists = new ArrayList<>();
       giftItemParentLists.add(0, new GiftItemParentList(giftItemChildList));
    }
    //GIFT UI end


    @Override
    protected void onRestart(){
        // If the gift panel was open, the keyboard it sits over is reopened.
        if(mDialogKeyboard.isShowing()){
            opensoftkeyboard();
        }
        super.onRestart();
    }
}
