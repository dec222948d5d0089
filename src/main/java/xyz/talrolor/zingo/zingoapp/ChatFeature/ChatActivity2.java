/*
 * Runs a one-to-one chat screen backed by Firestore. It reads both users' ids from the launching
 * intent, builds a shared chat document id from them, and keeps a live, paged message list under
 * that document. Sending text stores a censored copy, the raw text and, once the other user's
 * language code has loaded, a translated copy. It then updates each side's chat-list entry with
 * the last message and a read flag, and while a listener reports that the chat document is absent,
 * it also writes the chat and both chat-list documents. A gift panel appears as a bottom dialog
 * sized from the soft keyboard height, which a layout listener measures continuously, and a
 * video-call button checks three runtime permissions before handing call details to CallService.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.firebase.firestore.CollectionReference;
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

public class ChatActivity2 extends OnlineOfflineActivity {
    /**
     * Order matters: the call button checks indexes 0, 1 and 2 in turn, and any missing one causes
     * all three to be requested together under PERMISSION_REQ_ID.
     */
    private static final String[] REQUESTED_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * Built once by setUpGiftList and handed to the gift pager the first time the panel opens.
     */
    List<GiftItemParentList> giftItemParentLists;
    /**
     * The first load fetches the 30 newest messages, and each pull-to-refresh raises the limit by
     * INCREMENT_NO_OF_MESSAGES.
     */
    private static final int INITIAL_NO_OF_MESSAGES = 30;
    private static final int INCREMENT_NO_OF_MESSAGES = 15;
    /**
     * Both ids come from the launching intent; getDocFirstLevel, getChatMap and every Firestore
     * path here are built from them.
     */
    String mCurrentUserId;
    String mOtherUserId;
    String mOtherThumbImage;
    String mOtherName;
    FirebaseFirestore db;

    CircleImageView other_thumb_image;
    TextView other_name_tv;
    ImageView back_iv;
    ImageView settings_iv;
    ImageView video_call_btn;

    EditText messageEditText;
    ImageView attachmentBtn;
    ImageView sendBtn;
    RecyclerRefreshLayout recyclerRefreshLayout;
    RecyclerView messageRecyclerView;
    MessageAdapter2 messageAdapter;
    /**
     * Scoped to the activity, so Firestore detaches it at onStop; onStart registers a new one each
     * time the screen comes back.
     */
    ListenerRegistration gemsListener;
    // Registered once while the screen lives (the messages one is replaced on each pull) and
    // removed in onDestroy.
    ListenerRegistration currentUserListener, otherUserListener, firstTimeListener, messagesListener;
    String mCurrentThumbImage;
    String mCurrentName;
    String mCurrentImage;
    String mOtherImage;
    RelativeLayout chatHeading;
    /**
     * Set on the first showGifts call so the gift pager adapter is built only once, using the
     * keyboard height known at that moment.
     */
    boolean firsttimeopening = false;
    RelativeLayout parentLayout;
    /**
     * Pixels between the bottom of the visible window frame and the bottom of the root view,
     * refreshed on every layout pass; the gift button and the gift dialog's size read it.
     */
    int softkeyboardheight = 0;
    /**
     * Stays true until the Chats listener reports that the chat document exists; it decides
     * whether a send also writes the chat document and both chat-list entries.
     */
    Boolean firstTime = true;
    /**
     * Current page size of the message query: 30 at start, then 45, 60 and so on.
     */
    int no_of_messages_global = INITIAL_NO_OF_MESSAGES;
    private boolean connected;
    Dialog mDialogKeyboard;
    ImageView giftBtn;
    boolean isKeyboardShowing = false;
    ViewPager viewPager;
    TabLayout tabLayout;
    GiftPageAdapter giftPageAdapter;
    CallService callService;
    Translate translate;
    TranslationService translationService;
    /**
     * Filled from the other user's profile; while the code is still null, sent messages carry no
     * translation.
     */
    String trans_lang = null;
    String trans_lang_code = null;
    TextView gemscount;
    TextView purchasegems;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dontAllowScreenShot();
        setContentView(R.layout.activity_chat);
        db = FirebaseFirestore.getInstance();
        // setUpInitialUI must run before getCurrentUserDetails, which compares against
        // mOtherUserId, and both must run before any step that calls getDocFirstLevel, because the
        // chat id needs both ids.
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
        // Builds a Translate client from the bundled credentials for outgoing messages, while
        // getTranslationLanguageOfUser loads the target language asynchronously.
        translationService = new TranslationService(getTranslateService());
        getTranslationLanguageOfUser();
        Toast.makeText(getApplicationContext(), "Tap on message to translate", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart runs the same check, so a cold open reads the In_Call document twice, while
        // returning from a pause triggers only this call.
        setInCallFalseIFNotOnPrivateVideoCallActivity();
    }

    /**
     * Reads the user's In_Call document from the server, bypassing the cache, and clears the flag
     * only when it is stored as true; a failed read, for example while offline, leaves it
     * unchanged.
     */
    private void setInCallFalseIFNotOnPrivateVideoCallActivity() {
        DocumentReference dRef = db.collection("In_Call").document(mCurrentUserId);
        dRef.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    Boolean in_call = task.getResult().getBoolean("in_call");
                    if (in_call != null && in_call) {
                        setInCallStatus(false);
                    }
                }
            }
        });
    }

    /**
     * Replaces the whole In_Call document with the flag and the current time; the write is not
     * awaited.
     */
    private void setInCallStatus(boolean status) {
        Map<String, Object> map = new HashMap<>();
        map.put("in_call", status);
        map.put("time", Timestamp.now());
        db.collection("In_Call").document(mCurrentUserId).set(map);
    }

    /**
     * Uses the receiving user's language, not the sender's, and loads it once from the server;
     * messages sent before this completes are stored without a translation.
     */
    private void getTranslationLanguageOfUser() {
        DocumentReference dRef = db.collection("Users").document(mOtherUserId);
        dRef.get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    trans_lang = documentSnapshot.getString("language");
                    trans_lang_code = documentSnapshot.getString("language_code");
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        setInCallFalseIFNotOnPrivateVideoCallActivity();
        // The gift dialog already exists here, because onCreate built it in setUpInitialUI.
        getcurrentgemscount();

    }

    public void purchase_gems_intent(View view) {
        startActivity(new Intent(ChatActivity2.this, PurchaseGemsActivity.class));
    }

    /**
     * Shows the current user's gem count inside the gift dialog and updates it live; a missing
     * field shows 0, and a null snapshot, which comes with an error, leaves the text as it was.
     */
    private void getcurrentgemscount() {
        gemscount=mDialogKeyboard.findViewById(R.id.current_gems_count);
        DocumentReference docRef = db.collection("Users").document(mCurrentUserId);
        gemsListener=docRef.addSnapshotListener(ChatActivity2.this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if (snapshot == null) { return; }
                Log.d("snap", "onEvent: .....");
                Long gems = snapshot.getLong("gems");

                if (gems == null) {
                    gemscount.setText("0");
                } else {
                    gemscount.setText(gems + "");
                }
            }
        });
    }

    /**
     * Each tap re-checks the permissions, and the && stops at the first missing one, which has
     * already requested all three; the purchase-to-call dialog opens only on a tap made once all
     * are granted.
     */
    private void setVideoCallBtn() {
        video_call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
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
     * Returns true when the given permission is granted; otherwise it requests the whole
     * REQUESTED_PERMISSIONS set at once and returns false.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            Log.d("permissiont " + permission, "false");
            return false;
        }
        Log.d("permissiont " + permission, "false");
        return true;
    }

    /**
     * Names and full images come from the profile listeners, so they are still null if those
     * snapshots have not arrived; each call gets a new SaltString value and the current time.
     */
    private CallDetails populateCallDetails() {
        return new CallDetails(mCurrentName, mCurrentImage, mCurrentUserId, mOtherName, mOtherImage, mOtherUserId,
                SaltString.getSaltString(), Timestamp.now());
    }

    /**
     * FLAG_SECURE keeps the chat window out of screenshots and screen recordings.
     */
    private void dontAllowScreenShot() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Tapping the header opens the other user's profile, passing only their id.
     */
    private void chatHeadingOnClickListener() {
        chatHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(getApplicationContext(), ProfileOthersActivity.class);
                profileIntent.putExtra("other_user_id", mOtherUserId);
                startActivity(profileIntent);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All four registrations are made during onCreate, so they are non-null here even if
        // finish was called early; the gems listener is activity-scoped and was already detached
        // at onStop.
        currentUserListener.remove();
        otherUserListener.remove();
        firstTimeListener.remove();
        messagesListener.remove();
    }

    /**
     * Watches the chat document instead of reading it once, so after the first send creates it,
     * firstTime flips to false and later sends take the shorter path.
     */
    private void checkIfFirstTime() {
        Log.d("zxcvb", "checkIfFirstTime");

        Log.d("zxcvb", getDocFirstLevel());
        DocumentReference dRef = db.collection("Chats").document(getDocFirstLevel());
        firstTimeListener = dRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        // A null snapshot comes with an error, and firstTime then keeps its last
                        // value.
                        if (snapshot == null) { return; }
                        if (snapshot.exists()) {
                            firstTime = false;
                            Log.d("zxcvb", "false");
                        } else {
                            firstTime = true;
                            Log.d("zxcvb", "true");
                        }
                    }
                }
        );
    }

    /**
     * Empty text is ignored, and the field is cleared as soon as the write is issued, without
     * waiting for it to finish.
     */
    private void getTextandSendToDatabaseWhileChatting() {
        messageEditText = findViewById(R.id.messageEditText);
        sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = messageEditText.getText().toString();
                if (!TextUtils.isEmpty(message)) {
                    if (firstTime) {
                        sendMessageToDatabaseFirstTime(message);
                        messageEditText.setText("");
                        Log.d("zxcvb", "sendMessageToDatabaseFirstTime");
                    } else {
                        sendMessageToDatabase(message);
                        messageEditText.setText("");
                        Log.d("zxcvb", "sendMessageToDatabase");
                    }
                }
            }
        });
    }

    /**
     * Besides the message, this writes the chat document's ordered user pair and both Chat_Users
     * entries, which sendMessageToDatabase leaves untouched.
     */
    private void sendMessageToDatabaseFirstTime(final String message) {
        String doc_first_level = getDocFirstLevel();
        Timestamp time = Timestamp.now();
        Message newMessage;
        // Without a language code the nine-argument Message is used; with one, a tenth argument
        // carries the translation of the censored text.
        if (trans_lang_code == null)
            newMessage = new Message(mCurrentUserId, mOtherUserId, "TYPE_TEXT", "CATEGORY_MESSAGE", time, CensoredWords.getCensoredMessage(message), message, null, message);
        else {
            String translatedString = null;
            // Translation runs only when censoring returned text, and its result is used at once,
            // so the send waits for the translate call to return.
            if (CensoredWords.getCensoredMessage(message) != null) {
                Log.d("polka1", CensoredWords.getCensoredMessage(message));
                Log.d("polka2", trans_lang_code);
                translatedString = translationService.translate(CensoredWords.getCensoredMessage(message), trans_lang_code);
                Log.d("polka3", translatedString);
            }
            newMessage = new Message(mCurrentUserId, mOtherUserId, "TYPE_TEXT", "CATEGORY_MESSAGE", time, CensoredWords.getCensoredMessage(message), message, null, message, translatedString);
        }

        db.collection("Chats").document(doc_first_level).collection("Messages").add(newMessage);
        Map<String, Object> map2 = getChatMap();
        db.collection("Chats").document(doc_first_level).set(map2, SetOptions.merge());
        // The paths mirror each other, Chat_Users/{owner}/Users/{peer}, with one entry for each
        // side.
        DocumentReference doc_second_level = db.collection("Chat_Users").document(mCurrentUserId).collection("Users").document(mOtherUserId);
        DocumentReference doc_second_level_2 = db.collection("Chat_Users").document(mOtherUserId).collection("Users").document(mCurrentUserId);
        // Each side's Chat_Users entry holds the other party's id, name and thumbnail, so a chat
        // list can show whom the chat is with, and the censored text as its last message.
        ChatUser lastMessageToMe = new ChatUser(mOtherUserId, mOtherThumbImage, mOtherName, null, time, CensoredWords.getCensoredMessage(message), time);
        ChatUser lastMessageToOther = new ChatUser(mCurrentUserId, mCurrentThumbImage, mCurrentName, null, time, CensoredWords.getCensoredMessage(message), time);
        doc_second_level.set(lastMessageToMe);
        doc_second_level_2.set(lastMessageToOther);
        // Issued after the full set calls, so its merge adds the read flags on top of the entries
        // just written.
        writeToLastMessageDatabase(CensoredWords.getCensoredMessage(message), time);
    }

    /**
     * Merges the same last message and time into both chat-list entries in one atomic batch,
     * marking the sender's side read and the receiver's side unread; nothing is written when the
     * censored text is null.
     */
    private void writeToLastMessageDatabase(String censoredMessage, Timestamp time) {
        if (censoredMessage != null) {
            WriteBatch batch = db.batch();
            DocumentReference docRef1 = db.collection("Chat_Users").document(mCurrentUserId).collection("Users").document(mOtherUserId);
            DocumentReference docRef2 = db.collection("Chat_Users").document(mOtherUserId).collection("Users").document(mCurrentUserId);
            Map<String, Object> map = new HashMap<>();
            map.put("last_message", censoredMessage);
            map.put("last_time", time);
            map.put("readStatus", true);
            Map<String, Object> map2 = new HashMap<>();
            map2.put("last_message", censoredMessage);
            map2.put("last_time", time);
            map2.put("readStatus", false);
            batch.set(docRef1, map, SetOptions.merge());
            batch.set(docRef2, map2, SetOptions.merge());
            Log.d("uiop", "Before onCompleteCalled");
            batch.commit();
        }
    }

    /**
     * Orders the pair with String.compareTo so both users write the same user1 and user2: for ids
     * "k2" and "b9", user1 is "b9" and user2 is "k2".
     */
    private Map<String, Object> getChatMap() {
        Map<String, Object> map = new HashMap<>();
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
     * Joins the two ids with the smaller one first, so both sides reach the same chat document:
     * ids "k2" and "b9" give "b9k2" whichever user opens the chat.
     */
    private String getDocFirstLevel() {
        if (mCurrentUserId.compareTo(mOtherUserId) < 0) {
            return mCurrentUserId + mOtherUserId;
        }
        return mOtherUserId + mCurrentUserId;
    }

    /**
     * Used once the chat document exists: it builds the message the same way as the first-time
     * path, but only adds it and updates the last-message fields.
     */
    private void sendMessageToDatabase(final String message) {
        String doc_first_level = getDocFirstLevel();
        Timestamp time = Timestamp.now();
        Message newMessage;
        if (trans_lang_code == null)
            newMessage = new Message(mCurrentUserId, mOtherUserId, "TYPE_TEXT", "CATEGORY_MESSAGE", time, CensoredWords.getCensoredMessage(message), message, null, message);
        else {
            String translatedString = null;
            if (CensoredWords.getCensoredMessage(message) != null) {
                Log.d("polka1", CensoredWords.getCensoredMessage(message));
                Log.d("polka2", trans_lang_code);
                translatedString = translationService.translate(CensoredWords.getCensoredMessage(message), trans_lang_code);
                Log.d("polka3", translatedString);
            }
            newMessage = new Message(mCurrentUserId, mOtherUserId, "TYPE_TEXT", "CATEGORY_MESSAGE", time, CensoredWords.getCensoredMessage(message), message, null, message, translatedString);
        }
        db.collection("Chats").document(doc_first_level).collection("Messages").add(newMessage);
        writeToLastMessageDatabase(CensoredWords.getCensoredMessage(message), time);
    }

    /**
     * Reads the other user's id, name and thumbnail from the intent and builds the gift dialog up
     * front, so onStart can find its gems view and showGifts can fill its pager.
     */
    private void setUpInitialUI() {
        mOtherThumbImage = getIntent().getStringExtra("thumb_image");
        mOtherUserId = getIntent().getStringExtra("id");
        mOtherName = getIntent().getStringExtra("name");

        other_thumb_image = findViewById(R.id.dp_cv);
        other_name_tv = findViewById(R.id.other_name_tv);

        // Picasso shows the avatar drawable until the thumbnail loads.
        Picasso.get().load(mOtherThumbImage).placeholder(R.drawable.avatar).into(other_thumb_image);
        other_name_tv.setText(mOtherName);

        back_iv = findViewById(R.id.back_iv);
        settings_iv = findViewById(R.id.settings_iv);
        chatHeading = findViewById(R.id.chat_heading);
        video_call_btn = findViewById(R.id.video_call_btn);

        setUpGiftList();
        mDialogKeyboard = new Dialog(this, android.R.style.Theme_NoTitleBar);

        mDialogKeyboard.setContentView(R.layout.activity_chat_gifts);
        purchasegems=mDialogKeyboard.findViewById(R.id.purchase_gems);
        viewPager = mDialogKeyboard.findViewById(R.id.pager);
        tabLayout = mDialogKeyboard.findViewById(R.id.tablayout);
        // The tab strip follows the pager, whose adapter is set only when the panel first opens.
        tabLayout.setupWithViewPager(viewPager);

        attachmentBtn = findViewById(R.id.attachment_btn);
    }

    /**
     * Keeps both profiles under live listeners: the current user's name, thumbnail and image feed
     * outgoing chat-list entries and call details, and the other user's image feeds call details.
     */
    private void getCurrentUserDetails() {
        mCurrentUserId = getIntent().getStringExtra("current_id");
        // A chat with oneself closes the screen; finish does not return from this method, so the
        // listeners below are still registered.
        if (mCurrentUserId.equals(mOtherUserId)) {
            finish();
        }
        DocumentReference docRef1 = db.collection("Users").document(mCurrentUserId);
        currentUserListener = docRef1.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if (snapshot == null) { return; }
                mCurrentName = snapshot.getString("name");
                mCurrentThumbImage = snapshot.getString("thumb_image");
                mCurrentImage = snapshot.getString("image");
            }
        });
        DocumentReference docRef2 = db.collection("Users").document(mOtherUserId);
        otherUserListener = docRef2.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                if (snapshot == null) { return; }
                mOtherImage = snapshot.getString("image");
            }
        });
    }

    private void setUpRefreshRecycler() {
        recyclerRefreshLayout = findViewById(R.id.refresh_layout);
        // The refresh spinner view is 90 by 90 pixels.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(90, 90);
        MaterialRefreshView refreshView = new MaterialRefreshView(this);
        recyclerRefreshLayout.setRefreshView(refreshView, lp);
        recyclerRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull loads 15 more messages, giving 30, 45, 60 and so on, with a listener
                // that replaces the previous one. The spinner stops at once rather than waiting
                // for the query.
                no_of_messages_global += INCREMENT_NO_OF_MESSAGES;
                getMessages(no_of_messages_global);
                Log.d("bullets", "onRefresh Called" + "   no_of_messages_global" + no_of_messages_global);
                recyclerRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * With reverseLayout, adapter position 0 is drawn at the bottom, so the newest-first query
     * result reads from oldest to newest going down, and stackFromEnd keeps a short list pinned to
     * the bottom.
     */
    private void setUpMessageRecyclerView() {
        messageRecyclerView = findViewById(R.id.message_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ChatActivity2.this);
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        messageRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setStackFromEnd(true);
        getMessages(INITIAL_NO_OF_MESSAGES);
    }

    /**
     * Replaces any earlier message listener with one on the newest no_of_messages messages, newest
     * first, and rebuilds the adapter on every snapshot, including ones caused by new incoming
     * messages.
     */
    private void getMessages(final int no_of_messages) {
        String doc_first_level = getDocFirstLevel();
        CollectionReference messageRef = db.collection("Chats").document(doc_first_level).collection("Messages");
        Query messageQuery = messageRef.orderBy("time", Query.Direction.DESCENDING).limit(no_of_messages);
        // Removing first keeps a single live query, so after a pull the smaller query no longer
        // redraws the list.
        if (messagesListener != null) messagesListener.remove();
        messagesListener = messageQuery.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                // On a query error the current list stays on screen.
                if (e != null) {
                    Log.d("ChatActivity", "10");
                    return;
                }
                List<Message> messageList = new ArrayList<>();

                // Fields are read by name, so a missing field becomes null instead of failing.
                for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                    Log.d("MessageFragment", "100");
                    messageList.add(new Message(doc.getString("sent_by_id"), doc.getString("received_by_id"),
                            doc.getString("type"), doc.getString("category"), (Timestamp) doc.get("time"),
                            doc.getString("text"), doc.getString("uncensored_message"), null, doc.getString("imageUrl"), doc.getString("translated_text")));
                }

                // If the credentials cannot be loaded, the adapter is built without a Translate
                // client and shows texts untranslated.
                Translate tservice=getTranslateService();
                if(tservice!=null){
                    TranslationService tService=new TranslationService(tservice);
                    messageAdapter = new MessageAdapter2(mCurrentUserId, messageList,tService);}
                else{
                    messageAdapter = new MessageAdapter2(mCurrentUserId, messageList);
                }
                messageRecyclerView.setAdapter(messageAdapter);
                // On the first page the target is position 0, the newest message at the bottom;
                // after one pull to 45 it is 45 - 15 = 30, the message just older than the 30
                // already shown, which keeps the view near the point where the user pulled.
                if (no_of_messages == INITIAL_NO_OF_MESSAGES) {
                    messageRecyclerView.scrollToPosition(0);
                } else {
                    messageRecyclerView.scrollToPosition(no_of_messages - INCREMENT_NO_OF_MESSAGES);
                }
                messageAdapter.notifyDataSetChanged();
                Log.d("MessageFragment", "1000");
            }
        });
    }

    private void setBackBtnListener() {
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to OnlineOfflineActivity's back handling.
                ChatActivity2.super.onBackPressed();
            }
        });
    }

    /**
     * Loads service credentials from a raw resource, builds a Translate client and stores it in
     * the translate field; returns null when the resource cannot be read.
     */
    public Translate getTranslateService() {
        // Relaxes the calling thread's StrictMode policy so this file read, and later blocking
        // calls on the same thread, are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try (InputStream inputStream =
                     getResources().openRawResource(R.raw.translate_credentials)) {
            GoogleCredentials credentials =
                    GoogleCredentials.fromStream(inputStream);
            translate =
                    TranslateOptions.newBuilder().setCredentials(credentials).build().getService();
            return translate;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

        /**
         * When the keyboard is up, the gift button shows the panel at once; otherwise it opens the
         * keyboard and checks 250 ms later, after the layout listener has had a chance to measure
         * it, and shows the panel only if more than 100 pixels are covered.
         */
        private void giftsview () {
            giftBtn = findViewById(R.id.giftBtn);
            giftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isKeyboardShowing) {
                        showGifts();
                    } else {
                        final int handlerDelay = 250;
                        opensoftkeyboard();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (softkeyboardheight > 100) {
                                    showGifts();
                                }
                            }
                        }, handlerDelay);


                    }
                }
            });


        }

        /**
         * toggleSoftInput flips the keyboard's current state rather than forcing it open.
         */
        private void opensoftkeyboard () {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }

        /**
         * The adapter gets a content height of softkeyboardheight minus 81 (20 + 45 + 16) pixels,
         * taken from the first opening, and later openings reuse it.
         */
        private void showGifts () {

            if (!firsttimeopening) {
                firsttimeopening = true;
                ChatToGiftTransferObject chatToGiftTransferObject
                        = new ChatToGiftTransferObject(db, mCurrentUserId, mOtherUserId, getDocFirstLevel(), ChatToGiftTransferObject.CHAT, null);

                giftPageAdapter
                        = new GiftPageAdapter(ChatActivity2.this, giftItemParentLists, chatToGiftTransferObject, softkeyboardheight - 20 - 45 - 16);
                viewPager.setAdapter(giftPageAdapter);
            }
            // NOT_TOUCH_MODAL lets touches outside the dialog reach the chat screen, so the
            // message field stays usable while gifts are shown.
            mDialogKeyboard.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            mDialogKeyboard.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            mDialogKeyboard.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mDialogKeyboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialogKeyboard.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams wmlp = mDialogKeyboard.getWindow().getAttributes();
            wmlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // The window height is the keyboard height minus 106 pixels: for an 800-pixel
            // keyboard, 800 - 20 - 45 - 16 - 25 = 694, anchored bottom-left at full width with no
            // dimming.
            wmlp.height = softkeyboardheight - 20 - 45 - 16 - 25;
            Log.d("heightt", "showGifts: " + softkeyboardheight);
            wmlp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            wmlp.dimAmount = 0.0f;
            mDialogKeyboard.show();
        }

        /**
         * Measures the keyboard on every global layout of the chat root: for a 2000-pixel root
         * whose visible frame ends at 1200, h is 800, above the 300-pixel (15%) threshold, so the
         * keyboard counts as showing. h is stored even when it is below the threshold.
         */
        private void setSoftkeyboardheight () {
            parentLayout = findViewById(R.id.chatparentlayout);
            ViewTreeObserver vto = parentLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    parentLayout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = parentLayout.getRootView().getHeight();
                    int h = screenHeight - r.bottom;
                    softkeyboardheight = h;
                    if (h > screenHeight * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                        if (!isKeyboardShowing) {
                            isKeyboardShowing = true;
                        }
                    } else if (isKeyboardShowing) {
                        isKeyboardShowing = false;
                    }
                }
            });
        }

        /**
         * Builds eight gift items whose first argument rises from 50 to 3000, kept in that order,
         * nested in one child list inside one parent list for the gift pager.
         */
        private void setUpGiftList () {
            List<GiftItem> giftItems = new ArrayList<>();

            GiftItem giftItem1 = new GiftItem(50, "gift_kiss");
            GiftItem giftItem2 = new GiftItem(100, "gift_rose");
            GiftItem giftItem3 = new GiftItem(200, "gift_perfume");
            GiftItem giftItem4 = new GiftItem(300, "gift_teddy");
            GiftItem giftItem5 = new GiftItem(500, "gift_ilovu");
            GiftItem giftItem6 = new GiftItem(800, "gift_bouquet");
            GiftItem giftItem7 = new GiftItem(1500, "gift_heels");
            GiftItem giftItem8 = new GiftItem(3000, "gift_cupid");
            // adding the object to the list
            giftItems.add(0, giftItem1);
            giftItems.add(1, giftItem2);
            giftItems.add(2, giftItem3);
            giftItems.add(3, giftItem4);
            giftItems.add(4, giftItem5);
            giftItems.add(5, giftItem6);
            giftItems.add(6, giftItem7);
            giftItems.add(7, giftItem8);


            List<GiftItemChildList> giftItemChildLists = new ArrayList<>();
            GiftItemChildList giftItemsChildList1 = new GiftItemChildList(giftItems);

            giftItemChildLists.add(0, giftItemsChildList1);

            giftItemParentLists = new ArrayList<>();
            GiftItemParentList giftItemParentList1 = new GiftItemParentList(giftItemChildLists);

            giftItemParentLists.add(0, giftItemParentList1);

        }

        @Override
        protected void onRestart () {
            // If the gift dialog is still showing when the screen comes back, the keyboard is
            // toggled again beneath it before the usual restart work.
            if (mDialogKeyboard.isShowing()) {
                opensoftkeyboard();
            }
            super.onRestart();
        }
    }
