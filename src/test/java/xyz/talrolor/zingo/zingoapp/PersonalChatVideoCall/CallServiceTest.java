/*
 * Tests the paid call flow through CallService's price dialog. Opening bob's profile and tapping
 * the video icon shows the price; continuing can lead to three outcomes. It writes
 * Private_Call/bob and Notifications_VC/bob and opens PrivateVideoCallActivity; with too few gems
 * it opens the shop; with a fresh In_Call entry for bob it shows a busy toast. setUp seeds Ann
 * with 500 gems, a stored price of 30, and bob with Discover fields. Each helper idles the main
 * looper after it acts.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments.DiscoverFragment;
import xyz.talrolor.zingo.zingoapp.HomeScreen.MainActivity;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

/** Placing a paid call: the price dialog of CallService, reached from a profile and a Discover card. */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    String me;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        me = FirebaseAuth.getInstance().getUid();
        put("Users/" + me, "id", me, "name", "Ann", "gems", 500L);
        // A price of 30 is stored before any screen runs; the profile dialog shows this value.
        new SharedPrefUtil("gems_static", RuntimeEnvironment.getApplication()).addLongToCustomPreference("gems_call", 30L);
        // Later, bob's card is expected at position 0 of the Discover grid.
        put("Users/bob", "id", "bob", "name", "Bob", "image", "file:///bob.png", "grid_enabled", true, "priority", 1L);
    }

    @Test
    public void aProfileOrADiscoverCardShowsThePriceAndOpensTheCallScreen() {
        assertEquals("It costs \uD83D\uDC8E 30 to make a private call. \nCalls shorter than 1 minute are rounded to 1 minute.", callFromProfile());
        continueDialog();
        Intent call = find(started(), PrivateVideoCallActivity.class);
        assertEquals("call", call.getStringExtra("purpose"));
        // The gems_per_min extra carries the stored price of 30.
        assertEquals(30L, call.getLongExtra("gems_per_min", 0));
        CallDetails details = call.getParcelableExtra("CallDetails");
        assertEquals(me, details.getCaller_id());
        assertEquals("bob", details.getReceiver_id());
        // The channel in the intent must match the one written for bob, so both sides join the
        // same channel.
        assertEquals(details.getChannel_name(), doc("Private_Call/bob").getString("channel_name"));
        assertEquals("Ann", doc("Notifications_VC/bob").getString("name"));
        assertEquals(me, doc("Notifications_VC/bob").getString("sent_by_id"));

        // the home screen's Discover tab lists bob; its price is the one the home screen stores
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DiscoverFragment) {
                grid = fragment.getView().findViewById(R.id.user_grid_recycler_view);
            }
        }
        grid.measure(480, 800);
        // A RecyclerView binds no view holders until it is measured and laid out; without this the
        // holder lookup returns null.
        grid.layout(0, 0, 480, 800);
        started();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("It costs \uD83D\uDC8E 120 "));
        continueDialog();
        call = find(started(), PrivateVideoCallActivity.class);
        assertEquals(120L, call.getLongExtra("gems_per_min", 0));
        assertEquals("bob", ((CallDetails) call.getParcelableExtra("CallDetails")).getReceiver_id());
    }

    @Test
    public void tooFewGemsOpenTheShopInstead() {
        // 10 gems is less than the price of 30.
        put("Users/" + me, "gems", 10L);
        callFromProfile();
        continueDialog();
        assertEquals("Please buy gems", ShadowToast.getTextOfLatestToast());
        List<Intent> next = started();
        assertNotNull(find(next, PurchaseGemsActivity.class));
        assertNull(find(next, PrivateVideoCallActivity.class));
        // No ringing call is written for bob when the user is sent to the shop.
        assertFalse(doc("Private_Call/bob").exists());
    }

    @Test
    public void aBusyReceiverGetsTheToastUnlessHisInCallEntryIsStale() {
        // An entry 60 s old is within the 600 s window, so bob counts as busy.
        put("In_Call/bob", "in_call", true, "time", new Timestamp(Timestamp.now().getSeconds() - 60, 0));
        callFromProfile();
        continueDialog();
        assertEquals("The user is busy in another call", ShadowToast.getTextOfLatestToast());
        assertNull(find(started(), PrivateVideoCallActivity.class));

        // an entry older than 600 s by the server clock is stale: it is cleared, and the next try goes through
        put("In_Call/bob", "in_call", true, "time", new Timestamp(Timestamp.now().getSeconds() - 700, 0));
        callFromProfile();
        continueDialog();
        // The toast count stays at 1: the stale entry gives no busy toast, is set to false, and
        // this attempt writes no call.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Boolean.FALSE, doc("In_Call/bob").getBoolean("in_call"));
        assertFalse(doc("Private_Call/bob").exists());
        callFromProfile();
        continueDialog();
        assertNotNull(find(started(), PrivateVideoCallActivity.class));
        assertTrue(doc("Private_Call/bob").exists());
    }

    /** Opens bob's profile, taps its video call icon and answers the dialog's message. */
    private String callFromProfile() {
        // The profile to call is picked with the other_user_id extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileOthersActivity.class).putExtra("other_user_id", "bob");
        ProfileOthersActivity profile = Robolectric.buildActivity(ProfileOthersActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        profile.findViewById(R.id.video_call_iv).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void continueDialog() {
        // Presses the dialog's positive button and idles so the database work it starts can
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
