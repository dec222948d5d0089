/*
 * Robolectric tests that drive the home screen the way a user would. A new install opens
 * registration, and registration writes the profile to Firestore and to the realtime database.
 * Menu items follow Firestore flags, a Private_Call document opens the receiving screen only while
 * it is fresh, and the gem labels keep updating after a second home screen is closed. Each test
 * builds MainActivity and then calls ShadowLooper.idleMainLooper, so that posted tasks and
 * database callbacks run before anything is asserted. Wherever started() is called and its result
 * dropped, the call comes just before an action whose launched screens are checked next.
 */
package xyz.talrolor.zingo.zingoapp.HomeScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.DashboardFeature.DashboardMainActivity;
import xyz.talrolor.zingo.zingoapp.DashboardViewForPromotionalUsers.DashboardViewForPUs;
import xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments.DiscoverFragment;
import xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments.RandomFragment;
import xyz.talrolor.zingo.zingoapp.InitialPrivateVideoCall.InitialPrivateVideoCall;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.Register2Activity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.PrivateVideoCallActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;
import xyz.talrolor.zingo.zingoapp.TestSupport;

import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Read in setUp before each test; every Users, Private_Call and realtime path below is keyed
     * by it.
     */
    String uid;

    @Before
    public void setUp() {
        // Robolectric does not start content providers by itself, so Picasso's provider is set up
        // here to give screens that load images with Picasso a context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        uid = FirebaseAuth.getInstance().getUid();
    }

    @Test
    public void newInstallShowsFourTabsAndIsRegistered() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Broadcast", tabs.getTabAt(3).getText().toString());
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        assertEquals(4, fragments.size());
        for (Fragment fragment : fragments) {
            // Only the RandomFragment page may be resumed; the other three pages must stay below
            // resumed, so a change that resumes every page fails here.
            assertEquals(fragment instanceof RandomFragment, fragment.isResumed());
        }
        // Starting the home screen stores 120 as the gem price of a call; CallServiceTest relies
        // on this same value for the Discover card.
        assertEquals(120L, (long) new SharedPrefUtil("gems_static", main).getLongFromCustomPreference("gems_call"));

        // With no profile yet, the home screen has launched Register2Activity, and its intent is
        // reused to build that screen.
        Register2Activity register = Robolectric.buildActivity(Register2Activity.class, find(started(), Register2Activity.class)).setup().get();
        ((EditText) register.findViewById(R.id.age_et)).setText("25");
        register.findViewById(R.id.continue_btn).performClick();
        // With only the age entered, the click gives this toast and the screen stays open.
        assertEquals("Please enter your name and age", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        ShadowLooper.idleMainLooper();
        // Clears the intents started so far, so the list read further down holds only what the
        // successful registration starts.
        started();
        ((EditText) register.findViewById(R.id.name_et)).setText("Ann");
        ((RadioButton) register.findViewById(R.id.female_rb)).setChecked(true);
        register.findViewById(R.id.continue_btn).performClick();
        // The read is requested before idling, and the idle pass lets the task complete; getResult
        // on an unfinished task would throw.
        Task<DocumentSnapshot> user = FirebaseFirestore.getInstance().collection("Users").document(uid).get();
        ShadowLooper.idleMainLooper();

        assertEquals("Ann", user.getResult().getString("name"));
        assertEquals("Female", user.getResult().getString("gender"));
        // The age typed as the text "25" is stored as a number, read here as a long.
        assertEquals(25L, (long) user.getResult().getLong("age"));
        assertEquals(Boolean.FALSE, user.getResult().getBoolean("dashboard_enabled"));
        assertNotNull(user.getResult().get("joined"));
        // The name is also written to the realtime database under Users/uid.
        assertEquals("Ann", ((Map<?, ?>) TestSupport.realtime("Users/" + uid)).get("name"));
        assertTrue(register.isFinishing());
        List<Intent> next = started();
        assertNotNull(find(next, InitialPrivateVideoCall.class));
        // Registration moves on to the first call screen and does not open itself again.
        assertNull(find(next, Register2Activity.class));
    }

    @Test
    public void menuOffersStaffScreensOnlyToUsersWhoseFlagsSaySo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Menu menu = menuOf(main);
        assertTrue(menu.findItem(R.id.history_item).isVisible());
        // With no flags on the Users document, only the history item is shown of these three.
        assertFalse(menu.findItem(R.id.dashboard_item).isVisible());
        assertFalse(menu.findItem(R.id.dashboard_pu_item).isVisible());

        Map<String, Object> flags = new HashMap<>();
        flags.put("dashboard_enabled", true);
        flags.put("dashboard_pu_enabled", true);
        // Merge keeps the profile fields and only adds the two flags; the idle pass lets the home
        // screen's listener see them.
        FirebaseFirestore.getInstance().collection("Users").document(uid).set(flags, SetOptions.merge());
        ShadowLooper.idleMainLooper();
        // menuOf builds a fresh menu each time, so the visibility reflects the flags as they are
        // now.
        menu = menuOf(main);
        assertTrue(menu.findItem(R.id.dashboard_item).isVisible());
        assertTrue(menu.findItem(R.id.online_users_item).isVisible());

        started();
        shadowOf(main).clickMenuItem(R.id.dashboard_item);
        shadowOf(main).clickMenuItem(R.id.dashboard_pu_item);
        List<Intent> next = started();
        assertNotNull(find(next, DashboardMainActivity.class));
        // The promotional users' dashboard receives the user's own id as the user_id extra.
        assertEquals(uid, find(next, DashboardViewForPUs.class).getStringExtra("user_id"));
    }

    @Test
    public void aFreshPrivateCallOpensTheReceivingScreenAndAStaleOneDoesNot() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // The stored call is 60 s old, past the 30 s a call rings for (CallRulesTest), so no
        // screen may open for it.
        CallDetails callDetails = new CallDetails("Bob", "", "bob", "Ann", "", uid, "channel", new Timestamp(Timestamp.now().getSeconds() - 60, 0));
        FirebaseFirestore.getInstance().collection("Private_Call").document(uid).set(callDetails);
        ShadowLooper.idleMainLooper();
        assertNull(find(started(), PrivateVideoCallActivity.class));

        callDetails.setTimestamp(Timestamp.now());
        FirebaseFirestore.getInstance().collection("Private_Call").document(uid).set(callDetails);
        ShadowLooper.idleMainLooper();
        Intent call = find(started(), PrivateVideoCallActivity.class);
        // A fresh call opens the screen in "receive" mode and passes the stored details as a
        // parcel, with bob as the caller.
        assertEquals("receive", call.getStringExtra("purpose"));
        assertEquals("bob", ((CallDetails) call.getParcelableExtra("CallDetails")).getCaller_id());
    }

    @Test
    public void aTabsLabelFollowsTheGemsAfterASecondHomeScreenIsClosed() {
        TestSupport.put("Users/" + uid, "name", "Ann", "gender", "Female", "age", 25L, "gems", 40L);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.pause().stop();
        // While the first home screen is stopped, a second one is created and fully destroyed; the
        // first must still follow gem changes after it comes back.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        first.restart().start().resume();
        TestSupport.put("Users/" + uid, "gems", 77L);
        for (Fragment fragment : first.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RandomFragment || fragment instanceof DiscoverFragment) {
                // Both the Random and Discover pages must show the new count of 77, not the 40
                // seeded above.
                assertEquals("77", TestSupport.text(fragment.getView(), R.id.my_gems_count));
            }
        }
    }

    private static Menu menuOf(MainActivity main) {
        // The PopupMenu serves only as a source of an empty Menu; create then prepare runs in the
        // framework's order, so visibility set while preparing applies to items inflated while
        // creating.
        Menu menu = new PopupMenu(main, main.findViewById(R.id.tab_layout)).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu;
    }
}
