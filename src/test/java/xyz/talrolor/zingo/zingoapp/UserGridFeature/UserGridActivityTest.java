/*
 * Robolectric tests of the user grid screen: which users it lists and in what order, what a card
 * shows, how a card starts a paid private call, how call status is tinted on scrolled cards, and
 * that a destroyed grid stops updating. Each test seeds documents with TestSupport.put, builds
 * activities, and then drains the main looper so posted work and data listeners run before it
 * asserts. setUp registers Picasso's provider and reads the signed-in uid into me, which each test
 * uses as the current user's document id.
 */
package xyz.talrolor.zingo.zingoapp.UserGridFeature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowLooper;

import xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments.RandomFragment;
import xyz.talrolor.zingo.zingoapp.HomeScreen.MainActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.PrivateVideoCallActivity;
import xyz.talrolor.zingo.zingoapp.R;

@RunWith(RobolectricTestRunner.class)
public class UserGridActivityTest {

    String me;

    @Before
    public void setUp() {
        // Registers Picasso's provider so Picasso has a context before any card loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        me = FirebaseAuth.getInstance().getUid();
    }

    @Test
    public void gridShowsGridUsersByPriorityWithTheirPriceAndACardStartsThePaidCall() {
        put("Users/" + me, "id", me, "name", "Ann", "gems", 5000L);
        // xia has the highest priority but grid_enabled false, and the grid is expected to hold
        // two cards, so disabled users are left out whatever their priority.
        put("Users/zoe", "id", "zoe", "name", "Zoe", "country", "Chile", "grid_enabled", true, "priority", 1L);
        // yan's priority 5 beats zoe's 1, and yan is expected at position 0, so the grid is
        // ordered by priority from high to low.
        put("Users/yan", "id", "yan", "name", "Yan", "country", "Peru", "grid_enabled", true, "priority", 5L);
        put("Users/xia", "id", "xia", "name", "Xia", "grid_enabled", false, "priority", 9L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View random = null;
        // The grid is reached from the home screen's RandomFragment, not built directly, so the
        // test also checks that tapping princess_iv launches UserGridActivity; the intent found
        // among the started ones is then used to build the grid.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RandomFragment) random = fragment.getView();
        }
        started();
        random.findViewById(R.id.princess_iv).performClick();
        UserGridActivity grid = Robolectric.buildActivity(UserGridActivity.class, find(started(), UserGridActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView cards = grid.findViewById(R.id.user_grid_recycler_view);
        assertEquals(2, cards.getAdapter().getItemCount());
        View yan = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Yan", ((TextView) yan.findViewById(R.id.username)).getText().toString());
        assertEquals("Peru", ((TextView) yan.findViewById(R.id.country)).getText().toString());
        assertEquals("Zoe", ((TextView) cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.username)).getText().toString());
        // The price text is pinned as "120/min" although no price field is set on yan.
        assertEquals("120/min", ((TextView) yan.findViewById(R.id.price_call_tv)).getText().toString());

        // Granted before the click so the call path runs with camera, microphone and storage
        // access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        yan.performClick();
        ShadowLooper.idleMainLooper();
        // The card's click opens a dialog; only its positive button goes on to the call, and the
        // looper is drained again so the launch and the write can run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The call screen gets purpose "call" and yan as receiver, and a Private_Call document
        // keyed by the receiver's id records the caller.
        Intent call = find(started(), PrivateVideoCallActivity.class);
        assertEquals("call", call.getStringExtra("purpose"));
        assertEquals("yan", ((CallDetails) call.getParcelableExtra("CallDetails")).getReceiver_id());
        assertEquals(me, doc("Private_Call/yan").getString("caller_id"));
    }

    @Test
    public void aCardScrolledToAnotherUserShowsThatUsersCallStatus() {
        put("Users/" + me, "id", me, "name", "Ann");
        // Twelve grid users with priorities 100 down to 89, so u0 comes first and u11 last.
        for (int i = 0; i < 12; i++) {
            put("Users/u" + i, "id", "u" + i, "name", "U" + i, "grid_enabled", true, "priority", 100L - i);
        }
        UserGridActivity grid = Robolectric.buildActivity(UserGridActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView cards = grid.findViewById(R.id.user_grid_recycler_view);
        // Scrolling far past the list's height moves it to its end, so the cards on screen may
        // reuse views that first showed u0 to u3.
        cards.scrollBy(0, 10000);
        ShadowLooper.idleMainLooper();
        // Only the users shown before the scroll are marked in call; every visible card must stay
        // green, so a reused card must follow its new user's status and not its old one's.
        for (int i = 0; i < 4; i++) {
            put("In_Call/u" + i, "in_call", true);
        }
        // Green is the tint expected here for users with no In_Call document; every card on screen
        // is checked, not just one.
        int green = ContextCompat.getColor(grid, R.color.green);
        for (int i = 0; i < cards.getChildCount(); i++) {
            ImageView video = cards.getChildAt(i).findViewById(R.id.video_iv);
            assertEquals(green, ImageViewCompat.getImageTintList(video).getDefaultColor());
        }
    }

    @Test
    public void aClosedGridNoLongerFollowsTheUsers() {
        put("Users/" + me, "id", me, "name", "Ann");
        put("Users/zoe", "id", "zoe", "name", "Zoe", "grid_enabled", true, "priority", 1L);
        ActivityController<UserGridActivity> grid = Robolectric.buildActivity(UserGridActivity.class).setup();
        ShadowLooper.idleMainLooper();
        put("Users/" + me, "gems", 10L);
        // The full pause, stop and destroy runs before yan is added; the adapter still counting
        // one card afterwards shows the grid stopped following Users on teardown.
        grid.pause().stop().destroy();

        put("Users/yan", "id", "yan", "name", "Yan", "grid_enabled", true, "priority", 5L);
        assertEquals(1, ((RecyclerView) grid.get().findViewById(R.id.user_grid_recycler_view)).getAdapter().getItemCount());
    }
}
