/*
 * Tests the profile screen for another user, opened with an other_user_id extra set to bob. The
 * first test seeds a full set of documents, checks every shown field, then taps each button and
 * checks the intent it launches or the document it writes or deletes. The second test checks that
 * updates stop reaching the views after the screen is destroyed. The third taps video call before
 * any data has arrived and expects no dialog. Posts are seeded with ProfileActivityTest.post.
 */
package xyz.talrolor.zingo.zingoapp.ProfileScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivityTest.post;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

import android.Manifest;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatActivity;
import xyz.talrolor.zingo.zingoapp.DashboardViewForPromotionalUsers.GemsHistoryHostsActivity;
import xyz.talrolor.zingo.zingoapp.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileOthersActivityTest {

    /**
     * Uid of the signed-in viewer, read in setUp; bob is always the profile being viewed.
     */
    String me;

    @Before
    public void setUp() {
        // Picasso takes its context from this provider, which the screen's image loads need.
        Robolectric.setupContentProvider(PicassoProvider.class);
        me = FirebaseAuth.getInstance().getUid();
    }

    @Test
    public void anotherProfileShowsTheUserAndEachButtonReachesItsJob() {
        // The viewer has 500 gems and both flags set. With them the test expects bob's gems panel
        // to be visible and clickable.
        put("Users/" + me, "id", me, "name", "Ann", "gems", 500L, "promotion_enabled", true, "dashboard_enabled", true);
        put("Users/bob", "id", "bob", "name", "Bob", "country", "Peru", "bio", "Hola", "share_id", "BOB1", "gems", 40L);
        put("Liked_Users/bob", "no_of_likes_received", 7L);
        // An In_Call document with in_call true is what the BUSY status below is checked against.
        put("In_Call/bob", "in_call", true, "time", Timestamp.now());
        // bob starts out in the viewer's friend list, so blocking at the end has an entry to
        // delete.
        put("Friends/" + me + "/User_Friends/bob", "id", "bob");
        post("p1", "bob", "text", "Bob's post", 0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileOthersActivity.class).putExtra("other_user_id", "bob");
        ProfileOthersActivity other = Robolectric.buildActivity(ProfileOthersActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Bob", text(other, R.id.name_in_profile_tv));
        assertEquals("Peru", text(other, R.id.country_tv));
        assertEquals("Hola", text(other, R.id.bio_tv));
        assertEquals("BOB1", text(other, R.id.share_id_tv));
        assertEquals("7", text(other, R.id.no_of_likes_tv));
        // 40 is bob's gem count, not the viewer's 500.
        assertEquals("40", text(other, R.id.my_gems_count));
        assertEquals(1, ((RecyclerView) other.findViewById(R.id.profile_recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, other.findViewById(R.id.gems_rl).getVisibility());
        assertEquals("BUSY", text(other, R.id.current_status_tv));

        // Clears earlier launches so that the single call after the three clicks returns just
        // their intents.
        started();
        other.findViewById(R.id.gems_rl).performClick();
        other.findViewById(R.id.show_history_btn).performClick();
        other.findViewById(R.id.message_iv).performClick();
        // Each of the three targets must receive bob's id, under other_user_id for stats and under
        // id for the other two.
        List<Intent> next = started();
        assertEquals("bob", find(next, ProfileStatsActivity.class).getStringExtra("other_user_id"));
        assertEquals("bob", find(next, GemsHistoryHostsActivity.class).getStringExtra("id"));
        assertEquals("bob", find(next, ChatActivity.class).getStringExtra("id"));

        other.findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(doc("Liked_Users/bob/Like_Received_From/" + me).exists());
        // The like raises bob's count from the seeded 7 to 8 and records the viewer under
        // Like_Received_From.
        assertEquals(8L, (long) doc("Liked_Users/bob").getLong("no_of_likes_received"));

        // Granting all three permissions keeps the video call tap from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        other.findViewById(R.id.video_call_iv).performClick();
        ShadowLooper.idleMainLooper();
        // With bob marked in a call, the tap is expected to answer with an alert whose message
        // mentions a private call.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("private call"));

        other.findViewById(R.id.report_iv).performClick();
        ShadowLooper.idleMainLooper();
        // rl_1 in the report dialog is the choice that files the report under Improper_Language.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_1).performClick();
        assertTrue(doc("Improper_Language/bob/Reports/" + me).exists());

        other.findViewById(R.id.block_iv).performClick();
        // Confirming block and exit must remove bob from the viewer's friends and finish the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.block_and_exit_tv).performClick();
        assertFalse(doc("Friends/" + me + "/User_Friends/bob").exists());
        assertTrue(other.isFinishing());
    }

    @Test
    public void aClosedProfileNoLongerFollowsTheViewedUser() {
        put("Users/" + me, "id", me, "name", "Ann");
        put("Users/bob", "id", "bob", "name", "Bob", "gems", 40L);
        put("Liked_Users/bob", "no_of_likes_received", 7L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileOthersActivity.class).putExtra("other_user_id", "bob");
        ActivityController<ProfileOthersActivity> other = Robolectric.buildActivity(ProfileOthersActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // Written while the screen is live: 41 must reach the view, which shows the gems come from
        // a listener and not a single read.
        put("Users/bob", "gems", 41L);
        // After destroy, the later name, gems and like writes must leave Bob, 41 and 7 on screen.
        other.pause().stop().destroy();

        put("Users/bob", "name", "Rob", "gems", 42L);
        put("Liked_Users/bob", "no_of_likes_received", 8L);
        assertEquals("Bob", text(other.get(), R.id.name_in_profile_tv));
        assertEquals("41", text(other.get(), R.id.my_gems_count));
        assertEquals("7", text(other.get(), R.id.no_of_likes_tv));
    }

    @Test
    public void aVideoCallTappedBeforeTheProfilesArriveDoesNothing() {
        put("Users/" + me, "id", me, "name", "Ann", "gems", 500L);
        put("Users/bob", "id", "bob", "name", "Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileOthersActivity.class).putExtra("other_user_id", "bob");
        // Built without idling the looper, so no document callback has run yet when the button is
        // tapped.
        ProfileOthersActivity other = Robolectric.buildActivity(ProfileOthersActivity.class, intent).create().start().resume().get();
        other.findViewById(R.id.video_call_iv).performClick();
        ShadowLooper.idleMainLooper();
        // No alert may appear, because the tap came before either profile was loaded.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
