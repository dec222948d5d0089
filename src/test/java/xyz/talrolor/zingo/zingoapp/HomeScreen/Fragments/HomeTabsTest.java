/*
 * Exercises the four tabs of the home screen, Random, Discover, Feed and Broadcast, each reached
 * through tab(), which builds MainActivity, moves the ViewPager to that tab and returns the
 * resumed fragment's view. setUp seeds the signed-in user Ann as female and 25; each test then
 * seeds more documents with put and checks text, tints, drawables, dialogs, toasts and the intents
 * that taps start. The controller stays in the home field because watchAds pauses and resumes the
 * activity, as an ad shown over it and then closed would.
 */
package xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedPostActivity;
import xyz.talrolor.zingo.zingoapp.HomeScreen.MainActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.FreePrivateVideoCallActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.PrivateVideoCallActivity;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivity;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.RandomBroadcastFeature.RandomBroadcastActivity;
import xyz.talrolor.zingo.zingoapp.RandomVideoChatFeature.SwipeVideoChatActivity;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;
import xyz.talrolor.zingo.zingoapp.UploadFeature.UploadActivity;
import xyz.talrolor.zingo.zingoapp.UserGridFeature.UserGridActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    String me;
    /**
     * Replaced by each tab() call and reused by watchAds, so watchAds must run after tab().
     */
    ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        me = FirebaseAuth.getInstance().getUid();
        put("Users/" + me, "id", me, "name", "Ann", "gender", "Female", "age", 25);
    }

    @Test
    public void randomTabShowsTheUserAndSellsTheGenderFilter() {
        // SIM country "es" is matched against the seeded Location_Prefs names; the tab must show
        // "Spain" and save it to the user document and to the "country" preference.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("es");
        put("Users/" + me, "gems", 60);
        put("Location_Prefs/1", "name", "India");
        put("Location_Prefs/2", "name", "Spain");
        View tab = tab(RandomFragment.class);

        assertEquals("Ann", text(tab, R.id.my_name_tv));
        assertEquals("Spain", text(tab, R.id.my_place_tv));
        assertEquals("Spain", doc("Users/" + me).getString("country"));
        assertEquals("Spain", new SharedPrefUtil("country", tab.getContext()).getStringFromCustomPreference("country"));
        assertEquals("60", text(tab, R.id.my_gems_count));
        assertEquals("en", doc("Users/" + me).getString("language_code"));

        tab.findViewById(R.id.gender_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog asks 50 gems; with 60 the Female choice is kept.
        assertEquals("50 /", ((TextView) dialog.findViewById(R.id.no_of_gems_gender_dialog)).getText().toString());
        dialog.findViewById(R.id.radioFemale).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals("Female", text(tab, R.id.gender_name_tv));

        // Dropping gems to 30 makes the label fall back to "Both" with no tap, and a Male choice
        // then leads to an alert whose positive button opens the purchase screen, leaving the
        // saved gender at "Both".
        put("Users/" + me, "gems", 30);
        assertEquals("Both", text(tab, R.id.gender_name_tv));
        tab.findViewById(R.id.gender_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radioMale).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        started();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(find(started(), PurchaseGemsActivity.class));
        assertEquals("Both", new SharedPrefUtil("gender", tab.getContext()).getStringFromCustomPreference("gender_selected"));

        tab.findViewById(R.id.location_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The location dialog lists the preferences in id order 1, 2, so India comes before Spain.
        RecyclerView locations = ShadowDialog.getLatestDialog().findViewById(R.id.location_pref_recycler_view);
        assertEquals("India", text(locations.getChildAt(0), R.id.radioBtn_forLocationPref));
        assertEquals("Spain", text(locations.getChildAt(1), R.id.radioBtn_forLocationPref));

        // Three taps, then one started() read checks that each opened its own screen.
        tab.findViewById(R.id.rl_parent).performClick();
        tab.findViewById(R.id.gems_rl).performClick();
        tab.findViewById(R.id.princess_iv).performClick();
        List<Intent> next = started();
        assertNotNull(find(next, SwipeVideoChatActivity.class));
        assertNotNull(find(next, PurchaseGemsActivity.class));
        assertNotNull(find(next, UserGridActivity.class));
    }

    @Test
    public void discoverTabListsGridUsersByPriorityCallsOneAndSwitchesOwnStatus() {
        // Granting audio, camera and storage up front lets the call path run without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        put("Users/" + me, "gems", 200, "status_enabled", true);
        put("In_Call/" + me, "in_call", false);
        // Amy and Zoe are grid-enabled and Noa is not, so the grid holds 2; Zoe's priority 9 puts
        // her before Amy's 5, and Zoe's in_call true tints her card red while Amy's is green.
        put("Users/amy", "id", "amy", "name", "Amy", "grid_enabled", true, "priority", 5);
        put("Users/zoe", "id", "zoe", "name", "Zoe", "grid_enabled", true, "priority", 9);
        put("Users/noa", "id", "noa", "name", "Noa", "grid_enabled", false, "priority", 7);
        put("In_Call/zoe", "in_call", true);
        View tab = tab(DiscoverFragment.class);

        RecyclerView grid = tab.findViewById(R.id.user_grid_recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Zoe", text(grid.getChildAt(0), R.id.username));
        assertEquals("Amy", text(grid.getChildAt(1), R.id.username));
        assertEquals(tab.getContext().getColor(R.color.red), tint(grid.getChildAt(0)));
        assertEquals(tab.getContext().getColor(R.color.green), tint(grid.getChildAt(1)));

        // Tapping Amy's card and confirming the alert starts a private call with receiver amy and
        // writes Ann's id as caller_id in Private_Call/amy.
        grid.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent call = find(started(), PrivateVideoCallActivity.class);
        assertEquals("amy", ((CallDetails) call.getParcelableExtra("CallDetails")).getReceiver_id());
        assertEquals(me, doc("Private_Call/amy").getString("caller_id"));

        TextView status = tab.findViewById(R.id.current_status_tv);
        // With status_enabled and in_call false the status reads AVAILABLE; a tap turns it to BUSY
        // and sets Ann's in_call to true.
        assertEquals("AVAILABLE", status.getText().toString());
        status.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("BUSY", status.getText().toString());
        assertEquals(Boolean.TRUE, doc("In_Call/" + me).getBoolean("in_call"));
    }

    /** A grid card bound to another user (as scrolling recycles it) shows and follows only that user. */
    @Test
    public void aReboundGridCardShowsAndFollowsOnlyItsNewUser() {
        put("Users/amy", "id", "amy", "name", "Amy", "grid_enabled", true, "priority", 5);
        put("Users/zoe", "id", "zoe", "name", "Zoe", "country", "Spain", "grid_enabled", true, "priority", 9);
        RecyclerView grid = tab(DiscoverFragment.class).findViewById(R.id.user_grid_recycler_view);
        RecyclerView.ViewHolder card = grid.getChildViewHolder(grid.getChildAt(0));
        // Zoe's card is rebound to Amy, then Zoe goes in call; the card must still read Amy, lose
        // Zoe's country "Spain" and stay green.
        grid.getAdapter().bindViewHolder(card, 1);
        ShadowLooper.idleMainLooper();
        put("In_Call/zoe", "in_call", true);
        ShadowLooper.idleMainLooper();
        assertEquals("Amy", text(card.itemView, R.id.username));
        assertEquals("", text(card.itemView, R.id.country));
        assertEquals(grid.getContext().getColor(R.color.green), tint(card.itemView));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void feedTabListsPostsNewestFirstLikesThemAndOpensPostsAndAuthors() {
        // content_creation_enabled makes the post button visible.
        put("Users/" + me, "content_creation_enabled", true);
        // "new" has the later time_posted (2000 against 1000), so it is row 0 and "old" row 1.
        put("Main_Feed/old", "feed_id", "old", "type", "image", "caption", "Sunset", "time_posted", new Timestamp(1000, 0), "currentUser", author("bob", "Bob"));
        put("Main_Feed/new", "feed_id", "new", "type", "text", "caption", "Hello", "time_posted", new Timestamp(2000, 0), "currentUser", author(me, "Ann"));
        View tab = tab(FeedFragment.class);

        RecyclerView feed = tab.findViewById(R.id.feed_recycler_view);
        assertEquals("Hello", text(feed.getChildAt(0), R.id.caption_tv));
        assertEquals("Sunset", text(feed.getChildAt(1), R.id.caption_tv));
        assertEquals("Bob", text(feed.getChildAt(1), R.id.name_tv));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.post_iv).getVisibility());
        assertEquals("Test advertiser", text(tab.findViewById(R.id.native_ad_container), R.id.native_ad_title));

        // A first tap writes a like holding Ann's id in its user map, turns the icon red and shows
        // 1; a second tap restores the outline and 0.
        feed.getChildAt(1).findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.like_red, likeIcon(feed.getChildAt(1)));
        assertEquals("1", text(feed.getChildAt(1), R.id.like_no_tv));
        assertEquals(me, ((Map<?, ?>) doc("Main_Feed/old/feedLikes/" + me).get("user")).get("id"));
        feed.getChildAt(1).findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.like_outline, likeIcon(feed.getChildAt(1)));
        assertEquals("0", text(feed.getChildAt(1), R.id.like_no_tv));

        started();
        // Row tap opens the post "old", Bob's picture opens his profile, Ann's own picture opens
        // her own profile, and the post button opens the upload screen.
        feed.getChildAt(1).performClick();
        feed.getChildAt(1).findViewById(R.id.dp_iv).performClick();
        feed.getChildAt(0).findViewById(R.id.dp_iv).performClick();
        tab.findViewById(R.id.post_iv).performClick();
        List<Intent> next = started();
        assertEquals("old", find(next, FeedPostActivity.class).getStringExtra("feed_id"));
        assertEquals("bob", find(next, ProfileOthersActivity.class).getStringExtra("other_user_id"));
        assertNotNull(find(next, ProfileActivity.class));
        assertNotNull(find(next, UploadActivity.class));
    }

    /** A row keeps no trace of the post it showed before: a caption hidden for one shows for the next. */
    @Test
    public void aCaptionAddedLaterShowsOnTheRowThatHadNone() {
        // With no caption the caption view is GONE; once a caption is added the same row view must
        // turn VISIBLE and show it.
        put("Main_Feed/p", "feed_id", "p", "type", "image", "time_posted", new Timestamp(1000, 0), "currentUser", author("bob", "Bob"));
        View row = ((RecyclerView) tab(FeedFragment.class).findViewById(R.id.feed_recycler_view)).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.caption_tv).getVisibility());

        put("Main_Feed/p", "caption", "Sunset");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, row.findViewById(R.id.caption_tv).getVisibility());
        assertEquals("Sunset", text(row, R.id.caption_tv));
    }

    /** A rewarded video shows its banner, a post without type shows as text, and a rebound row shows and likes only its new post. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void feedRowsShowTheRewardBannerAPostWithoutTypeAndLikeOnlyTheirOwnPost() {
        put("Main_Feed/vid", "feed_id", "vid", "type", "video", "rewarded", true, "time_posted", new Timestamp(1000, 0), "currentUser", author("bob", "Bob"));
        // "new" has no type and an author with a null name; it lands in row 0 and shows its
        // caption as a text post, while the rewarded video "vid" shows the banner.
        put("Main_Feed/new", "feed_id", "new", "caption", "No type", "time_posted", new Timestamp(2000, 0), "currentUser", author("amy", null));
        RecyclerView feed = tab(FeedFragment.class).findViewById(R.id.feed_recycler_view);
        assertEquals("No type", text(feed.getChildAt(0), R.id.caption_tv));
        assertEquals(View.VISIBLE, feed.getChildAt(1).findViewById(R.id.rewardedLayout).getVisibility());

        RecyclerView.ViewHolder row = feed.getChildViewHolder(feed.getChildAt(1));
        // The video row's holder is rebound to "new"; a like tap then writes no like for either
        // post, and the name field reads empty from the null name.
        feed.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(doc("Main_Feed/vid/feedLikes/" + me).exists());
        assertFalse(doc("Main_Feed/new/feedLikes/" + me).exists());
        assertEquals("", text(row.itemView, R.id.name_tv));
    }

    @Test
    public void broadcastTabPlaysAnAdBeforeTheBroadcastAndEvery30thWatchedAdEarnsAFreeCall() {
        put("Users/zoe", "id", "zoe", "name", "Zoe");
        put("Free_Call/1", "id", "zoe");
        View tab = tab(RandomBroadcastFragment.class);
        // With no ads watched the count is 0 and tapping the free call only toasts.
        assertEquals("0 Free Call", text(tab, R.id.free_call_tv));
        tab.findViewById(R.id.free_call_btn_rl).performClick();
        assertEquals("Click on Watch Ads to Unlock Free Call", ShadowToast.getTextOfLatestToast());

        started();
        // Ads played before a broadcast open the broadcast screen.
        tab.findViewById(R.id.rewardedBtn_rl).performClick();
        assertNotNull(find(started(), RandomBroadcastActivity.class));

        // 30 watched ads earn one call and reset the remaining count to 30, shown in green; the
        // call then goes to zoe, the only Free_Call entry, at 120 gems per minute.
        watchAds(tab, 30);
        assertEquals("1 Free Call\n30 Ads Left", text(tab, R.id.free_call_tv));
        assertEquals(Color.parseColor("#7FC67A"), ((TextView) tab.findViewById(R.id.free_call_tv)).getCurrentTextColor());
        tab.findViewById(R.id.free_call_btn_rl).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = find(started(), FreePrivateVideoCallActivity.class);
        assertEquals("zoe", ((CallDetails) call.getParcelableExtra("CallDetails")).getReceiver_id());
        assertEquals(120L, call.getLongExtra("gems_per_min", 0));
    }

    /** The free-call count: ads before a broadcast do not count, and 29 watched ads are not yet a call. */
    @Test
    public void onlyWatchedAdsCountTowardAFreeCallAndNotBeforeThe30th() {
        View tab = tab(RandomBroadcastFragment.class);
        tab.findViewById(R.id.rewardedBtn_rl).performClick();
        // The tap before the broadcast must not count: 29 watched ads leave 0 calls and 1 ad left,
        // shown in red.
        watchAds(tab, 29);
        assertEquals("0 Free Call\n1 Ads Left", text(tab, R.id.free_call_tv));
        assertEquals(Color.parseColor("#D95252"), ((TextView) tab.findViewById(R.id.free_call_tv)).getCurrentTextColor());
    }

    /** Each ad is shown over the home screen, which pauses it; it resumes when the ad closes. */
    private void watchAds(View tab, int ads) {
        // All taps run first; only the single pause and resume afterwards makes the new count
        // show.
        for (int i = 0; i < ads; i++) {
            tab.findViewById(R.id.freecallAds_rl).performClick();
        }
        home.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    private static Map<String, Object> author(String id, String name) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("name", name);
        return user;
    }

    private static int likeIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.like_iv)).getDrawable()).getCreatedFromResId();
    }

    private static int tint(View card) {
        // Reads the default colour of the tint set on the card's video icon.
        return ImageViewCompat.getImageTintList((ImageView) card.findViewById(R.id.video_iv)).getDefaultColor();
    }

    /** The home screen with the tab of the given fragment in front (tabs: Random, Discover, Feed, Broadcast). */
    private View tab(Class<? extends Fragment> type) {
        // Each call builds a fresh activity and replaces home.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) home.get().findViewById(R.id.view_pager)).setCurrentItem(Arrays.asList(RandomFragment.class,
                DiscoverFragment.class, FeedFragment.class, RandomBroadcastFragment.class).indexOf(type));
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            // Matches on both type and resumed state, so only a fragment of that type that is
            // resumed is returned.
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return fragment.getView();
            }
        }
        // Fails the test, naming the class, if no resumed fragment of that type is found.
        throw new AssertionError(type);
    }
}
