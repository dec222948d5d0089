/*
 * Robolectric tests that run CallChatActivity and ChatActivity2 over data written with the
 * TestSupport helpers. Staff is signed in and acts for Ann through the current_id extra, and
 * ShadowLooper.idleMainLooper runs the queued Firestore callbacks after each step. The chat()
 * helper seeds Ann, Bob and Bob's messages under Chats/annbob and opens the chat. The tests then
 * check paging after a pull, recycled translation rows, the language chooser, unknown message
 * kinds, censoring, and that a closed chat stops updating.
 */
package xyz.talrolor.zingo.zingoapp.ChatFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.ref;
import static xyz.talrolor.zingo.zingoapp.TestSupport.row;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import xyz.talrolor.zingo.zingoapp.DashboardFeature.CallChatActivity;
import xyz.talrolor.zingo.zingoapp.R;

/** Staff tool: a user's chats found by share id, and chatting as that user. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivity2Test {

    @Test
    public void staffOpensAUsersChatAndSendsAsThatUser() {
        // Registers Picasso's content provider so that rows which load images can get a Picasso
        // instance.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The signed-in user is staff, not Ann; the chat later acts as Ann only through the intent
        // extra.
        FirebaseAuth.setUid("staff");
        put("Users/ann", "id", "ann", "name", "Ann", "share_id", "123456");
        put("Users/bob", "id", "bob", "name", "Bob", "image", "http://x/bob.png");
        put("Chat_Users/ann/Users/bob", "id", "bob", "name", "Bob", "last_message", "hi", "last_time", Timestamp.now(), "readStatus", false);

        CallChatActivity staff = Robolectric.buildActivity(CallChatActivity.class).setup().get();
        ((EditText) staff.findViewById(R.id.getId_tv)).setText("123456");
        // Searches by share id 123456, which belongs to Ann, so her chat list with its one unread
        // entry for Bob is shown.
        staff.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView chats = staff.findViewById(R.id.chat_user_recycler_view);
        // Measure and layout create the rows; without them getChildAt(0) would return null.
        chats.measure(0, 0);
        chats.layout(0, 0, 480, 800);
        assertEquals("hi", ((TextView) chats.getChildAt(0).findViewById(R.id.last_message_tv)).getText().toString());
        chats.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, doc("Chat_Users/ann/Users/bob").getBoolean("readStatus"));

        // The started intent names Ann as current_id, not the signed-in staff uid.
        Intent intent = find(started(), ChatActivity2.class);
        assertEquals("ann", intent.getStringExtra("current_id"));
        ChatActivity2 chat = Robolectric.buildActivity(ChatActivity2.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        EditText box = chat.findViewById(R.id.messageEditText);
        box.setText("hello bob");
        chat.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", box.getText().toString());
        // A second click on the now empty box must add nothing, which the count of 1 below checks.
        chat.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();

        // The chat id joins the two uids, here annbob.
        Task<QuerySnapshot> messages = FirebaseFirestore.getInstance().collection("Chats").document("annbob").collection("Messages").get(Source.SERVER);
        ShadowLooper.idleMainLooper();
        assertEquals(1, messages.getResult().size());
        assertEquals("ann", messages.getResult().getDocuments().get(0).getString("sent_by_id"));
        assertEquals("hello bob", doc("Chat_Users/bob/Users/ann").getString("last_message"));
        // Bob's entry for Ann is unread because the message was sent as Ann.
        assertEquals(false, doc("Chat_Users/bob/Users/ann").getBoolean("readStatus"));
        RecyclerView list = chat.findViewById(R.id.message_recycler_view);
        assertEquals("hello bob", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_tv)).getText().toString());
    }

    /** Staff acting as Ann in her chat with Bob, whose messages are the given ones. */
    private static ActivityController<ChatActivity2> chat(Message... messages) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseAuth.setUid("staff");
        put("Users/ann", "id", "ann", "name", "Ann");
        put("Users/bob", "id", "bob", "name", "Bob", "language_code", "fr");
        for (int i = 0; i < messages.length; i++) {
            // Ids from m100 upward all have three digits, so their text order matches i; 31
            // messages give m100 to m130.
            ref("Chats/annbob/Messages/m" + (100 + i)).set(messages[i]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity2.class)
                .putExtra("current_id", "ann").putExtra("id", "bob").putExtra("name", "Bob");
        ActivityController<ChatActivity2> chat = Robolectric.buildActivity(ChatActivity2.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return chat;
    }

    /** Bob's text number i, sent at second 1000 + i, with the stored translation if one is given. */
    private static Message fromBob(int i, String translation) {
        // Each message sits at second 1000 + i, so a larger i is newer; the same text msg i fills
        // two fields.
        return new Message("bob", "ann", "TYPE_TEXT", "CATEGORY_MESSAGE", new Timestamp(1000 + i, 0), "msg " + i, "msg " + i, null, null, translation);
    }

    @Test
    public void aNewMessageAfterAPullNeverShrinksTheList() {
        // One more than the first page of 30, so the pull brings in the oldest message and the
        // count reaches 31.
        Message[] messages = new Message[31];
        for (int i = 0; i < 31; i++) {
            messages[i] = fromBob(i, null);
        }
        ChatActivity2 chat = chat(messages).get();
        RecyclerView list = chat.findViewById(R.id.message_recycler_view);
        list.scrollToPosition(29);
        ShadowLooper.idleMainLooper();
        ChatActivityTest.pull(chat.findViewById(R.id.refresh_layout));
        assertEquals(31, list.getAdapter().getItemCount());
        // m200, at second 1200, is newer than every seeded message, so it should raise the count
        // to 32.
        ref("Chats/annbob/Messages/m200").set(fromBob(200, null));
        // Each delivery is one task: none of them may bring back the 30 of the first page.
        ChatActivityTest.deliverEachKeeping(list, 31);
        assertEquals(32, list.getAdapter().getItemCount());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnTranslation() {
        Message[] messages = new Message[30];
        for (int i = 0; i < 30; i++) {
            // Messages 15 to 29, the newest half, carry a stored translation; messages 0 to 14
            // have none.
            messages[i] = fromBob(i, i >= 15 ? "[en] msg " + i : null);
        }
        RecyclerView list = chat(messages).get().findViewById(R.id.message_recycler_view);
        // One row at a time, so the rows of the translated newest messages are reused further up.
        for (int i = 0; i < 30; i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
        }
        // Position 0 holds the newest message, so position 29 is message 0. The attached rows
        // around it show untranslated messages, and each must hide its translation line even if
        // its view last showed a translated one.
        assertNotNull(list.findViewHolderForAdapterPosition(29));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.text_translate_tv).getVisibility());
        }
    }

    @Test
    public void aTapOnABubbleOfAListWithoutTranslationClientOpensTheLanguageChooser() {
        RecyclerView list = chat().get().findViewById(R.id.message_recycler_view);
        // A two-argument adapter over one message from Bob replaces the chat's own. A tap on its
        // row is expected to open the dialog built by goToChooseLanguageDialog, recognised by its
        // location_pref_recycler_view.
        list.setAdapter(new MessageAdapter2("ann", Arrays.asList(fromBob(0, null))));
        row(list, 0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.location_pref_recycler_view));
    }

    @Test
    public void messagesOfKindsThisBuildLacksStillShow() {
        // Three messages of kinds the adapter may not know: a gift with no category, a story with
        // no type, and one with neither.
        RecyclerView list = chat(new Message("bob", "ann", "TYPE_GIFT", null, new Timestamp(1000, 0), "[GIFT]", null, null, "gift_unicorn"),
                new Message("bob", "ann", null, "CATEGORY_STORY", new Timestamp(1001, 0), "story", "story", null, null),
                new Message("bob", "ann", null, null, new Timestamp(1002, 0), "old", "old", null, null))
                .get().findViewById(R.id.message_recycler_view);
        // Newest first: second 1002 is position 0, 1001 is position 1, and the gift at 1000 is
        // position 2, whose gift view is expected to have no background.
        assertEquals("old", text(list, 0, R.id.text_tv));
        assertEquals("story", text(list, 1, R.id.text_tv));
        assertNull(row(list, 2).findViewById(R.id.chat_gift_item).getBackground());
    }

    @Test
    public void aCensoredFirstMessageReachesTheOtherChatListOnlyCensored() {
        // Bob's chat list follows his entry for Ann.
        List<String> seen = ChatActivityTest.bobsLastMessagesForAnn();
        ChatActivity2 chat = chat().get();
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("add me on skype");
        chat.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();
        // seen records every value Bob's entry for Ann took. The 15-character text, spaces
        // counted, may not appear even once, and it must arrive only as 15 stars.
        assertFalse(seen.contains("add me on skype"));
        assertEquals("***************", seen.get(seen.size() - 1));
    }

    @Test
    public void theBackArrowClosesTheChatAndLaterChangesNoLongerReachIt() {
        ActivityController<ChatActivity2> controller = chat();
        ChatActivity2 chat = controller.get();
        // The back arrow finishes the activity, and the controller then drives it through pause,
        // stop and destroy.
        chat.findViewById(R.id.back_iv).performClick();
        assertTrue(chat.isFinishing());
        controller.pause().stop().destroy();
        put("Users/ann", "name", "Ann B");
        put("Users/bob", "image", "http://x/bob2.png");
        put("Chats/annbob", "user1", "ann", "user2", "bob");
        ref("Chats/annbob/Messages/m1").set(fromBob(1, null));
        ShadowLooper.idleMainLooper();
        // Each field keeps its value from before the close: Ann's old name, Bob's missing image,
        // firstTime still true and no messages, as if no listener were still running.
        assertEquals("Ann", chat.mCurrentName);
        assertNull(chat.mOtherImage);
        assertTrue(chat.firstTime);
        assertEquals(0, chat.messageAdapter.getItemCount());
    }
}
