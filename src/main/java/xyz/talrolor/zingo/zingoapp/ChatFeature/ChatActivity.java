/*
 * Runs a one-to-one chat screen between the signed-in user and another user whose id, name and
 * thumbnail arrive as Intent extras. onCreate reads those extras, resolves the current user id,
 * and then attaches Firestore listeners for both user profiles, for the shared chat document and
 * for a paged, newest-first message query. Sending writes the message under Chats/<pair
 * key>/Messages and updates each side's Chat_Users entry, translating the censored text first when
 * the other user's language code has been loaded. The pair key is the two user ids joined in
 * lexicographic order, so both participants resolve the same chat document. A gift panel is shown
 * in a Dialog sized from the measured soft keyboard height, and the video call button hands a
 * CallDetails to CallService once permissions are granted.
 */
package xyz.talrolor.zingo.zingoapp.ChatFeature;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.GiftFeature.ChatToGiftTransferObject;
import xyz.talrolor.zingo.zingoapp.GiftFeature.GiftItem;
import xyz.talrolor.zingo.zingoapp.GiftFeature.GiftItemChildList;
import xyz.talrolor.zingo.zingoapp.GiftFeature.GiftItemParentList;
import xyz.talrolor.zingo.zingoapp.GiftFeature.GiftPageAdapter;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallService;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.TranslationService.TranslationService;
import xyz.talrolor.zingo.zingoapp.Utils.CensoredWords;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

/**
 * Expects the Intent extras "id", "name" and "thumb_image" for the other user. Most fields are set
 * once in onCreate, and later listeners and click handlers read them.
 */
public class ChatActivity extends OnlineOfflineActivity {

    FirebaseFirestore db;
    ImageView back_iv, settings_iv, video_call_btn, sendBtn, giftBtn, attachmentBtn;
    RelativeLayout chatHeading;
    CircleImageView other_thumb_image;
    TextView other_name_tv;
    EditText messageEditText;

    /**
     * Chooses between the first-time send path, which also creates the chat and Chat_Users
     * documents, and the plain send path. It starts as true, so a send made before the
     * chat-document snapshot arrives takes the first-time path.
     */
    Boolean firstTime = true;
    private boolean connected;

    /**
     * Name and thumbnail come from the Intent. The full image comes from the other user's profile
     * listener, so it stays null until that listener's first snapshot.
     */
    String mOtherName, mOtherImage, mOtherUserId, mOtherThumbImage;
    /**
     * Filled by the current user's profile listener, except the id, which is read from
     * FirebaseAuth. Until the first snapshot these are null, and any CallDetails or ChatUser built
     * before then carries those nulls.
     */
    String mCurrentName, mCurrentImage, mCurrentUserId, mCurrentThumbImage;
    RecyclerRefreshLayout recyclerRefreshLayout;
    RecyclerView messageRecyclerView;
    MessageAdapter messageAdapter;

    /**
     * Message window size: it starts at 30 and grows by 15 on each pull, giving limits of 30, 45,
     * 60 and so on.
     */
    private static final int INCREMENT_NO_OF_MESSAGES = 15;
    private static final int INITIAL_NO_OF_MESSAGES = 30;
    int no_of_messages_global = INITIAL_NO_OF_MESSAGES;

    CallService callService;
    /**
     * Request code passed to requestPermissions. All three permissions below are requested
     * together whenever any one of them is missing.
     */
    private static final int PERMISSION_REQ_ID = 22;
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Created once in setUpInitialUI and reused for every gift panel opening. getcurrentgemscount
     * also looks up the gem counter view inside it.
     */
    Dialog mDialogKeyboard;

    /**
     * Tab related
     */
    ViewPager viewPager;
    TabLayout tabLayout;
    GiftPageAdapter giftPageAdapter;

    /**
     * Set on the first showGifts call, so the GiftPageAdapter is built only once, using the
     * keyboard height measured at that moment.
     */
    boolean firsttimeopening = false;
    RelativeLayout parentLayout;
    /**
     * Overwritten on every global layout pass with root height minus the bottom of the visible
     * frame, whether or not the keyboard is up.
     */
    int softkeyboardheight = 0;
    boolean isKeyboardShowing = false;

    List<GiftItemParentList> giftItemParentLists;

    /**
     * Attached with the activity as scope, so Firestore detaches it when the activity stops.
     * onStart attaches a fresh one each time the screen becomes visible.
     */
    ListenerRegistration gemsListener;
    // Registered once while the screen lives (the messages one is replaced on each pull) and
    // removed in onDestroy.
    ListenerRegistration currentUserListener, otherUserListener, firstTimeListener, messagesListener;

    TextView purchasegems;
    TextView gemscount;

    /*
    Translation
     */

    TranslationService translationService;
    Translate translate;
    /**
     * The other user's language fields, loaded once from their profile. A null code makes sends
     * skip translation.
     */
    String trans_lang = null;
    String trans_lang_code = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. setUpInitialUI must read the Intent before getCurrentUserDetails
        // compares ids, and mCurrentUserId must be set before any call to getDocFirstLevel, which
        // builds the chat key from both ids.
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays.
        dontAllowScreenShot();
        setContentView(R.layout.activity_chat);
        db = FirebaseFirestore.getInstance();
        setUpInitialUI();
        getCurrentUserDetails();
        getTextandSendToDatabaseWhileChatting();
        setUpRefreshRecycler();
        setUpMessageRecyclerView();
        checkIfFirstTime();
        setVideoCallBtn();
        chatHeadingOnClickListener();
        setBackBtnListener();
        giftsview();
        setSoftkeyboardheight();

        // getTranslateService returns null when the credentials resource cannot be read, and that
        // null is passed straight into the TranslationService.
        translationService = new TranslationService(getTranslateService());
        getTranslationLanguageOfUser();
        Toast.makeText(getApplicationContext(), "Tap on message to translate", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onStart on every return to the foreground, so it repeats the In_Call check
        // that onStart already started.
        setInCallFalseIFNotOnPrivateVideoCallActivity();
    }

    /**
     * Reads the user's In_Call document from the server only, skipping the cache. If the stored
     * flag is true, it rewrites the document with the flag false. A failed read, for example while
     * offline, leaves the flag untouched.
     */
    private void setInCallFalseIFNotOnPrivateVideoCallActivity() {
        db.collection("In_Call").document(mCurrentUserId)
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Boolean currentlyInCall = task.getResult().getBoolean("in_call");
                            if (currentlyInCall != null && currentlyInCall) {
                                setInCallStatus(false);
                            }
                        }
                    }
                });
    }

    /**
     * Uses set without merge, so the document is replaced by exactly these two fields: the flag
     * and the write time.
     */
    private void setInCallStatus(boolean inCallStatus) {
        HashMap map = new HashMap<>();
        map.put("in_call", inCallStatus);
        map.put("time", Timestamp.now());
        db.collection("In_Call")
                .document(mCurrentUserId)
                .set(map);
    }

    /**
     * Does a one-shot server read, and the result arrives asynchronously. Messages sent before it
     * completes, or when the profile has no "language_code", are stored untranslated.
     */
    private void getTranslationLanguageOfUser() {
        db.collection("Users")
                .document(mOtherUserId)
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            DocumentSnapshot doc = task.getResult();
                            trans_lang = doc.getString("language");
                            trans_lang_code = doc.getString("language_code");
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        setInCallFalseIFNotOnPrivateVideoCallActivity();
        getcurrentgemscount();
    }


    public void purchase_gems_intent(View view) {
        startActivity(new Intent(this, PurchaseGemsActivity.class));
    }

    /**
     * Depends on mDialogKeyboard, which onCreate built before onStart runs. The counter shows "0"
     * when the "gems" field is absent, and otherwise shows the stored number.
     */
    private void getcurrentgemscount() {
        gemscount = mDialogKeyboard.findViewById(R.id.current_gems_count);
        gemsListener = db.collection("Users")
                .document(mCurrentUserId).addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        if (snapshot == null) { return; }
                        Log.d("snap", "onEvent: .....");
                        Long gemsCount = snapshot.getLong("gems");
                        if (gemsCount == null) {
                            gemscount.setText("0");
                        } else {
                            gemscount.setText(gemsCount + "");
                        }
                    }
                });
    }

    private void setVideoCallBtn() {
        video_call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The && chain short-circuits. The first missing permission triggers a request for
                // all three and returns false, so the call dialog opens only on a tap made while
                // all three are already granted.
                if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                        checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                        checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {

                    CallDetails callDetails = populateCallDetails();
                    callService = new CallService(view.getContext(), callDetails);
                    callService.showDialogPurchaseGemsToCall();
                }
            }
        });
    }

    /**
     * Returns true when the permission is already granted. Otherwise it requests the whole
     * REQUESTED_PERMISSIONS array, not just this one, and returns false right away without waiting
     * for the user's answer.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            Log.d("permissiont " + permission, "false");
            return false;
        }
        Log.d("permissiont " + permission, "false");
        return true;
    }

    /**
     * Pairs the two users' names, images and ids with a fresh SaltString value and the current
     * time. The current user's fields may still be null if their profile snapshot has not arrived.
     */
    private CallDetails populateCallDetails() {
        return new CallDetails(
                mCurrentName,
                mCurrentImage,
                mCurrentUserId,
                mOtherName,
                mOtherImage,
                mOtherUserId,
                SaltString.getSaltString(),
                Timestamp.now()
        );
    }

    private void dontAllowScreenShot() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void chatHeadingOnClickListener() {
        chatHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ProfileOthersActivity.class);
                intent.putExtra("other_user_id", mOtherUserId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Removes the four listeners registered without an activity scope. gemsListener is
     * activity-scoped and is detached by Firestore on stop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentUserListener.remove();
        otherUserListener.remove();
        firstTimeListener.remove();
        messagesListener.remove();
    }


    /**
     * Tracks whether Chats/<pair key> exists. The first-time send creates that document through
     * the merge of getChatMap, and the next snapshot then flips firstTime to false.
     */
    private void checkIfFirstTime() {
        Log.d("zxcvb", "checkIfFirstTime");
        Log.d("zxcvb", getDocFirstLevel());
        firstTimeListener = db.collection("Chats")
                .document(getDocFirstLevel())
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                        if (value == null) { return; }
                        if (value.exists()) {
                            Log.d("zxcvb", "false");
                            firstTime = false;
                        } else {
                            Log.d("zxcvb", "true");
                            firstTime = true;
                        }
                    }
                });
    }

    private void getTextandSendToDatabaseWhileChatting() {
        messageEditText = findViewById(R.id.messageEditText);
        sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = messageEditText.getText().toString();
                // TextUtils.isEmpty only checks for null or zero length, so text made only of
                // spaces is still sent.
                if (!TextUtils.isEmpty(text)) {
                    if (firstTime) {
                        sendMessageToDatabaseFirstTime(text);
                        messageEditText.setText("");
                        Log.d("zxcvb", "sendMessageToDatabaseFirstTime");
                    } else {
                        sendMessageToDatabase(text);
                        messageEditText.setText("");
                        Log.d("zxcvb", "sendMessageToDatabase");
                    }
                }
            }
        });
    }

    /**
     * The first-time send adds the message, writes user1/user2 into the chat document, creates
     * both Chat_Users entries and then runs the last-message batch. None of these writes is
     * awaited, and each is issued independently.
     */
    private void sendMessageToDatabaseFirstTime(String text) {
        String docFirstLevel = getDocFirstLevel();
        Timestamp timestamp = Timestamp.now();
        Message message;
        // Without a language code, the nine-argument Message constructor is used and no translated
        // text is stored.
        if (trans_lang_code == null) {
            message = new Message(
                    mCurrentUserId,
                    mOtherUserId,
                    "TYPE_TEXT",
                    "CATEGORY_MESSAGE",
                    timestamp,
                    CensoredWords.getCensoredMessage(text),
                    text,
                    null,
                    text);
        } else {
            String translatedMessage = null;
            // Translation runs only when censoring produced non-null text. The result is used
            // straight away, so the network call blocks the UI thread; the StrictMode policy set
            // in getTranslateService permits this.
            if (CensoredWords.getCensoredMessage(text) != null) {
                Log.d("polka1", CensoredWords.getCensoredMessage(text));
                Log.d("polka2", trans_lang_code);
                //translation of the censored text into the other user's language
                translatedMessage = translationService.translate(CensoredWords.getCensoredMessage(text), trans_lang_code);
                Log.d("polka3", translatedMessage);
            }
            message = new Message(
                    mCurrentUserId,
                    mOtherUserId,
                    "TYPE_TEXT",
                    "CATEGORY_MESSAGE",
                    timestamp,
                    CensoredWords.getCensoredMessage(text),
                    text,
                    null,
                    text,
                    translatedMessage);
        }

        db.collection("Chats")
                .document(docFirstLevel)
                .collection("Messages")
                .add(message);

        // Merge keeps any other fields already on the chat document while setting the ordered user
        // pair.
        Map chatMap = getChatMap();
        db.collection("Chats")
                .document(docFirstLevel)
                .set(chatMap, SetOptions.merge());


        // set() without merge replaces any existing entry, with the censored text as its last
        // message. The batch that follows then merges last_message, last_time and readStatus on
        // top.
        db.collection("Chat_Users")
                .document(mCurrentUserId)
                .collection("Users")
                .document(mOtherUserId)
                .set(new ChatUser(
                        mOtherUserId,
                        mOtherThumbImage,
                        mOtherName,
                        null,
                        timestamp,
                        CensoredWords.getCensoredMessage(text),
                        timestamp));
        db.collection("Chat_Users")
                .document(mOtherUserId)
                .collection("Users")
                .document(mCurrentUserId)
                .set(new ChatUser(
                        mCurrentUserId,
                        mCurrentThumbImage,
                        mCurrentName,
                        null,
                        timestamp,
                        CensoredWords.getCensoredMessage(text),
                        timestamp));


        writeToLastMessageDatabase(CensoredWords.getCensoredMessage(text), timestamp);
    }

    /**
     * A null censored message skips the whole batch. Both Chat_Users entries get the same text and
     * time, but readStatus is true for the sender and false for the receiver, and the merge
     * preserves every other field of each entry.
     */
    private void writeToLastMessageDatabase(String censored_last_message, Timestamp last_time) {
        if (censored_last_message != null) {
            WriteBatch batch = db.batch();
            DocumentReference sfDocRefSender =
                    db.collection("Chat_Users")
                            .document(mCurrentUserId)
                            .collection("Users")
                            .document(mOtherUserId);
            DocumentReference sfDocRefReceiver =
                    db.collection("Chat_Users")
                            .document(mOtherUserId)
                            .collection("Users")
                            .document(mCurrentUserId);

            HashMap senderMap = new HashMap<>();
            senderMap.put("last_message", censored_last_message);
            senderMap.put("last_time", last_time);
            senderMap.put("readStatus", true);

            HashMap receiverMap = new HashMap<>();
            receiverMap.put("last_message", censored_last_message);
            receiverMap.put("last_time", last_time);
            receiverMap.put("readStatus", false);
            batch.set(sfDocRefSender, senderMap, SetOptions.merge());
            batch.set(sfDocRefReceiver, receiverMap, SetOptions.merge());
            Log.d("uiop", "Before onCompleteCalled");
            // The commit is fire-and-forget; its success or failure is not observed.
            batch.commit();
        }
    }

    /**
     * Puts the lexicographically smaller id in user1, matching the order used by getDocFirstLevel.
     * For ids "abc" and "abd", user1 is "abc" whichever side is sending.
     */
    private Map getChatMap() {
        Map chatMap = new HashMap<>();
        if (mCurrentUserId.compareTo(mOtherUserId) < 0) {
            chatMap.put("user1", mCurrentUserId);
            chatMap.put("user2", mOtherUserId);
        } else {
            chatMap.put("user1", mOtherUserId);
            chatMap.put("user2", mCurrentUserId);
        }
        return chatMap;
    }

    /**
     * Joins both ids with the smaller one first, so each participant computes the same key. For
     * example, current "m9" and other "a1" give "a1m9", and so do current "a1" and other "m9".
     */
    private String getDocFirstLevel() {
        String docFirstLevel;
        if (mCurrentUserId.compareTo(mOtherUserId) < 0) {
            docFirstLevel = mCurrentUserId + mOtherUserId;
        } else {
            docFirstLevel = mOtherUserId + mCurrentUserId;
        }
        return docFirstLevel;
    }

    /**
     * The subsequent send path writes only the message and the last-message batch, since the chat
     * and Chat_Users documents already exist.
     */
    private void sendMessageToDatabase(String text) {

        String docFirstLevel = getDocFirstLevel();
        Timestamp timestamp = Timestamp.now();
        Message message;
        if (trans_lang_code == null) {
            message = new Message(
                    mCurrentUserId,
                    mOtherUserId,
                    "TYPE_TEXT",
                    "CATEGORY_MESSAGE",
                    timestamp,
                    CensoredWords.getCensoredMessage(text),
                    text,
                    null,
                    text
            );
        } else {
            String translatedMessage = null;
            if (CensoredWords.getCensoredMessage(text) != null) {
                Log.d("polka1", CensoredWords.getCensoredMessage(text));
                Log.d("polka2", trans_lang_code);
                //translation of the censored text into the other user's language
                translatedMessage = translationService.translate(CensoredWords.getCensoredMessage(text), trans_lang_code);
                Log.d("polka3", translatedMessage);
            }
            message = new Message(
                    mCurrentUserId,
                    mOtherUserId,
                    "TYPE_TEXT",
                    "CATEGORY_MESSAGE",
                    timestamp,
                    CensoredWords.getCensoredMessage(text),
                    text,
                    null,
                    text,
                    translatedMessage
            );
        }


        db.collection("Chats")
                .document(docFirstLevel)
                .collection("Messages")
                .add(message);
        writeToLastMessageDatabase(CensoredWords.getCensoredMessage(text), timestamp);
    }


    /**
     * The other user's details come only from the Intent. Picasso shows the avatar placeholder
     * while the thumbnail loads. The gift list must be built before showGifts hands it to the
     * adapter, and the pager's adapter is attached later, on first open.
     */
    private void setUpInitialUI() {
        mOtherThumbImage = getIntent().getStringExtra("thumb_image");
        mOtherUserId = getIntent().getStringExtra("id");
        mOtherName = getIntent().getStringExtra("name");

        other_thumb_image = findViewById(R.id.dp_cv);
        other_name_tv = findViewById(R.id.other_name_tv);
        Picasso.get().load(mOtherThumbImage).placeholder(R.drawable.avatar).into(other_thumb_image);
        other_name_tv.setText(mOtherName);

        back_iv = findViewById(R.id.back_iv);
        settings_iv = findViewById(R.id.settings_iv);
        chatHeading = findViewById(R.id.chat_heading);
        video_call_btn = findViewById(R.id.video_call_btn);
        setUpGiftList();
        mDialogKeyboard = new Dialog(this, android.R.style.Theme_NoTitleBar);
        mDialogKeyboard.setContentView(R.layout.activity_chat_gifts);
        purchasegems = mDialogKeyboard.findViewById(R.id.purchase_gems);
        viewPager = mDialogKeyboard.findViewById(R.id.pager);
        tabLayout = mDialogKeyboard.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        attachmentBtn = findViewById(R.id.attachment_btn);
    }

    /**
     * Assumes a signed-in user. finish() only schedules closing, so the rest of onCreate still
     * runs when both ids match.
     */
    private void getCurrentUserDetails() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mCurrentUserId = mAuth.getCurrentUser().getUid();

        if (mCurrentUserId.equals(mOtherUserId)) {
            finish();
        }
        // Keeps the current user's name and images in step with their profile. A null snapshot,
        // which comes with an error, is ignored.
        currentUserListener = db.collection("Users").document(mCurrentUserId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value == null) { return; }
                mCurrentName = value.getString("name");
                mCurrentThumbImage = value.getString("thumb_image");
                mCurrentImage = value.getString("image");
            }
        });
        otherUserListener = db.collection("Users").document(mOtherUserId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value == null) { return; }
                mOtherImage = value.getString("image");
            }
        });

    }

    /**
     * Uses a 90 by 90 pixel header view for the pull indicator.
     */
    private void setUpRefreshRecycler() {

        recyclerRefreshLayout = findViewById(R.id.refresh_layout);
        final int headViewSize = 90;
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(headViewSize, headViewSize);
        MaterialRefreshView headView = new MaterialRefreshView(this);
        recyclerRefreshLayout.setRefreshView(headView, layoutParams);
        recyclerRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull widens the query window by 15 and attaches a listener with the new
                // limit in place of the previous one.
                no_of_messages_global += INCREMENT_NO_OF_MESSAGES;
                getMessages(no_of_messages_global);
                Log.d("bullets", "onRefresh Called" + "   " + "no_of_messages_global" + no_of_messages_global);
                // Stops the spinner immediately, because the new listener delivers its results
                // asynchronously.
                recyclerRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * With reverse layout, position 0 is at the bottom. Since the query returns newest first, the
     * newest message sits at the bottom of the screen.
     */
    private void setUpMessageRecyclerView() {
        messageRecyclerView = findViewById(R.id.message_recycler_view);
        final LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        messageRecyclerView.setLayoutManager(linearLayoutManager);

        linearLayoutManager.setStackFromEnd(true);
        // Loads the first 30 messages. onRefresh later reloads with larger limits.
        getMessages(INITIAL_NO_OF_MESSAGES);
    }

    /**
     * Removes the previous listener first, so only one message query is active at a time. Each
     * snapshot rebuilds the whole list up to the limit.
     */
    private void getMessages(int limit) {
        if (messagesListener != null) messagesListener.remove();
        messagesListener = db.collection("Chats").document(getDocFirstLevel())
                .collection("Messages")
                .orderBy("time", Query.Direction.DESCENDING)
                .limit(limit)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots,
                                        @javax.annotation.Nullable FirebaseFirestoreException e) {

                        // On an error the current adapter and its messages stay on screen.
                        if (e != null) {
                            Log.d("ChatActivity", "10");
                            return;
                        }

                        List<Message> messages = new ArrayList<Message>();
                        // Rebuilds each Message from the stored fields, casting "time" straight to
                        // Timestamp, in the query's newest-first order.
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            Log.d("MessageFragment", "100");
                            messages.add(new Message(
                                    doc.getString("sent_by_id"),
                                    doc.getString("received_by_id"),
                                    doc.getString("type"),
                                    doc.getString("category"),
                                    (Timestamp) doc.get("time"),
                                    doc.getString("text"),
                                    doc.getString("uncensored_message"),
                                    null,
                                    doc.getString("imageUrl"),
                                    doc.getString("translated_text")
                            ));
                        }
                        // A new Translate client is built on every snapshot. When it cannot be
                        // built, the adapter is created without one and shows texts untranslated.
                        Translate translate = getTranslateService();
                        TranslationService tService;
                        if (translate != null) {
                            tService = new TranslationService(translate);
                            messageAdapter =
                                    new MessageAdapter(messages, tService);
                        } else {
                            messageAdapter =
                                    new MessageAdapter(messages);
                        }

                        // Replacing the adapter resets the scroll position, so the scroll step
                        // below is needed on every snapshot, including ones caused by new incoming
                        // messages.
                        messageRecyclerView.setAdapter(messageAdapter);
                        // At limit 30 the view scrolls to the newest message. After pulls it
                        // scrolls to the first newly loaded older message: at limit 60 that is
                        // position 45, just past the 45 messages already shown.
                        if (limit == INITIAL_NO_OF_MESSAGES) {
                            messageRecyclerView.scrollToPosition(0);
                        } else {
                            messageRecyclerView.scrollToPosition(limit - INCREMENT_NO_OF_MESSAGES);
                        }
                        messageAdapter.notifyDataSetChanged();
                        Log.d("MessageFragment", "1000");
                    }
                });
    }

    private void setBackBtnListener() {
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Permits all operations on the calling thread so that reading the credentials and later
     * network calls are not blocked by StrictMode. The client is stored in the field and returned,
     * and an IOException yields null. try-with-resources closes the stream.
     */
    public Translate getTranslateService() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try (InputStream credentialsStream = getResources().openRawResource(R.raw.translate_credentials)) {
            GoogleCredentials credentials = GoogleCredentials.fromStream(credentialsStream);

            // Instantiates a client
            translate = TranslateOptions.newBuilder().setCredentials(credentials).build().getService();
            return translate;
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return null;
        }


    }

    private void giftsview() {
        giftBtn = findViewById(R.id.giftBtn);
        giftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the keyboard is already up, its height is known and the panel opens at once.
                // Otherwise the keyboard is opened and the code checks 250 ms later; if the
                // measured height is not above 100 px by then, nothing is shown.
                if (isKeyboardShowing) {
                    showGifts();
                } else {
                    opensoftkeyboard();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (softkeyboardheight > 100)
                                showGifts();
                        }
                    }, 250);
                }

            }
        });

    }

    private void opensoftkeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state rather than forcing it open.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private void showGifts() {
        // The adapter is built once, with softkeyboardheight minus 81. For a 900 px keyboard that
        // is 819 px.
        if (!firsttimeopening) {
            firsttimeopening = true;
            ChatToGiftTransferObject chatToGiftTransferObject = new ChatToGiftTransferObject(
                    db, mCurrentUserId, mOtherUserId, getDocFirstLevel(),
                    ChatToGiftTransferObject.CHAT, null);
            giftPageAdapter = new GiftPageAdapter(ChatActivity.this, giftItemParentLists,
                    chatToGiftTransferObject,
                    softkeyboardheight
                            - 20 - 45 - 16);
            viewPager.setAdapter(giftPageAdapter);
        }
        // These flags let touches outside the dialog reach the activity, report outside touches,
        // keep the dialog from taking keyboard focus and remove dimming. Together they let the
        // panel sit over the keyboard area while the chat stays usable.
        mDialogKeyboard.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        mDialogKeyboard.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        mDialogKeyboard.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialogKeyboard.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialogKeyboard.setCanceledOnTouchOutside(true);

        //set layout of dialog
        WindowManager.LayoutParams wmlp = mDialogKeyboard.getWindow().getAttributes();

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window height is the keyboard height minus 106. For a 900 px keyboard that is 794
        // px, so a 0 height before any measurement gives a negative value.
        wmlp.height = softkeyboardheight
                - 20 - 45 - 16 - 25;
        Log.d("heightt", "showGifts: " + softkeyboardheight);
        wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        wmlp.dimAmount = 0f;

        mDialogKeyboard.show();
    }

    /**
     * Measures the keyboard as root view height minus the visible frame's bottom. With a 2000 px
     * root the threshold is 300 px, so a difference of 800 counts as showing and a difference of
     * 120 counts as hidden.
     */
    private void setSoftkeyboardheight() {
        parentLayout = findViewById(R.id.chatparentlayout);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);

                int heightDiff = parentLayout.getRootView().getHeight() - r.bottom;
                softkeyboardheight = heightDiff;
                if (softkeyboardheight > parentLayout.getRootView().getHeight() * 0.15) { // if more than 15% of the screen
                    if (!isKeyboardShowing) {
                        isKeyboardShowing = true;

                    }
                } else {
                    if (isKeyboardShowing) {

                        isKeyboardShowing = false;

                    }
                }
            }
        });
    }

    /**
     * Builds eight gift items, costing from 50 to 3000, in list order. They form a single child
     * list wrapped in a single parent list, which is what the gift pager receives.
     */
    private void setUpGiftList() {
        List<GiftItem> gift_items = new ArrayList<>();
        gift_items.add(0, new GiftItem(50, "gift_kiss"));
        gift_items.add(1, new GiftItem(100, "gift_rose"));
        gift_items.add(2, new GiftItem(200, "gift_perfume"));
        gift_items.add(3, new GiftItem(300, "gift_teddy"));
        gift_items.add(4, new GiftItem(500, "gift_ilovu"));
        gift_items.add(5, new GiftItem(800, "gift_bouquet"));
        gift_items.add(6, new GiftItem(1500, "gift_heels"));
        gift_items.add(7, new GiftItem(3000, "gift_cupid"));

        //creating one child list
        List<GiftItemChildList> child_list = new ArrayList<>();
        child_list.add(0, new GiftItemChildList(gift_items));

        //creating one parent list
        giftItemParentLists = new ArrayList<>();
        giftItemParentLists.add(0, new GiftItemParentList(child_list));
    }


    /**
     * Reopens the keyboard before the activity restarts if the gift dialog is still showing, so
     * the panel again sits in the keyboard area.
     */
    @Override
    protected void onRestart() {
        if (mDialogKeyboard.isShowing()) {
            opensoftkeyboard();
        }
        super.onRestart();
    }
}
