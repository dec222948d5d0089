/*
 * Runs several SwipeVideoChatActivity screens in one Robolectric process against the Firestore
 * backend, each signed in as a different user, to check random video matching from search to exit.
 * setUp seeds Ann and Bob, grants the screen's permissions and sets a 50-gem price for the gender
 * filter. The helpers open a screen as a user, pair a waiting woman with a man who filters for
 * women, and read a match audit. Tests write other clients' documents with put, run the main
 * looper so listeners fire, then read the results back with doc and the screens' views. Order
 * matters: a screen that opens and finds nobody waits in not_matched, and the next screen that
 * searches finds it.
 */
package xyz.talrolor.zingo.zingoapp.RandomVideoChatFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

@RunWith(RobolectricTestRunner.class)
public class SwipeVideoChatActivityTest {

    @Before
    public void setUp() {
        // Registers Picasso's content provider so Picasso has a context when the screen loads
        // profile images; without it Picasso.get() throws under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Grants the three permissions the screen asks for, so opening it goes straight to
        // searching; aMatchMadeBeforeThePermissionsAreGivenIsJoinedOnceTheyAre denies the camera
        // again to test the other path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Price of the gender filter: with the filter, Bob's 120 gems become 70 and gems_spent
        // becomes 50; without it his 120 stay.
        new SharedPrefUtil("gems_static", RuntimeEnvironment.getApplication()).addLongToCustomPreference("gems_gender", 50L);
        // Ann has no gems field; only Bob, who pays for the filter in the tests, carries a balance
        // of 120.
        put("Users/ann", "id", "ann", "name", "Ann", "gender", "Female", "age", 25, "country", "India");
        put("Users/bob", "id", "bob", "name", "Bob", "gender", "Male", "age", 27, "country", "Spain", "gems", 120);
    }

    @After
    public void tearDown() {
        // Releases the video engine that the screens, and
        // theWaitingSidesMatchAuditNamesThePartner, created, so the next test starts with a new
        // one.
        RtcEngine.destroy();
    }

    @Test
    public void aManSearchingWithTheFemaleFilterMeetsTheWaitingWomanUntilNextAndExit() {
        SwipeVideoChatActivity[] pair = match();
        SwipeVideoChatActivity ann = pair[0], bob = pair[1];

        // Bob's search consumed Ann's waiting entry, both screens use one channel name, and
        // neither Channel_Name notice remains after the join.
        assertFalse(doc("not_matched/ann").exists());
        assertEquals(bob.globalChannelName, ann.globalChannelName);
        assertFalse(doc("Channel_Name/ann").exists() || doc("Channel_Name/bob").exists());
        // Each screen's name label shows the partner, and each has exactly one remote video view
        // attached.
        assertEquals("Bob", text(ann, R.id.my_name_tv));
        assertEquals("Ann", text(bob, R.id.my_name_tv));
        assertEquals(1, ((ViewGroup) ann.findViewById(R.id.remote_video_view_container)).getChildCount());
        assertEquals(1, ((ViewGroup) bob.findViewById(R.id.remote_video_view_container)).getChildCount());
        // The filter cost 50: 120 - 50 = 70, with gems_spent recording the 50.
        assertEquals(70L, (long) doc("Users/bob").getLong("gems"));
        assertEquals(50L, (long) doc("Users/bob").getLong("gems_spent"));
        // A phone audits a channel once; both screens share one process here, so only the first audits
        // (the waiting side's audit: theWaitingSidesMatchAuditNamesThePartner).
        assertEquals("ann", auditedPartner("bob", bob.globalChannelName));

        // Advances the clock 6 s, and the Next button is checked for visibility only after this
        // wait.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bob.findViewById(R.id.exit_btn).getVisibility());
        // Bob presses Next: the buddy-left toast appears, both screens show the transition layout,
        // and both users are put back in not_matched to wait again.
        bob.findViewById(R.id.exit_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Your Buddy Left!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ann.findViewById(R.id.transition_layout).getVisibility());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.transition_layout).getVisibility());
        assertTrue(doc("not_matched/ann").exists());
        assertTrue(doc("not_matched/bob").exists());

        // Ann leaves for good through the swipe exit and confirms the dialog. Her waiting entry
        // and match notice are removed, In_Call marks her as out of a call, and the screen
        // finishes.
        ann.findViewById(R.id.exit_btn_swipe).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(doc("not_matched/ann").exists());
        assertFalse(doc("Channel_Name/ann").exists());
        assertEquals(Boolean.FALSE, doc("In_Call/ann").getBoolean("in_call"));
        assertTrue(ann.isFinishing());
    }

    @Test
    public void duringAMatchTheyLikeBefriendAndReportEachOther() {
        SwipeVideoChatActivity[] pair = match();
        SwipeVideoChatActivity ann = pair[0], bob = pair[1];

        // Bob likes Ann: a toast announces the like, the like is filed under Bob's sent likes, and
        // the likes label on Bob's screen reads 1.
        bob.findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Bob sent you a like!", ShadowToast.getTextOfLatestToast());
        assertTrue(doc("Liked_Users/bob/Like_Sent_To/ann").exists());
        assertEquals("1", text(bob, R.id.no_of_likes_tv));

        // Ann's request makes the accept button appear on Bob's screen. Accepting it adds each
        // user to the other's friends under the other's name.
        ann.findViewById(R.id.add_friend_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(doc("Friend_Request/ann/Friend_Request_Sent/bob").exists());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.accept_friend_iv).getVisibility());
        bob.findViewById(R.id.accept_friend_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ann", doc("Friends/bob/User_Friends/ann").getString("name"));
        assertEquals("Bob", doc("Friends/ann/User_Friends/bob").getString("name"));
        // Reads the chat messages with Source.SERVER so the local cache cannot answer. Accepting
        // also opened Ann's chat-list entry for Bob, deleted both request documents and hid the
        // accept button.
        Task<QuerySnapshot> messages = FirebaseFirestore.getInstance().collection("Chats").document("annbob").collection("Messages").get(Source.SERVER);
        ShadowLooper.idleMainLooper();
        assertEquals("You have become friends now. You can chat now!", messages.getResult().getDocuments().get(0).getString("uncensored_message"));
        assertEquals("Bob", doc("Chat_Users/ann/Users/bob").getString("name"));
        assertFalse(doc("Friend_Request/bob/Friend_Request_Received/ann").exists());
        assertFalse(doc("Friend_Request/ann/Friend_Request_Sent/bob").exists());
        assertEquals(View.GONE, bob.findViewById(R.id.accept_friend_iv).getVisibility());

        // The report dialog's rl_1 option files Bob's report of Ann under Improper_Language, with
        // Bob as the reporting user.
        bob.findViewById(R.id.report_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("bob", ((Map<?, ?>) doc("Improper_Language/ann/Reports/bob").get("reporting_user")).get("id"));

        // The match alone has written a history entry on each side.
        assertNotNull(doc("History/bob/History_Users/ann").get("history_time"));
        assertNotNull(doc("History/ann/History_Users/bob").get("history_time"));
    }

    /** The filter's rule: none chosen (like Both or Male) looks for a man, free; the longest waiting comes first. */
    @Test
    public void withoutAGenderFilterAManMeetsTheManWaitingLongestNotAWoman() {
        // Waits in seconds before now: ava 40, ann 30, zed 20, dan 10. Without a filter only men
        // count, so zed (20) beats dan (10), and ava and ann are skipped although they waited
        // longer.
        long now = Timestamp.now().getSeconds();
        put("not_matched/dan", "id", "dan", "gender", "Male", "time", new Timestamp(now - 10, 0));
        put("not_matched/ann", "id", "ann", "gender", "Female", "time", new Timestamp(now - 30, 0));
        put("not_matched/zed", "id", "zed", "gender", "Male", "time", new Timestamp(now - 20, 0));
        put("not_matched/ava", "id", "ava", "gender", "Female", "time", new Timestamp(now - 40, 0));

        // gender_selected is not set in this test, so Bob searches without a filter.
        open("bob");

        // Bob's match is written to zed's Channel_Name notice and zed leaves the queue; no filter
        // means no charge, so the gems stay at 120.
        assertEquals("bob", doc("Channel_Name/zed").getString("matched_user_id"));
        assertFalse(doc("not_matched/zed").exists());
        assertTrue(doc("not_matched/ann").exists() && doc("not_matched/dan").exists());
        assertEquals(120L, (long) doc("Users/bob").getLong("gems"));
    }

    /** With the female filter the women come first, the longest waiting of them first. */
    @Test
    public void aManChoosingWomenMeetsTheWomanWaitingLongest() {
        // Waits: abe 50 s, eve 40 s, zoe 30 s, amy 10 s. The filter takes zoe, the woman who has
        // waited longest, even though both men waited longer, and amy stays queued.
        long now = Timestamp.now().getSeconds();
        put("not_matched/abe", "id", "abe", "gender", "Male", "time", new Timestamp(now - 50, 0));
        put("not_matched/eve", "id", "eve", "gender", "Male", "time", new Timestamp(now - 40, 0));
        put("not_matched/amy", "id", "amy", "gender", "Female", "time", new Timestamp(now - 10, 0));
        put("not_matched/zoe", "id", "zoe", "gender", "Female", "time", new Timestamp(now - 30, 0));
        new SharedPrefUtil("gender", RuntimeEnvironment.getApplication()).addStringToCustomPreference("gender_selected", "Female");

        open("bob");

        assertEquals("bob", doc("Channel_Name/zoe").getString("matched_user_id"));
        assertTrue(doc("not_matched/amy").exists());
    }

    /** Bob and Cal search at once and both find Ann waiting: she goes to the first, Cal waits for another. */
    @Test
    public void twoMenSearchingAtOnceDoNotBothTakeTheWaitingWoman() {
        put("Users/cal", "id", "cal", "name", "Cal", "gender", "Male", "age", 30, "country", "Peru", "gems", 120);
        put("not_matched/ann", "id", "ann", "gender", "Female", "time", Timestamp.now());
        new SharedPrefUtil("gender", RuntimeEnvironment.getApplication()).addStringToCustomPreference("gender_selected", "Female");
        // Both screens come up before either search is answered (setup() would let each finish first).
        FirebaseAuth.setUid("bob");
        Robolectric.buildActivity(SwipeVideoChatActivity.class).create().start().resume();
        FirebaseAuth.setUid("cal");
        Robolectric.buildActivity(SwipeVideoChatActivity.class).create().start().resume();
        // One idle runs both queued searches. Ann's notice names Bob, and Cal, left with no one,
        // is entered in not_matched.
        ShadowLooper.idleMainLooper();

        assertEquals("bob", doc("Channel_Name/ann").getString("matched_user_id"));
        assertTrue(doc("not_matched/cal").exists());
    }

    /** After Next, only the new partner's likes and requests reach the screen; exiting then ends the call and the screen. */
    @Test
    public void theNextPartnerReplacesTheLastOnesLikesAndRequestsThenExitEndsTheScreen() {
        // After the Bob–Ann match, Cat starts waiting as of 60 s ago. After the 6 s wait, Bob's
        // Next finds her, so his label changes to Cat.
        SwipeVideoChatActivity bob = match()[1];
        put("Users/cat", "id", "cat", "name", "Cat", "gender", "Female", "age", 22, "country", "Chile");
        put("not_matched/cat", "id", "cat", "gender", "Female", "time", new Timestamp(Timestamp.now().getSeconds() - 60, 0));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        bob.findViewById(R.id.exit_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Cat", text(bob, R.id.my_name_tv));

        // Writes aimed at the old partner: Ann's like count of 5, plus a like and a friend request
        // from Ann to Bob. None reaches Bob's screen: his likes label stays 0 and neither Ann
        // toast is shown.
        put("Liked_Users/ann", "no_of_likes_received", 5);
        put("Liked_Users/bob/Like_Received_From/ann", "id", "ann");
        put("Friend_Request/bob/Friend_Request_Received/ann", "id", "ann");
        assertEquals("0", text(bob, R.id.no_of_likes_tv));
        assertFalse(ShadowToast.showedToast("Ann sent you a like!"));
        assertFalse(ShadowToast.showedToast("Ann has sent you a friend request"));

        // Calls the exit step directly, without the confirmation dialog used in the first test;
        // the screen then finishes.
        bob.doWhenExitBtnClicked();
        ShadowLooper.idleMainLooper();
        assertTrue(bob.isFinishing());
    }

    /** The waiting side learns its partner from his Users document, and its audit names him. Bob's phone is
     * the backend plus his engine joining the channel. */
    @Test
    public void theWaitingSidesMatchAuditNamesThePartner() throws Exception {
        // Ann opens alone and waits. The put then writes what Bob's search would leave for her: a
        // notice naming bob and the channel BOBSCHANNEL.
        SwipeVideoChatActivity ann = open("ann");
        put("Channel_Name/ann", "channel_name_string", "BOBSCHANNEL", "matched_user_id", "bob", "matched_gender", "Male", "time", Timestamp.now());
        // A second engine, outside any screen, enables video and joins BOBSCHANNEL for Bob's side.
        RtcEngine bobsEngine = RtcEngine.create(RuntimeEnvironment.getApplication(), "", new IRtcEngineEventHandler() {
        });
        bobsEngine.enableVideo();
        bobsEngine.joinChannel(null, "BOBSCHANNEL", "", 0);
        ShadowLooper.idleMainLooper();

        // Ann's label shows Bob, and her own audit entry for the channel names bob.
        assertEquals("Bob", text(ann, R.id.my_name_tv));
        assertEquals("bob", auditedPartner("ann", "BOBSCHANNEL"));
    }

    /** Bob matches Ann while she has not yet allowed the camera: she joins him once she allows it. */
    @Test
    public void aMatchMadeBeforeThePermissionsAreGivenIsJoinedOnceTheyAre() {
        // Denies the camera before Ann's screen opens, so the match notice written next arrives
        // while she cannot join.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SwipeVideoChatActivity ann = open("ann");
        put("Channel_Name/ann", "channel_name_string", "BOBSCHANNEL", "matched_user_id", "bob", "matched_gender", "Male", "time", Timestamp.now());
        // Grants the camera, then passes the screen a result in which every entry is 0,
        // PackageManager.PERMISSION_GRANTED, as the system would after the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ann.onRequestPermissionsResult(22, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0, 0, 0});
        ShadowLooper.idleMainLooper();

        // Joining consumed Ann's notice and put Bob's name on her label.
        assertFalse(doc("Channel_Name/ann").exists());
        assertEquals("Bob", text(ann, R.id.my_name_tv));
    }

    /** Ann, a woman, waits; then Bob, a man choosing women, searches and finds her. */
    private SwipeVideoChatActivity[] match() {
        // Ann opens with no filter and, finding nobody, waits; the assertion checks that her entry
        // carries her name. The Female filter is saved only after her search, so only Bob's search
        // uses it and pays for it.
        SwipeVideoChatActivity ann = open("ann");
        assertEquals("Ann", doc("not_matched/ann").getString("name"));
        new SharedPrefUtil("gender", RuntimeEnvironment.getApplication()).addStringToCustomPreference("gender_selected", "Female");
        SwipeVideoChatActivity bob = open("bob");
        return new SwipeVideoChatActivity[]{ann, bob};
    }

    /**
     * Sets the signed-in uid before the screen is built, so the screen acts as that user. setup()
     * runs create through resume, and the idle lets backend answers and listeners run before the
     * screen is returned.
     */
    private static SwipeVideoChatActivity open(String uid) {
        FirebaseAuth.setUid(uid);
        SwipeVideoChatActivity screen = Robolectric.buildActivity(SwipeVideoChatActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Returns the id inside the matched_user map of the user's audit entry for that channel, at
     * Audit_Summary/<uid>/matches_list/<channel>.
     */
    private static Object auditedPartner(String uid, String channel) {
        return ((Map<?, ?>) doc("Audit_Summary/" + uid + "/matches_list/" + channel).get("matched_user")).get("id");
    }
}
