/*
 * setUp stores a 20-gem message price in the gems_static preferences and seeds a viewer with 100
 * gems and bob with image URLs. open() shows bob's profile and drains the looper so both profiles
 * are loaded before a test taps anything. The tests check the gem arithmetic of a paid message,
 * the purchase path when gems are short, the free path for a friend, a single like, the chosen
 * report category, and block removing both directions of each link.
 */
package xyz.talrolor.zingo.zingoapp.ProfileScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;

import java.util.Map;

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

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatActivity;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

/** Message, like, report and block on another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOthersUserActionsTest {

    String me;

    @Before
    public void setUp() {
        // Picasso takes its context from this provider, which the screen's image loads need.
        Robolectric.setupContentProvider(PicassoProvider.class);
        me = FirebaseAuth.getInstance().getUid();
        // the price MainActivity stores at start
        new SharedPrefUtil("gems_static", RuntimeEnvironment.getApplication()).addLongToCustomPreference("gems_message", 20L);
        // 100 gems covers one 20-gem message, so a paid message should leave 80.
        put("Users/" + me, "id", me, "name", "Ann", "gems", 100L);
        put("Users/bob", "id", "bob", "name", "Bob", "image", "http://x/bob.png", "thumb_image", "http://x/bob_t.png");
    }

    /**
     * Builds the screen for bob with a full lifecycle setup, then runs the queued callbacks so the
     * profiles have loaded.
     */
    private ProfileOthersActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileOthersActivity.class).putExtra("other_user_id", "bob");
        ProfileOthersActivity activity = Robolectric.buildActivity(ProfileOthersActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void messagingCostsTheMessagePriceThenOpensTheChat() {
        ProfileOthersActivity activity = open();
        activity.findViewById(R.id.message_iv).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text carries the 20 stored in preferences in setUp.
        assertEquals("You need 20 gems to message this person.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent chat = find(started(), ChatActivity.class);
        assertEquals("bob", chat.getStringExtra("id"));
        assertEquals("Bob", chat.getStringExtra("name"));
        // 100 minus the price 20 gives 80; the same 20 is added to the viewer's gems_spent and to
        // bob's audit total for messages.
        assertEquals(80L, (long) doc("Users/" + me).getLong("gems"));
        assertEquals(20L, (long) doc("Users/" + me).getLong("gems_spent"));
        assertEquals(20L, (long) doc("Audit_Summary/bob").getLong("gems_for_messages"));
    }

    @Test
    public void tooFewGemsOfferThePurchaseScreen() {
        // 10 is below the price of 20, so confirming leads to the purchase screen and the balance
        // must stay at 10.
        put("Users/" + me, "gems", 10L);
        ProfileOthersActivity activity = open();
        activity.findViewById(R.id.message_iv).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertNotNull(find(started(), PurchaseGemsActivity.class));
        assertEquals(10L, (long) doc("Users/" + me).getLong("gems"));
    }

    @Test
    public void aFriendIsMessagedFree() {
        // The entry sits in bob's friend list pointing at the viewer; with it the chat opens
        // straight from the tap, with no idle, no dialog and no charge.
        put("Friends/bob/User_Friends/" + me, "id", me);
        ProfileOthersActivity activity = open();
        activity.findViewById(R.id.message_iv).performClick();

        assertEquals("bob", find(started(), ChatActivity.class).getStringExtra("id"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(100L, (long) doc("Users/" + me).getLong("gems"));
    }

    @Test
    public void likeWritesTheLikeOnceAndCountsIt() {
        ProfileOthersActivity activity = open();
        activity.findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        // A like is written on both sides: under bob's received likes with the viewer's name, and
        // under the viewer's sent likes with bob's name.
        assertEquals("Ann", doc("Liked_Users/bob/Like_Received_From/" + me).getString("name"));
        assertEquals("Bob", doc("Liked_Users/" + me + "/Like_Sent_To/bob").getString("name"));
        // Both counters start from no document, so one like makes each of them 1, and the
        // on-screen count follows.
        assertEquals(1L, (long) doc("Liked_Users/bob").getLong("no_of_likes_received"));
        assertEquals(1L, (long) doc("Liked_Users/" + me).getLong("no_of_likes_sent"));
        assertEquals("1", ((TextView) activity.findViewById(R.id.no_of_likes_tv)).getText().toString());

        // A second tap must only show the toast and leave the received count at 1.
        activity.findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("You already have sent a like", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, (long) doc("Liked_Users/bob").getLong("no_of_likes_received"));
    }

    @Test
    public void reportWritesTheChosenReport() {
        ProfileOthersActivity activity = open();
        activity.findViewById(R.id.report_iv).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // rl_2 picks the behaviour category. The report must name bob as the reported user and
        // close the dialog.
        dialog.findViewById(R.id.rl_2).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("bob", ((Map<?, ?>) doc("Improper_Behaviour/bob/Reports/" + me).get("reported_user")).get("id"));
        // The language category, which rl_1 would have chosen, must stay untouched.
        assertFalse(doc("Improper_Language/bob/Reports/" + me).exists());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blockDeletesBothSidesAndCloses() {
        // Chat, friend and history links in both directions between the viewer and bob.
        String[] paths = {"Chat_Users/" + me + "/Users/bob", "Chat_Users/bob/Users/" + me, "Friends/" + me + "/User_Friends/bob",
                "Friends/bob/User_Friends/" + me, "History/" + me + "/History_Users/bob", "History/bob/History_Users/" + me};
        for (String path : paths) {
            // The field value does not matter; the write only makes each document exist before
            // blocking.
            put(path, "id", "x");
        }
        ProfileOthersActivity activity = open();
        activity.findViewById(R.id.block_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.block_and_exit_tv).performClick();

        assertTrue(activity.isFinishing());
        for (String path : paths) {
            // Passing the path as the message names the document that survived.
            assertFalse(path, doc(path).exists());
        }
    }
}
