/*
 * Drives a private video call between the signed-in user, who plays Ann, and a second user, bob,
 * through PrivateVideoCallActivity on both ends. setUp seeds both user documents and one shared
 * CallDetails object. The random channel name in that object keys the in-call chat and audit paths
 * that the tests read back. Most tests open the caller's screen with callerScreen, make bob accept
 * by writing the status document the caller watches, and advance the real stopwatch with pause.
 * Writes and listeners only run once the main looper is idled, so each action is followed by an
 * idle before its asserts.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import xyz.talrolor.zingo.zingoapp.ChatFeature.Message;
import xyz.talrolor.zingo.zingoapp.HomeScreen.MainActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.ChatInVideoCall.MessageVC;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.ChatInVideoCall.MessageVCAdapter;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.TestSupport;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

/** A private call on its two screens: ringing, accepting, charging, the record, chat, gifts and the in-call buttons. */
@RunWith(RobolectricTestRunner.class)
public class PrivateVideoCallActivityTest {

    /**
     * The signed-in user's id, read in setUp; every test treats this user as the caller.
     */
    String me;
    /**
     * Chat key for the two users: both ids joined in lexical order, so "abc" gives "abcbob" and
     * "zed" gives "bobzed". The Chats and VC_Chats paths are built from it.
     */
    String pair;
    /**
     * Its channel name, from SaltString, names the in-call chat and audit documents that the tests
     * look up.
     */
    CallDetails details;
    /**
     * Kept by callerScreen so a test can drive the caller's lifecycle itself, as the charging test
     * does with pause and stop.
     */
    ActivityController<PrivateVideoCallActivity> callerController;

    @Before
    public void setUp() {
        // Registers Picasso's provider so image loading in the call screens has a context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Grants microphone, camera and storage up front, so the screens do not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        me = FirebaseAuth.getInstance().getUid();
        pair = me.compareTo("bob") < 0 ? me + "bob" : "bob" + me;
        put("Users/" + me, "id", me, "name", "Ann", "gems", 500L);
        // bob's language_code "fr" is what the chat test later expects in the stored translation.
        put("Users/bob", "id", "bob", "name", "Bob", "language_code", "fr");
        details = new CallDetails("Ann", null, me, "Bob", null, "bob", SaltString.getSaltString(), Timestamp.now());
    }

    @Test
    public void theReceiversHomeRingsAndAcceptingJoinsBothSidesInTheChannel() {
        PrivateVideoCallActivity caller = callerScreen();
        // Writes the ringing call under bob's id before the signed-in user is switched to bob.
        FirebaseFirestore.getInstance().collection("Private_Call").document("bob").set(details);
        FirebaseAuth.setUid("bob");
        // bob's home screen is expected to see the call and start the receiving screen; find picks
        // that intent out of the started ones.
        Robolectric.buildActivity(MainActivity.class).setup();
        PrivateVideoCallActivity receiver = Robolectric.buildActivity(PrivateVideoCallActivity.class,
                find(started(), PrivateVideoCallActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, receiver.findViewById(R.id.receive_call_screen).getVisibility());
        assertEquals("Ann", ((TextView) receiver.findViewById(R.id.receive_tv)).getText().toString());
        // Once the receiving screen is open, bob is marked as in a call.
        assertEquals(Boolean.TRUE, doc("In_Call/bob").getBoolean("in_call"));

        receiver.findViewById(R.id.call_accept_iv).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting writes the status under bob's id and the caller's id, which is the document
        // the caller's screen reacts to.
        assertEquals("status_accepted", doc("Call_Status/bob/person/" + me).getString("call_status"));
        for (Activity side : new Activity[]{caller, receiver}) {
            assertEquals(View.VISIBLE, side.findViewById(R.id.private_video_call_ui).getVisibility());
            // One child on each side means each screen has put up exactly one remote video view.
            assertEquals(1, ((ViewGroup) side.findViewById(R.id.remote_video_view_container)).getChildCount());
        }
        end(receiver);
        end(caller);
    }

    @Test
    public void aRejectedCallEndsTheCallersScreenOnceAndALaterCallDoesNotReachIt() {
        PrivateVideoCallActivity caller = callerScreen();
        FirebaseAuth.setUid("bob");
        // Starts the receiving screen the way the call service does, without going through the
        // home screen.
        new CallService(RuntimeEnvironment.getApplication(), details).sendToPrivateVideoCallActivityToReceiveIncomingCall();
        PrivateVideoCallActivity receiver = Robolectric.buildActivity(PrivateVideoCallActivity.class,
                find(started(), PrivateVideoCallActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        receiver.findViewById(R.id.call_reject_iv).performClick();
        ShadowLooper.idleMainLooper();
        // The rejection reaches the caller as this toast and closes both screens.
        assertEquals("The user did not pickup your call", ShadowToast.getTextOfLatestToast());
        assertTrue(caller.isFinishing());
        assertTrue(receiver.isFinishing());
        // After a rejection no ringing document is left, bob is free again, and the pair's chat
        // holds one zero-minute cancelled record.
        assertFalse(doc("Private_Call/bob").exists());
        assertEquals(Boolean.FALSE, doc("In_Call/bob").getBoolean("in_call"));
        assertEquals("\uD83D\uDCF9   0 min  Cancelled", messages("Chats/" + pair + "/Messages").get(0).getString("text"));

        // the next call between the two is answered while these screens are gone
        int toasts = ShadowToast.shownToastCount();
        // Writes a rejection for the same pair after both screens have finished; unchanged toast
        // and record counts show that the caller's listener no longer fires.
        put("Call_Status/bob/person/" + me, "call_status", "status_rejected", "time", Timestamp.now());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, messages("Chats/" + pair + "/Messages").size());
    }

    @Test
    public void aConnectedCallChargesTheCallerAndEndsWithTheRecordAndTheAudit() {
        put("Users/bob", "promotion_enabled", true);
        PrivateVideoCallActivity caller = callerScreen();
        acceptedByBob();
        TextView stopwatch = caller.findViewById(R.id.stopwatch_tv);
        // Polls at most 400 times, about 20 seconds of 50 ms sleeps, until the stopwatch reads 7
        // seconds.
        for (int i = 0; i < 400 && Integer.parseInt(stopwatch.getText().toString()) < 7; i++) {
            pause();
        }
        // By then the first minute has been charged: 500 - 30 = 470 gems, with 30 recorded as
        // spent.
        assertEquals(470L, (long) doc("Users/" + me).getLong("gems"));
        assertEquals(30L, (long) doc("Users/" + me).getLong("gems_spent"));
        String shown = ((TextView) caller.findViewById(R.id.minutes_tv)).getText().toString();
        assertEquals("1 min", shown);
        caller.findViewById(R.id.end_call_iv).performClick();
        // the system stops the finished screen, here before the call's record is written
        callerController.pause().stop();
        ShadowLooper.idleMainLooper();

        DocumentSnapshot record = messages("Chats/" + pair + "/Messages").get(0);
        assertEquals("\uD83D\uDCF9   " + shown + "  Connected", record.getString("text"));
        // The recorded duration is the stopwatch's final reading less SECONDS_ERROR_MARGIN.
        assertEquals(Integer.parseInt(stopwatch.getText().toString()) - PrivateVideoCallActivity.SECONDS_ERROR_MARGIN,
                record.toObject(Message.class).getCallMessageDetails().getDuration_of_call());
        assertEquals("CATEGORY_CALL", record.getString("category"));
        // The call reaches both sides' chat lists: the caller's entry names Bob and is marked
        // read, while bob's entry carries the same text as its last message and is unread.
        assertEquals("Bob", doc("Chat_Users/" + me + "/Users/bob").getString("name"));
        assertEquals(Boolean.TRUE, doc("Chat_Users/" + me + "/Users/bob").getBoolean("readStatus"));
        assertEquals(record.getString("text"), doc("Chat_Users/bob/Users/" + me).getString("last_message"));
        assertEquals(Boolean.FALSE, doc("Chat_Users/bob/Users/" + me).getBoolean("readStatus"));
        DocumentSnapshot audit = doc("Private_Call_Audit/" + me + "/calls_made/" + details.getChannel_name());
        // One minute at 30 gems gives the audit's 1 rounded minute and 30 coins; bob's summary
        // counts one call and those 30 gems.
        assertEquals(1L, (long) audit.getLong("rounded_of_duration_in_min"));
        assertEquals(30L, (long) audit.getLong("coins"));
        assertTrue(doc("Private_Call_Audit/bob/calls_received/" + details.getChannel_name()).exists());
        assertEquals(1L, (long) doc("Audit_Summary/bob").getLong("number_of_private_calls"));
        assertEquals(30L, (long) doc("Audit_Summary/bob").getLong("gems_for_private_calls"));
        assertEquals(Boolean.FALSE, doc("In_Call/" + me).getBoolean("in_call"));
        assertFalse(doc("Private_Call/bob").exists());
    }

    @Test
    public void aCallToAUserWhoNoLongerExistsEndsWithItsRecord() {
        // Deletes bob's user document, so the call targets a user who is missing.
        TestSupport.ref("Users/bob").delete();
        PrivateVideoCallActivity caller = callerScreen();
        // Dismissing the outgoing call still writes a zero-minute cancelled record.
        caller.findViewById(R.id.call_dismiss_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\uD83D\uDCF9   0 min  Cancelled", messages("Chats/" + pair + "/Messages").get(0).getString("text"));
    }

    @Test
    public void aCallerShortOfGemsIsCutOff() {
        // 29 gems is one short of a 30-gem minute.
        put("Users/" + me, "gems", 29L);
        PrivateVideoCallActivity caller = callerScreen();
        acceptedByBob();
        // Up to 200 pauses, about 10 seconds, for the screen to finish on its own.
        for (int i = 0; i < 200 && !caller.isFinishing(); i++) {
            pause();
        }
        assertTrue(caller.isFinishing());
        assertEquals("Please buy more gems", ShadowToast.getTextOfLatestToast());
        // Nothing is deducted when the balance cannot cover a minute.
        assertEquals(29L, (long) doc("Users/" + me).getLong("gems"));
    }

    @Test
    public void aChatMessageIsStoredWithTheOtherUsersTranslationAndShown() {
        PrivateVideoCallActivity caller = callerScreen();
        acceptedByBob();
        ((EditText) caller.findViewById(R.id.messageEditTextVC)).setText("hello");
        caller.findViewById(R.id.sendBtnVC).performClick();
        ShadowLooper.idleMainLooper();
        DocumentSnapshot sent = messages("VC_Chats/" + pair + "/Chats/" + details.getChannel_name() + "/Messages").get(0);
        assertEquals("hello", sent.getString("uncensored_message"));
        // The stored translation is for bob's language code, set in setUp.
        assertEquals("[fr] hello", sent.getString("translated_text"));
        assertEquals("bob", sent.getString("received_by_id"));
        RecyclerView list = caller.findViewById(R.id.message_recycler_view_vc);
        // The list has to be measured and laid out before findViewHolderForAdapterPosition returns
        // a row.
        list.measure(480, 400);
        list.layout(0, 0, 480, 400);
        assertEquals("hello", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_tv)).getText().toString());
        end(caller);
    }

    @Test
    public void aRecycledChatRowShowsNoEarlierTranslation() {
        // Two received messages: the first has a translation, the second has none.
        MessageVCAdapter adapter = new MessageVCAdapter(Arrays.asList(
                new MessageVC("bob", me, Timestamp.now(), "salut", MessageVC.CATEGORY_TEXT, null, "salut", "[en] salut", null),
                new MessageVC("bob", me, Timestamp.now(), "hi", MessageVC.CATEGORY_TEXT, null, "hi", null, null)));
        // One view holder is bound twice, as a recycled row would be.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("[en] salut", TestSupport.text(row.itemView, R.id.text_translate_tv));
        adapter.onBindViewHolder(row, 1);
        // After the second bind the translation view is hidden instead of still showing "[en]
        // salut".
        assertEquals(View.GONE, row.itemView.findViewById(R.id.text_translate_tv).getVisibility());
    }

    @Test
    public void aGiftCostsTheSenderShowsInTheChatAndCountsForTheReceiver() {
        PrivateVideoCallActivity caller = callerScreen();
        acceptedByBob();
        // Waits until gems_spent exists, that is until the first minute's 30 gems are charged, so
        // the gift's charge is added on top of it.
        for (int i = 0; i < 200 && doc("Users/" + me).getLong("gems_spent") == null; i++) {
            pause();
        }
        // the soft keyboard is up, as the gift icon needs it to size the gift panel
        caller.softkeyboardheight = 600;
        caller.isKeyboardShowing = true;
        caller.findViewById(R.id.gift_icon).performClick();
        ShadowLooper.idleMainLooper();
        Dialog panel = caller.mDialogKeyboard;
        assertTrue(panel.isShowing());
        View content = panel.getWindow().getDecorView();
        content.measure(480, 600);
        content.layout(0, 0, 480, 600);
        GridView gifts = content.findViewById(R.id.gridview);
        // Taps the first gift in the grid.
        gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, 0);
        ShadowLooper.idleMainLooper();
        // The first gift costs 50: 470 - 50 = 420 gems and 30 + 50 = 80 spent; bob's summary
        // counts the same 50.
        assertEquals(420L, (long) doc("Users/" + me).getLong("gems"));
        assertEquals(80L, (long) doc("Users/" + me).getLong("gems_spent"));
        DocumentSnapshot gift = messages("VC_Chats/" + pair + "/Chats/" + details.getChannel_name() + "/Messages").get(0);
        assertEquals("gift_kiss", gift.getString("imageUrl"));
        RecyclerView list = caller.findViewById(R.id.message_recycler_view_vc);
        list.measure(480, 400);
        list.layout(0, 0, 480, 400);
        // A gift row is expected to show its picture as the item's background.
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_gift_item).getBackground());
        assertEquals(50L, (long) doc("Audit_Summary/bob").getLong("gems_for_gifts"));

        started();
        // The gift at position 7 is expected to open the gem store instead of charging, so the
        // balance stays at 420.
        gifts.performItemClick(gifts.getAdapter().getView(7, null, gifts), 7, 7);
        ShadowLooper.idleMainLooper();
        assertNotNull(find(started(), PurchaseGemsActivity.class));
        assertEquals(420L, (long) doc("Users/" + me).getLong("gems"));
        end(caller);
    }

    @Test
    public void reportMuteAndSwitchCameraDuringACall() {
        PrivateVideoCallActivity caller = callerScreen();
        acceptedByBob();
        caller.findViewById(R.id.pc_report_iv).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing rl_1 in the report dialog files a report under bob's id, keyed by the caller's
        // id.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(doc("Improper_Language_Private_Call/bob/Reports/" + me).exists());

        ImageView mute = caller.findViewById(R.id.btn_mute);
        // Each tap flips the icon, first to btn_mute and then back to unmute.
        mute.performClick();
        assertEquals(R.drawable.btn_mute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.unmute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        // No assert follows; the click only has to run without throwing.
        caller.findViewById(R.id.btn_switch_camera).performClick();
        end(caller);
    }

    /** Ann's screen as CallService opens it for a call to Bob at 30 gems a minute. */
    private PrivateVideoCallActivity callerScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateVideoCallActivity.class)
                .putExtra("purpose", "call").putExtra("CallDetails", details).putExtra("gems_per_min", 30L);
        // Stores the controller in the field before returning the activity, so a test can later
        // pause and stop it.
        callerController = Robolectric.buildActivity(PrivateVideoCallActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return callerController.get();
    }

    /** Bob's screen accepts, as his client writes it. */
    private void acceptedByBob() {
        // The same status document that accepting on bob's screen writes in the first test.
        put("Call_Status/bob/person/" + me, "call_status", "status_accepted", "time", Timestamp.now());
    }

    private static void end(Activity screen) {
        screen.findViewById(R.id.end_call_iv).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the call's stopwatch (a real timer) tick on. */
    private static void pause() {
        try {
            // Sleeps 50 ms of wall time, then runs whatever the timer has posted to the main
            // looper.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked so the test fails instead of carrying on.
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<DocumentSnapshot> messages(String path) {
        // Splits a collection path: "Chats/abcbob/Messages" becomes the document "Chats/abcbob"
        // and its collection "Messages".
        String[] parts = path.split("/");
        // Reads from the server source, and the idle that follows lets the task complete before
        // getResult is called.
        Task<QuerySnapshot> task = TestSupport.ref(path.substring(0, path.lastIndexOf('/'))).collection(parts[parts.length - 1]).get(Source.SERVER);
        ShadowLooper.idleMainLooper();
        return task.getResult().getDocuments();
    }
}
