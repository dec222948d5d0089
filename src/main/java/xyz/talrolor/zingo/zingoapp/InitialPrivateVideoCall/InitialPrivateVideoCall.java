/*
 * Runs a simulated incoming video call: it picks a random stored video record for the "time" slot
 * passed in the intent, shows that record's name and image on a ringing screen while the local
 * camera preview runs, and plays the video once the call is accepted. Firestore reads run
 * asynchronously and fill fields that the later message writes depend on: the other user's id,
 * name, images and up to three messages, and the current user's name, images and translation
 * language. Accept, reject, end and video completion all go through onStop. It stops the timer and
 * ringtone, may write the stored messages into the chat collections as a conversation between the
 * two users, and finishes the activity.
 */
package xyz.talrolor.zingo.zingoapp.InitialPrivateVideoCall;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureConfig;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatUser;
import xyz.talrolor.zingo.zingoapp.ChatFeature.Message;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.TranslationService.TranslationService;
import xyz.talrolor.zingo.zingoapp.Utils.CensoredWords;
import xyz.talrolor.zingo.zingoapp.Utils.InitialCallMessageProviderUtil;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class InitialPrivateVideoCall extends OnlineOfflineActivity {

    /**
     * Passed to requestPermissions in checkPermissionAndStartCamera; only the camera permission is
     * asked for.
     */
    private static final String[] REQUESTED_PERMISSIONS = new String[] { Manifest.permission.CAMERA };
    /**
     * Selects the lens in startCamera: 0 means front and any other value means back; startCamera
     * increments it after each bind.
     */
    int lensToggleCount;
    /**
     * Request code matched in onRequestPermissionsResult to tell this camera request apart from
     * any other.
     */
    static final int PERMISSION_REQ_ID = 2213;
    private FirebaseAnalytics mFirebaseAnalytics;

    TextureView textureView;
    FirebaseFirestore db;
    ImageView caller_iv, call_accept_iv, call_reject_iv, end_call_iv;
    TextView receive_tv;
    User currentUser;
    String mCurrentName, mCurrentImage, mCurrentThumbImage;

    Timer stopWatchTimer;
    TextView stopwatch_tv;
    MediaPlayer mp;

    ConstraintLayout receive_call_screen_cl;
    VideoView remoteVideoView;

    /**
     * Set only by a successful second read in doInitialVideoSetup; until then they stay null, and
     * null messages make sendMultipleMessagesToUser send nothing.
     */
    String mOtherThumbImage, mOtherName, mOtherImage, mOtherUserId, mCurrentUserId;
    String message1, message2, message3;

    TranslationService translationService;
    String trans_lang_code;

    Boolean firstTime = true;
    Translate translate;

    /**
     * Video slot index from the intent extra; it chooses both the count field name and the video
     * subcollection document.
     */
    int time = 0;
    Boolean message_sent = false;
    /**
     * Generated once per activity instance and checked in doDatabaseActivity to decide whether the
     * stored messages are written.
     */
    String saltString = SaltString.getSaltString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dontAllowScreenShot();

        setContentView(R.layout.activity_initial_private_video_call);

        db = FirebaseFirestore.getInstance();
        mCurrentUserId = FirebaseAuth.getInstance().getUid();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // initUI must run first because every later step reads the view fields it assigns.
        initUI();
        // The Firestore callback inside reads time, which is set a few lines below; it still sees
        // the extra because the listener is delivered on the main thread only after onCreate
        // returns.
        doInitialVideoSetup();
        getCurrentUserDetails();
        showCallReceiveUI();
        initializeTransalation();
        time = getIntent().getIntExtra("time", 0);

        checkPermissionAndStartCamera();
        startRingtone();
        callAcceptFunction();
        callRejectFunction();
        endCallFunction();
    }

    private void dontAllowScreenShot(){
        //THIS WILL PREVENT USER FROM SCREENSHOT
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void endCallFunction() {
        end_call_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onStop directly so the cleanup and finish() there run at once instead of
                // waiting for the system callback.
                onStop();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the user as in a call each time the activity starts; the false write happens in
        // doDatabaseActivity.
        setInCallStatus(true);
    }

    private void initializeTransalation() {
        Translate translate = getTranslateService();
        if(translate != null){
            translationService = new TranslationService(translate);
        }
    }

    /**
     * Creates an authorized Translate service using the credentials stored in the raw resources.
     *
     * @return an authorized Translate service, or null if the credentials could not be read
     */
    public Translate getTranslateService(){

        // The permit-all thread policy stops StrictMode from blocking network calls made later on
        // the main thread, such as the translation in sendMessageToDatabaseFirstTime.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // try-with-resources closes the raw stream even when reading the credentials fails; on
        // IOException the method returns null and initializeTransalation leaves translationService
        // unset.
        try (InputStream inputStream = getResources().openRawResource(R.raw.translate_credentials)) {
            GoogleCredentials myCredentials = GoogleCredentials.fromStream(inputStream);
            // Also stores the service in the translate field, which the local variable of the same
            // name in initializeTransalation shadows.
            translate = TranslateOptions.newBuilder().setCredentials(myCredentials).build().getService();
            return translate;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes two chained server reads: first the number of videos for the current slot, then one
     * random video document from that slot. Example: time 2 reads field "number2"; if it holds 5,
     * nextInt(5) yields 0 to 4, say 3, and Static_Call_Videos/2/videos/3 is loaded. A missing,
     * zero or negative count returns early, which also keeps nextInt from throwing on a
     * non-positive bound; then nothing is shown and no messages get stored.
     */
    private void doInitialVideoSetup() {
        db.collection("Static_Number_Of_Call_Videos")
                .document("number_of_videos")
                .get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if(task.isSuccessful() && task.getResult() != null){
                    Long number= task.getResult().getLong("number" + time);
                    if(number == null || number <= 0){
                        return;
                    }
                    int random =  new Random().nextInt(number.intValue());

                    db.collection("Static_Call_Videos")
                            .document(time + "")
                            .collection("videos")
                            .document(random + "")
                            .get(Source.SERVER)
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if(task.isSuccessful() && task.getResult() != null){
                                        String remoteVideoUrl = task.getResult().getString("video_url");
                                        // The id read here becomes the other party in every chat
                                        // write made from onStop.
                                        mOtherUserId = task.getResult().getString("id");
                                        mOtherThumbImage = task.getResult().getString("thumb_image");
                                        mOtherName = task.getResult().getString("name");
                                        mOtherImage = task.getResult().getString("image");
                                        message1 = task.getResult().getString("message1");
                                        message2 = task.getResult().getString("message2");
                                        message3 = task.getResult().getString("message3");

                                        Uri uri = Uri.parse(remoteVideoUrl);
                                        remoteVideoView.setVideoURI(uri);
                                        remoteVideoView.requestFocus();
                                        // Positions playback 100 ms into the clip; playback itself
                                        // begins only on accept.
                                        remoteVideoView.seekTo(100);
                                        remoteVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                // When the clip ends, the call ends the same way as
                                                // pressing end.
                                                onStop();
                                            }
                                        });
                                        // The caller image and name are set only after the record
                                        // is loaded; before that this code leaves them untouched.
                                        doFurtherSetup();
                                    }
                                }
                            });
                }
            }
        });
    }

    private void doFurtherSetup() {
        Picasso.get().load(mOtherImage).into(caller_iv);
        receive_tv.setText(mOtherName);
    }

    private void callRejectFunction() {
        call_reject_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStop();
            }
        });
    }

    private void callAcceptFunction() {
        call_accept_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order on accept: the stopwatch starts, the ringtone stops, the ringing overlay
                // hides, then the remote clip plays.
                startStopWatch();
                stopRingtone();
                hideReceiveUI();
                remoteVideoView.start();
            }
        });
    }

    private void startRingtone() {
        mp = MediaPlayer.create(this, R.raw.ringtone);
        if(mp != null){
            mp.start();
            // Looping keeps the ringtone going until stopRingtone runs from accept or onStop.
            mp.setLooping(true);
        }
    }

    private void stopRingtone() {
        if(mp != null){
            // Only stops playback; the null check covers MediaPlayer.create returning null when
            // the resource can't be played.
            mp.stop();
        }
    }

    private void startStopWatch() {
        // schedule task
        final int[] i = {0};
        stopWatchTimer = new Timer();
        // Runs on the Timer's own thread with no initial delay, so the first tick shows 1 at once
        // and each later second adds one: 1, 2, 3.
        stopWatchTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                i[0]++;
                updateStopwatchTime(i[0]);
            }
        }, 0, 1000L);
    }

    private void updateStopwatchTime(final int i) {
        // TextView changes must happen on the UI thread, so each tick from the Timer thread is
        // posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                  stopwatch_tv.setText(i + "");
                  Log.d("loki stopwatch", i + "");
            }
        });
    }

    private void initUI(){
        remoteVideoView = findViewById(R.id.remote_video_view_container);
        receive_call_screen_cl = findViewById(R.id.receive_call_screen);
        call_accept_iv = findViewById(R.id.call_accept_iv);
        call_reject_iv = findViewById(R.id.call_reject_iv);
        stopwatch_tv = findViewById(R.id.stopwatch_tv);
        textureView = findViewById(R.id.local_video_view_container);
        caller_iv = findViewById(R.id.caller_iv);
        receive_tv = findViewById(R.id.receive_tv);
        end_call_iv = findViewById(R.id.end_call_iv);

    }

    private void hideReceiveUI() {
        // INVISIBLE hides the overlay and its buttons but keeps its layout space.
        receive_call_screen_cl.setVisibility(View.INVISIBLE);
    }

    private void showCallReceiveUI() {
        receive_call_screen_cl.setVisibility(View.VISIBLE);
    }

    /**
     * Cleanup runs in this order: cancel and drop the timer so no more ticks post updates, stop
     * the ringtone, do the database writes, then finish. It is called directly by the button and
     * completion listeners as well as by the system, so it can run more than once per instance;
     * the timer null check turns the first block into a no-op after the first run.
     */
    @Override
    protected void onStop() {
        Log.d("Loki","On Stop Called");
        if(stopWatchTimer != null) {
            stopWatchTimer.cancel();
            stopWatchTimer.purge();
            stopWatchTimer = null;
        }
        stopRingtone();
        doDatabaseActivity();
        super.onStop();
        finish();
    }

    private void doDatabaseActivity() {
        Log.d("animoji", "1");
        // The messages and the in_call=false write happen only when this check on saltString
        // passes; otherwise onStop only stops the media and the timer.
        if(InitialCallMessageProviderUtil.isDifferentThanStoredChannelName(saltString)){
            Log.d("animoji", "2");
            sendMultipleMessagesToUser();
            setInCallStatus(false);
        }
    }

    private void sendMultipleMessagesToUser() {
        // Each message is sent only if the loaded video document held it; after a failed or
        // skipped load all three are null and nothing is written.
        if(message1 != null){
            sendOneMessagesToUser(message1);
        }
        if(message2 != null){
            sendOneMessagesToUser(message2);
        }
        if(message3 != null){
            sendOneMessagesToUser(message3);
        }
    }

    private void sendOneMessagesToUser(String str) {
        sendMessageToDatabaseFirstTime(str);
        Log.d("zxcvb","sendMessageToDatabaseFirstTime");
    }

    private void getCurrentUserDetails() {
        // Replaces the uid already set in onCreate with the signed-in user's uid.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        db.collection("Users")
                .document(mCurrentUserId)
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // On a failed read or a missing document, the name, images and language
                        // stay null, and messages are later stored without a translation.
                        if(task.isSuccessful() && task.getResult().getData() != null){
                            currentUser = task.getResult().toObject(User.class);
                            trans_lang_code = currentUser.getTrans_lang_code();
                            mCurrentName = currentUser.getName();
                            mCurrentThumbImage = currentUser.getThumb_image();
                            mCurrentImage = currentUser.getImage();
                        }
                    }
                });
    }

    /**
     * Writes one loaded message as a conversation between the video's user and the current user.
     * The Message gets the two ids in the reverse order from sendMessageToDatabase, plus the
     * censored text and the raw text twice; when trans_lang_code is set, a translation of the
     * censored text is added. It then merges the sorted user pair into the chat document,
     * overwrites both Chat_Users entries, and updates last_message with the censored text. Every
     * write is started without waiting for or checking its result.
     */
    private void sendMessageToDatabaseFirstTime(String str) {
        String messageId = getDocFirstLevel();

        Timestamp now = Timestamp.now();
        Message message= null;
        // posting message
        if(trans_lang_code == null){
            message = new Message(
                    mOtherUserId,
                    mCurrentUserId,
                    "TYPE_TEXT",
                    "CATEGORY_MESSAGE",
                    now,
                    CensoredWords.getCensoredMessage(str),
                    str,
                    null,
                    str
            );
        } else {
            String trans_text = null;
            // If censoring yields null, the message keeps a null translation.
            if(CensoredWords.getCensoredMessage(str) != null){
                Log.d("polka1",CensoredWords.getCensoredMessage(str));
                Log.d("polka2", trans_lang_code);
                // A synchronous call on the calling thread, which is the main thread when reached
                // from onStop.
                trans_text = translationService.translate(CensoredWords.getCensoredMessage(str),trans_lang_code) ;
                Log.d("polka3", trans_text);
            }

            message = new Message(
                    mOtherUserId,
                    mCurrentUserId,
                    "TYPE_TEXT",
                    "CATEGORY_MESSAGE",
                    now,
                    CensoredWords.getCensoredMessage(str),
                    str,
                    null,
                    str,
                    trans_text
            );
        }
        db.collection("Chats")
                .document(messageId)
                .collection("Messages")
                .add(message);

// adding chat end user in main chat end user collection
        Map map = getChatMap();
        // Merge keeps any other fields already in the chat document while setting user1 and user2.
        db.collection("Chats")
                .document(messageId)
                .set(map, SetOptions.merge());

// adding chat entry of other user for me
        db.collection("Chat_Users")
                .document(mCurrentUserId)
                .collection("Users")
                .document(mOtherUserId)
                .set(new ChatUser(
                        mOtherUserId,
                        mOtherThumbImage,
                        mOtherName,
                        null,
                        now,
                        str,
                        now));

// adding chat entry of me for other user
        db.collection("Chat_Users")
                .document(mOtherUserId)
                .collection("Users")
                .document(mCurrentUserId)
                .set(new ChatUser(
                        mCurrentUserId,
                        mCurrentThumbImage,
                        mCurrentName,
                        null,
                        now,
                        str,
                        now));

        // Passes the censored text, so last_message can differ from the raw text stored in the
        // ChatUser entries above.
        writeToLastMessageDatabase(CensoredWords.getCensoredMessage(str),now);
    }

    /**
     * Updates both users' chat-list entries in one atomic batch with the same last_message and
     * last_time, and readStatus true on the current user's side and false on the other's. Null
     * text skips the batch entirely.
     */
    private void writeToLastMessageDatabase(String str, Timestamp now) {
        if(str!=null){
            WriteBatch batch = db.batch();

            DocumentReference myCurrentUserRef = db.collection("Chat_Users").document(mCurrentUserId)
                    .collection("Users")
                    .document(mOtherUserId);
            DocumentReference otherUserRef = db.collection("Chat_Users").document(mOtherUserId)
                    .collection("Users")
                    .document(mCurrentUserId);

            Map<String, Object> myUserItemMap = new HashMap<>();
            myUserItemMap.put("last_message", str);
            myUserItemMap.put("last_time", now);
            myUserItemMap.put("readStatus", true);

            Map<String, Object> otherUserItemMap = new HashMap<>();
            otherUserItemMap.put("last_message", str);
            otherUserItemMap.put("last_time", now);
            otherUserItemMap.put("readStatus", false);

            batch.set(myCurrentUserRef, myUserItemMap, SetOptions.merge());

            batch.set(otherUserRef, otherUserItemMap, SetOptions.merge());
            Log.d("uiop", "Before onCompleteCalled");
            batch.commit();
        }
    }

    private Map getChatMap() {
        Map map = new HashMap();
        // Orders the pair lexicographically so both users produce the same map; for example, ids
        // "b7" and "a9" always give user1 "a9" and user2 "b7".
        if (mCurrentUserId.compareTo(mOtherUserId) < 0) {
            map.put("user1", mCurrentUserId);
            map.put("user2", mOtherUserId);
        } else {
            map.put("user1", mOtherUserId);
            map.put("user2", mCurrentUserId);
        }
        return map;
    }

    private String getDocFirstLevel() {
        String string;
        // The same ordering gives one shared chat id per pair: current "b7" and other "a9" give
        // "a9b7", and swapping them yields the same string.
        if(mCurrentUserId.compareTo(mOtherUserId) < 0){
            string = mCurrentUserId + mOtherUserId;
        } else {
            string = mOtherUserId + mCurrentUserId;
        }
        return string;
    }


    /**
     * Works like sendMessageToDatabaseFirstTime but passes the ids to Message in the opposite
     * order and skips the chat-map and Chat_Users writes; only the message and the last-message
     * batch are written.
     */
    private void sendMessageToDatabase(String str) {
        String messageId = getDocFirstLevel();

        Timestamp now = Timestamp.now();
        Message message= null;
        // posting message
        if(trans_lang_code == null){
            message = new Message(
                    mCurrentUserId,
                    mOtherUserId,
                    "TYPE_TEXT",
                    "CATEGORY_MESSAGE",
                    now,
                    CensoredWords.getCensoredMessage(str),
                    str,
                    null,
                    str
            );
        } else {
            String trans_text = null;
            if(CensoredWords.getCensoredMessage(str) != null){
                Log.d("polka1",CensoredWords.getCensoredMessage(str));
                Log.d("polka2", trans_lang_code);
                trans_text = translationService.translate(CensoredWords.getCensoredMessage(str),trans_lang_code) ;
                Log.d("polka3", trans_text);
            }

            message = new Message(
                    mCurrentUserId,
                    mOtherUserId,
                    "TYPE_TEXT",
                    "CATEGORY_MESSAGE",
                    now,
                    CensoredWords.getCensoredMessage(str),
                    str,
                    null,
                    str,
                    trans_text
            );
        }
        db.collection("Chats")
                .document(messageId)
                .collection("Messages")
                .add(message);

        writeToLastMessageDatabase(CensoredWords.getCensoredMessage(str),now);
    }

    private void checkPermissionAndStartCamera() {
        // Reset to 0 so the first bind uses the front lens.
        lensToggleCount = 0;
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if(cameraPermission == PackageManager.PERMISSION_GRANTED){
            startCamera(lensToggleCount);
        }
        if(cameraPermission != PackageManager.PERMISSION_GRANTED){
            // The result arrives in onRequestPermissionsResult, which starts the camera if the
            // permission is now granted.
            requestPermissions(REQUESTED_PERMISSIONS, PERMISSION_REQ_ID);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the permission instead of reading grantResults, so a grant that came by any
        // path counts.
        if(requestCode == PERMISSION_REQ_ID
                 && (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)
        ){
            // lensToggleCount is still 0 here because startCamera hasn't run yet, so the front
            // lens is used.
            startCamera(lensToggleCount);
        }
    }

    private void startCamera(int i) {
        Log.d("Start Camera","Called startCamera");

        CameraX.LensFacing lensFacing;
        if(i == 0)lensFacing = CameraX.LensFacing.FRONT;
        else lensFacing = CameraX.LensFacing.BACK;
        // Unbinds earlier use cases so a repeat call doesn't bind a second preview alongside the
        // first.
        CameraX.unbindAll();
        // Target ratio and resolution follow the texture view's current pixel size; a 1080×1920
        // view asks for a 1080:1920 ratio and a 1080×1920 size.
        Rational aspectRatio = new Rational (textureView.getWidth(), textureView.getHeight());
        Size screen = new Size(textureView.getWidth(), textureView.getHeight());//size of the texture view
        //config obj for preview/viewfinder thingy.
        PreviewConfig pConfig = new PreviewConfig.Builder().setTargetAspectRatio(aspectRatio).setTargetResolution(screen).setLensFacing(lensFacing).build();

        Preview preview = new Preview(pConfig); //lets build it
        preview.setOnPreviewOutputUpdateListener(new Preview.OnPreviewOutputUpdateListener() {
            @Override
            public void onUpdated(Preview.PreviewOutput output) {
                //to update the surface texture we  have to destroy it first then re-add it

                    ViewGroup parent = (ViewGroup) textureView.getParent();
                    parent.removeView(textureView);
                    // Index 0 puts the view back as the first child, drawn beneath its siblings.
                    parent.addView(textureView,0);
                    textureView.setSurfaceTexture(output.getSurfaceTexture());
                    // Reapplies the rotation each time a new surface texture arrives.
                    updateTransform();

            }
        });
        // Target rotation is taken from the display at bind time.
        ImageCaptureConfig imageCaptureConfig = new ImageCaptureConfig.Builder().setCaptureMode(ImageCapture.CaptureMode.MIN_LATENCY).setTargetRotation(getWindowManager().getDefaultDisplay().getRotation()  ).setLensFacing(lensFacing).build();

        ImageCapture imageCapture = new ImageCapture(imageCaptureConfig);

        //bind to lifecycle:
        CameraX.bindToLifecycle(this, preview,imageCapture);
        // The next call with this count picks the back lens.
        lensToggleCount++;
    }

    private void updateTransform() {
        Matrix mx = new Matrix();
        float w = textureView.getMeasuredWidth();
        float h = textureView.getMeasuredHeight();

        // Pivot for the rotation; a 1080×1920 view rotates about (540, 960).
        float cX = w/2f;
        float cY = h/2f; //coordinates of the center for rotation

        int rotationDgr;
        // The rotation value is cast to int and matched against the Surface constants 0 to 3; a
        // value of 1 maps to 90 degrees, and any value outside 0 to 3 returns without setting a
        // transform.
        int rotation = (int)textureView.getRotation(); //cast to int cauz switch cases

        //correcting the rotation
        switch(rotation){
            case Surface.ROTATION_0 :
                rotationDgr = 0;
                break;
            case Surface.ROTATION_90:
                rotationDgr = 90;
                break;
            case Surface.ROTATION_180:
                rotationDgr = 180;
                break;
            case Surface.ROTATION_270:
                rotationDgr = 270;
                break;
            default:
                return;
        }

        mx.postRotate(rotationDgr,cX,cY);
        textureView.setTransform(mx);

    }

    /**
     * Overwrites In_Call/<uid> without merge, so the document only ever holds in_call and the
     * latest timestamp.
     */
    private void setInCallStatus(boolean value) {
        Map map = new HashMap();
        map.put("in_call", value);
        map.put("time", Timestamp.now());
        db.collection("In_Call")
                .document(mCurrentUserId)
                .set(map);
    }

}
