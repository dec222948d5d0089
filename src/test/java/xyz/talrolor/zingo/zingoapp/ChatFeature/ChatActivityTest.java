/*
 * Robolectric tests drive ChatActivity against Firestore documents written through TestSupport,
 * with "ann" signed in and "bob" as the other side of the conversation. Each test first seeds
 * data, because the activity reads users and messages while it is set up. It then opens the chat
 * through chat(), acts on views or dialogs, and checks the stored documents with doc() and
 * messages(). messages() returns the conversation newest first, matching the list, where position
 * 0 is the newest message. The helpers at the end simulate the keyboard and gift panel, a pull on
 * the refresh layout, delivery one main-looper task at a time, and a listener that records Bob's
 * chat-list entry.
 */
package xyz.talrolor.zingo.zingoapp.ChatFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.ref;
import static xyz.talrolor.zingo.zingoapp.TestSupport.row;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.R;

/** Chat between Ann (signed in) and Bob: sending, reading with translation, gifts. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Before
    public void setUp() {
        // Registers Picasso's content provider, which gives Picasso its context, so the thumbnail
        // loads the activity starts do not fail.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Makes "ann" the sender of everything the tests send, so her entries and Bob's are the
        // ones the assertions read.
        FirebaseAuth.setUid("ann");
        // Ann's 100 gems are the budget of the gift tests: two of gift 0 or one of gift 1 spend
        // all of it. She has no language_code until the chooser writes one.
        put("Users/ann", "id", "ann", "name", "Ann", "thumb_image", "http://x/ann.png", "gems", 100L);
        // Bob's language_code "fr" is the target of outgoing translations, seen below as "[fr]
        // hello".
        put("Users/bob", "id", "bob", "name", "Bob", "language", "French", "language_code", "fr");
    }

    private ChatActivity open() {
        return chat().get();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The extras give it the
     * other user's id, name and thumbnail.
     */
    private static ActivityController<ChatActivity> chat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("id", "bob").putExtra("name", "Bob").putExtra("thumb_image", "http://x/bob.png");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Runs the callbacks queued during setup, so the first page of messages and the user
        // documents are applied before any test reads the views.
        ShadowLooper.idleMainLooper();
        return chat;
    }

    @Test
    public void sentTextIsStoredCensoredAndTranslatedAndShown() {
        ChatActivity activity = open();
        EditText box = activity.findViewById(R.id.messageEditText);
        box.setText("hello");
        activity.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();
        // The input box is emptied after each send.
        assertEquals("", box.getText().toString());
        // A phrase the censor masks; the stored and shown text become fifteen asterisks.
        box.setText("add me on skype");
        activity.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();

        // Newest first, so index 0 is the masked second send and index 1 is "hello".
        QuerySnapshot messages = messages();
        assertEquals(2, messages.size());
        assertEquals("[fr] hello", messages.getDocuments().get(1).getString("translated_text"));
        // The masked text goes into "text" and the typed words are kept in uncensored_message.
        assertEquals("***************", messages.getDocuments().get(0).getString("text"));
        assertEquals("add me on skype", messages.getDocuments().get(0).getString("uncensored_message"));
        assertEquals("bob", messages.getDocuments().get(0).getString("received_by_id"));
        // Joins the two fields to check user1 "ann" and user2 "bob" in one assertion.
        assertEquals("annbob", doc("Chats/annbob").getString("user1") + doc("Chats/annbob").getString("user2"));
        assertEquals("Ann", doc("Chat_Users/bob/Users/ann").getString("name"));
        assertEquals("***************", doc("Chat_Users/bob/Users/ann").getString("last_message"));
        // The receiver's entry is unread after a send, while the sender's own entry for Bob is
        // marked read.
        assertEquals(false, doc("Chat_Users/bob/Users/ann").getBoolean("readStatus"));
        assertEquals(true, doc("Chat_Users/ann/Users/bob").getBoolean("readStatus"));
        assertEquals("Bob", doc("Chat_Users/ann/Users/bob").getString("name"));
        // Position 0 shows the newest message, the masked one.
        assertEquals("***************", textAt(activity, 0).getText().toString());
    }

    @Test
    public void olderMessagesLoadOnPullAndATapTranslatesAfterALanguageIsChosen() {
        // Times 1000 to 1030 s make m100 ("msg 0") the oldest of 31, one more than the first page
        // holds.
        for (int i = 0; i < 31; i++) {
            ref("Chats/annbob/Messages/m" + (100 + i)).set(message("bob", "ann", "msg " + i, new Timestamp(1000 + i, 0)));
        }
        ChatActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.message_recycler_view);
        assertEquals(30, list.getAdapter().getItemCount());

        // Brings the last row of the first page into view before the pull. The pull then loads the
        // one remaining older message.
        list.scrollToPosition(29);
        ShadowLooper.idleMainLooper();
        pull(activity.findViewById(R.id.refresh_layout));
        assertEquals(31, list.getAdapter().getItemCount());

        // Position 30 holds the oldest message, "msg 0", as the translation checked below
        // confirms.
        View bubble = list.findViewHolderForAdapterPosition(30).itemView;
        // Ann has no language yet, so this tap opens the language chooser instead of translating.
        bubble.performClick();
        ShadowLooper.idleMainLooper();
        Dialog languages = ShadowDialog.getLatestDialog();
        RecyclerView choices = languages.findViewById(R.id.location_pref_recycler_view);
        // Picking the first choice and pressing OK stores "en" as Ann's language_code.
        choices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radioBtn_forLocationPref).performClick();
        languages.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("en", doc("Users/ann").getString("language_code"));

        // With a language set, the first tap hides the time and the second shows the translation
        // "[en] msg 0".
        bubble.performClick();
        assertEquals(View.INVISIBLE, bubble.findViewById(R.id.time_tv).getVisibility());
        bubble.performClick();
        TextView translation = bubble.findViewById(R.id.text_translate_tv);
        assertEquals(View.VISIBLE, translation.getVisibility());
        assertEquals("[en] msg 0", translation.getText().toString());

        // A message newer than all others, at 2000 s, arrives while the list holds 31.
        ref("Chats/annbob/Messages/m200").set(message("bob", "ann", "new", new Timestamp(2000, 0)));
        // Each delivery is one task: none of them may bring back the 30 of the first page.
        deliverEachKeeping(list, 31);
        assertEquals(32, list.getAdapter().getItemCount());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnTranslation() {
        for (int i = 0; i < 30; i++) {
            // Only messages 15 to 29, the newest fifteen, carry a stored translation in the last
            // argument.
            ref("Chats/annbob/Messages/m" + (100 + i)).set(new Message("bob", "ann", "TYPE_TEXT", "CATEGORY_MESSAGE",
                    new Timestamp(1000 + i, 0), "msg " + i, "msg " + i, null, null, i >= 15 ? "[en] msg " + i : null));
        }
        RecyclerView list = open().findViewById(R.id.message_recycler_view);
        // One row at a time, so the rows of the translated newest messages are reused further up.
        for (int i = 0; i < 30; i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        // Reaching position 29 shows the list went all the way to the oldest message.
        assertNotNull(list.findViewHolderForAdapterPosition(29));
        // The attached rows now show messages 0 to 14, which have no translation. Each translation
        // view must therefore be GONE, even in a row last bound to a translated message.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.text_translate_tv).getVisibility());
        }
    }

    @Test
    public void aTapOnABubbleOfAListWithoutTranslationClientOpensTheLanguageChooser() {
        ChatActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.message_recycler_view);
        // Replaces the activity's adapter with one built only from a list, holding a single
        // message from Bob.
        list.setAdapter(new MessageAdapter(Arrays.asList(message("bob", "ann", "hi", Timestamp.now()))));
        row(list, 0).performClick();
        // The chooser dialog is recognised by its language list.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.location_pref_recycler_view));
    }

    @Test
    public void messagesOfKindsThisBuildLacksStillShow() {
        // The three messages lack, in turn, a known category, a type, and both; each must still be
        // bound without failing.
        ref("Chats/annbob/Messages/m1").set(new Message("bob", "ann", "TYPE_GIFT", null, new Timestamp(1000, 0), "[GIFT]", null, null, "gift_unicorn"));
        ref("Chats/annbob/Messages/m2").set(new Message("bob", "ann", null, "CATEGORY_STORY", new Timestamp(1001, 0), "story", "story", null, null));
        ref("Chats/annbob/Messages/m3").set(new Message("bob", "ann", null, null, new Timestamp(1002, 0), "old", "old", null, null));
        ChatActivity activity = open();
        // m3 is the newest, so it is at position 0 and m2 is at position 1.
        assertEquals("old", textAt(activity, 0).getText().toString());
        assertEquals("story", textAt(activity, 1).getText().toString());
        // The gift row for "gift_unicorn" (m1) is shown with no background.
        assertNull(row((RecyclerView) activity.findViewById(R.id.message_recycler_view), 2).findViewById(R.id.chat_gift_item).getBackground());
    }

    @Test
    public void aCensoredFirstMessageReachesTheOtherChatListOnlyCensored() {
        // Bob's chat list follows his entry for Ann.
        List<String> seen = bobsLastMessagesForAnn();
        // The listener is added before the chat opens, so every write to Bob's entry for Ann is
        // recorded.
        ChatActivity activity = open();
        ((EditText) activity.findViewById(R.id.messageEditText)).setText("add me on skype");
        activity.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();
        // The typed words never appear, not even in a first write later replaced by the masked
        // text.
        assertFalse(seen.contains("add me on skype"));
        assertEquals("***************", seen.get(seen.size() - 1));
    }

    @Test
    public void theBackArrowClosesTheChatAndLaterChangesNoLongerReachIt() {
        ActivityController<ChatActivity> chat = chat();
        ChatActivity activity = chat.get();
        // The back arrow alone must finish the activity.
        activity.findViewById(R.id.back_iv).performClick();
        assertTrue(activity.isFinishing());
        // Runs the rest of the lifecycle, so any listener that outlives the screen would be left
        // running.
        chat.pause().stop().destroy();
        // Changes every document the chat read or followed: both users, the conversation and its
        // messages.
        put("Users/ann", "name", "Ann B");
        put("Users/bob", "image", "http://x/bob2.png");
        put("Chats/annbob", "user1", "ann", "user2", "bob");
        ref("Chats/annbob/Messages/m1").set(message("bob", "ann", "hi", Timestamp.now()));
        ShadowLooper.idleMainLooper();
        // These fields still hold their values from setup, which shows no callback ran after
        // destroy. Bob had no "image" then, so mOtherImage stays null.
        assertEquals("Ann", activity.mCurrentName);
        assertNull(activity.mOtherImage);
        assertTrue(activity.firstTime);
        assertEquals(0, activity.messageAdapter.getItemCount());
    }

    @Test
    public void giftCostsGemsAndShowsInTheChat() {
        // Starts gems_spent at 30 so the new spending adds to a value already there.
        put("Users/ann", "gems_spent", 30L);
        ChatActivity activity = open();
        GridView gifts = openGifts(activity, "100");
        // Gift 1 costs 100: gems go 100 to 0, gems_spent 30 to 130, and Bob's gems_for_gifts
        // becomes 100.
        gifts.performItemClick(gifts.getChildAt(1), 1, 0);
        ShadowLooper.idleMainLooper();

        assertEquals(0L, (long) doc("Users/ann").getLong("gems"));
        assertEquals(130L, (long) doc("Users/ann").getLong("gems_spent"));
        assertEquals(100L, (long) doc("Audit_Summary/bob").getLong("gems_for_gifts"));
        // The gift message is the newest and carries the gift's name in imageUrl.
        assertEquals("gift_rose", messages().getDocuments().get(0).getString("imageUrl"));
        // The chat-list entry shows "[GIFT]" rather than a name.
        assertEquals("[GIFT]", doc("Chat_Users/bob/Users/ann").getString("last_message"));
        RecyclerView list = activity.findViewById(R.id.message_recycler_view);
        // The newest row draws the gift as its background.
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_gift_item).getBackground());
    }

    @Test
    public void giftWithTooFewGemsOpensThePurchaseScreen() {
        put("Users/ann", "gems", 40L);
        ChatActivity activity = open();
        GridView gifts = openGifts(activity, "40");
        // Gift 0 costs more than the 40 gems Ann holds, so the purchase screen opens instead.
        gifts.performItemClick(gifts.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();

        assertNotNull(find(started(), PurchaseGemsActivity.class));
        assertEquals(40L, (long) doc("Users/ann").getLong("gems"));
        // The conversation document was never created, so nothing was sent.
        assertFalse(doc("Chats/annbob").exists());
    }

    /** Two gifts tapped at once cost both their prices; a gift whose payment is not written is not sent. */
    @Test
    public void quickGiftsEachCostTheirPriceAndAnUnpaidGiftIsNotSent() {
        ChatActivity activity = open();
        GridView gifts = openGifts(activity, "100");
        // Both taps happen before any callback runs. Each costs 50, and 2 × 50 spends all 100
        // gems.
        gifts.performItemClick(gifts.getChildAt(0), 0, 0);
        gifts.performItemClick(gifts.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(0L, (long) doc("Users/ann").getLong("gems"));
        assertEquals(2, messages().size());

        // Refills the gems, then deletes Ann's user document before the queued work runs, so the
        // third payment cannot be written.
        put("Users/ann", "gems", 100L);
        gifts.performItemClick(gifts.getChildAt(0), 0, 0);
        ref("Users/ann").delete();
        ShadowLooper.idleMainLooper();
        assertEquals(2, messages().size());
    }

    /**
     * The keyboard opens over the lower 400 px of the 470 px screen: Robolectric takes the window's
     * visible frame from the display, so the display shrinks to what stays visible. Then the gift panel opens.
     */
    private GridView openGifts(ChatActivity activity, String gems) {
        // Gets the decor view to read the full screen height; the display is then shrunk to 400 px
        // less than that.
        View root = activity.getWindow().getDecorView();
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(root.getHeight() - 400);
        activity.findViewById(R.id.giftBtn).performClick();
        // Asks for a new layout pass so the activity sees the smaller visible height.
        root.requestLayout();
        // Advances the clock by 300 ms, so callbacks posted with a delay up to then also run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // The panel must show Ann's current balance, passed in as text.
        assertEquals(gems, ((TextView) panel.findViewById(R.id.current_gems_count)).getText().toString());
        return panel.findViewById(R.id.gridview);
    }

    /**
     * Builds a text message from Bob's or Ann's side with the same text in all three text
     * arguments.
     */
    private static Message message(String from, String to, String text, Timestamp time) {
        return new Message(from, to, "TYPE_TEXT", "CATEGORY_MESSAGE", time, text, text, null, text);
    }

    /**
     * Reads the conversation newest first, by time, straight from the server source.
     */
    private static QuerySnapshot messages() {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("Chats").document("annbob").collection("Messages")
                .orderBy("time", Query.Direction.DESCENDING).get(Source.SERVER);
        // Lets the query task complete; otherwise getResult would be read before it finishes.
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    /**
     * Works only for a position that is laid out; findViewHolderForAdapterPosition returns null
     * for any other.
     */
    private static TextView textAt(ChatActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.message_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_tv);
    }

    /** Runs the queued deliveries one task at a time: after none of them may the list hold fewer than min. */
    static void deliverEachKeeping(RecyclerView list, int min) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the queued main-looper tasks one at a time, checking the list size after each,
        // until none remain.
        while (!looper.isIdle()) {
            looper.runOneTask();
            assertTrue(list.getAdapter().getItemCount() >= min);
        }
    }

    /** Each last_message that Bob's chat-list entry for Ann shows from now on. */
    static List<String> bobsLastMessagesForAnn() {
        // The first snapshot of the entry is recorded too, so the list also holds what was there
        // when the listener was added.
        final List<String> seen = new ArrayList<>();
        ref("Chat_Users/bob/Users/ann").addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                seen.add(snapshot.getString("last_message"));
            }
        });
        return seen;
    }

    /** A finger drags the list 300 px down from its top and lets go. */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // Moves down from y 10 to 310, 300 px in total, at x 50, with events 10 ms apart.
        float[] ys = {10, 40, 310, 310};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0));
        }
        // Lets the refresh callback and the loading it starts finish before the test counts rows.
        ShadowLooper.idleMainLooper();
    }
}
