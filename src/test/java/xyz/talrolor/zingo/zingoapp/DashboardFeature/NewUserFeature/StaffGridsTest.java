/*
 * Robolectric tests of three staff grids: NewUserActivity, NewPurchasesActivity and
 * AdvancedStatsActivity. Users and Revenue_Audit documents are written with put and read back
 * through the grids. The tests cover the order of each listing and the labels that switch_btn
 * cycles through. They also cover cell texts and what a tap opens: a chat, a profile, a purchase
 * dialog or a free call. Further cases cover how cells behave after rebinding, after a lifecycle
 * round trip, and before the caller's own document exists. The public static helpers cell, names,
 * grantCallPermissions and assertFreeCallTo are reused by OnlineUsersActivityTest, so changing
 * their layout sizes or idling changes both suites.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatActivity;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.PrivateVideoCallActivity;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;
import xyz.talrolor.zingo.zingoapp.Utils.TimeUtil;

import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

/** The staff grids of users: new users, new purchases and advanced stats (the online grid has its own test). */
@RunWith(RobolectricTestRunner.class)
public class StaffGridsTest {

    /**
     * Seconds, as Timestamp counts them. Join and purchase times are built as offsets from it so
     * orders are fixed: now is newest, now - 60 next, now - 120 oldest.
     */
    final long now = Timestamp.now().getSeconds();

    @Before
    public void setUp() {
        // Registers Picasso's provider so cells that load pictures have a context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String me = FirebaseAuth.getInstance().getUid();
        // The signed-in user holds 10 gems. The new-users test sets 120 gems per call, so this
        // account is short and gets the purchase offer.
        put("Users/" + me, "id", me, "name", "Me", "gems", 10L);
        grantCallPermissions();
    }

    @Test
    public void newUsersListsItsThreeListsAndACardWithTooFewGemsOffersThePurchase() {
        // Stores 120 under gems_call in the gems_static preference file, above the 10 gems given
        // in setUp.
        new SharedPrefUtil("gems_static", RuntimeEnvironment.getApplication()).addLongToCustomPreference("gems_call", 120L);
        put("Users/ann", "id", "ann", "name", "Ann", "country", "IN", "share_id", "A1", "online", true, "gems", 40L,
                "joined", new Timestamp(now - 60, 0), "promotion_enabled", false, "total_gems_purchased", 500L);
        put("Users/bob", "id", "bob", "name", "Bob", "gems", 90L, "joined", new Timestamp(now, 0),
                "promotion_enabled", false, "total_gems_purchased", 5L);
        put("Users/cid", "id", "cid", "name", "Cid", "gems", 900L, "joined", new Timestamp(now - 120, 0),
                "promotion_enabled", true, "total_gems_purchased", 900L);
        NewUserActivity activity = Robolectric.buildActivity(NewUserActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.user_grid_recycler_view);
        // The first listing is newest joined first: Bob (now), Ann (now - 60), Cid (now - 120).
        assertEquals(Arrays.asList("Bob", "Ann", "Cid"), names(grid));
        View ann = cell(grid, 1);
        // The three texts joined by spaces: country IN, "Gems: 40" and "ID: A1" from Ann's
        // share_id.
        assertEquals("IN Gems: 40 ID: A1", text(ann, R.id.country) + " " + text(ann, R.id.total_gems_tv) + " " + text(ann, R.id.user_id_tv));
        assertEquals(View.VISIBLE, ann.findViewById(R.id.online_iv).getVisibility());

        // The next listing has Bob (90 gems) before Ann (40) and leaves out Cid, the only user
        // with promotion_enabled true.
        activity.findViewById(R.id.switch_btn).performClick();
        assertEquals(Arrays.asList("Bob", "Ann"), names(grid));
        activity.findViewById(R.id.switch_btn).performClick();
        assertEquals("MOST GEMS PURCHASED", ((TextView) activity.findViewById(R.id.switch_btn)).getText().toString());
        // By gems purchased, Ann (500) comes before Bob (5).
        assertEquals(Arrays.asList("Ann", "Bob"), names(grid));

        // A bare started() call discards the intents recorded so far, so the next check sees only
        // this tap.
        started();
        cell(grid, 0).findViewById(R.id.message_iv).performClick();
        assertEquals("ann", find(started(), ChatActivity.class).getStringExtra("id"));
        // Cell 0 is now Ann. Tapping it must raise a dialog, because 10 gems are below the 120 per
        // call. Its positive button must open PurchaseGemsActivity.
        cell(grid, 0).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(find(started(), PurchaseGemsActivity.class));
    }

    @Test
    public void newPurchasesListsTheNewestBuyersAndACardCallsTheBuyerFree() {
        // Each Revenue_Audit entry embeds its buyer as the currentUser map. Bob's purchase (now)
        // is newer than Ann's (now - 60), so Bob is listed first.
        put("Revenue_Audit/r1", "currentUser", user("ann", "Ann", "A1"), "id", "ann", "gems", 100L, "priceAmount", 4L,
                "currency", "USD", "timestamp", new Timestamp(now - 60, 0));
        put("Revenue_Audit/r2", "currentUser", user("bob", "Bob", "B1"), "id", "bob", "gems", 500L, "priceAmount", 19L,
                "currency", "USD", "timestamp", new Timestamp(now, 0));
        NewPurchasesActivity activity = Robolectric.buildActivity(NewPurchasesActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.user_grid_recycler_view);
        assertEquals(Arrays.asList("Bob", "Ann"), names(grid));
        View ann = cell(grid, 1);
        // Country and share id come from the embedded buyer map. Gems, price and currency come
        // from the purchase itself.
        assertEquals("IN Gems: 100 Amount: 4 USD ID: A1", text(ann, R.id.country) + " " + text(ann, R.id.gems_purchsed_tv)
                + " " + text(ann, R.id.amount_tv) + " " + text(ann, R.id.user_id_tv));
        assertFreeCallTo(ann, "ann");
    }

    @Test
    public void advancedStatsCyclesItsFiveListsAndOpensProfilesAndFreeCalls() {
        // Values chosen so each listing has a clear winner: Bob leads on gems (90) and gems spent
        // (70), Ann on purchased (500) and times purchased (2).
        put("Users/ann", "id", "ann", "name", "Ann", "gems", 40L, "joined", new Timestamp(now - 60, 0), "promotion_enabled", false,
                "gems_spent", 30L, "total_gems_purchased", 500L, "times_purchased", 2L);
        put("Users/bob", "id", "bob", "name", "Bob", "gems", 90L, "joined", new Timestamp(now, 0), "promotion_enabled", false,
                "gems_spent", 70L, "total_gems_purchased", 5L, "times_purchased", 1L);
        AdvancedStatsActivity activity = Robolectric.buildActivity(AdvancedStatsActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.user_grid_recycler_view);
        assertEquals(Arrays.asList("Bob", "Ann"), names(grid));
        // The first listing shows current gems and, in the custom field, the join time formatted
        // by TimeUtil.
        assertEquals("Current Gems: 90 Time Joined " + TimeUtil.getFirebaseTimestampInDate(new Timestamp(now, 0)),
                text(cell(grid, 0), R.id.total_gems_tv) + " " + text(cell(grid, 0), R.id.custom_value_tv));

        // Each row holds the label expected after one more tap, the first two names, and the
        // custom text of cell 0 (null skips that check). The initial listing plus these four make
        // five.
        String[][] lists = {{"MOST GEMS USERS", "Bob", "Ann", null}, {"MOST GEMS SPENT", "Bob", "Ann", "Gems Spent: 70"},
                {"MOST GEMS PURCHASED", "Ann", "Bob", "Total Gems Pur.: : 500"}, {"MOST NO. OF PURCHASES", "Ann", "Bob", "No. of Purch: 2"}};
        for (String[] list : lists) {
            activity.findViewById(R.id.switch_btn).performClick();
            assertEquals(list[0], ((TextView) activity.findViewById(R.id.switch_btn)).getText().toString());
            assertEquals(Arrays.asList(list[1], list[2]), names(grid));
            if (list[3] != null) {
                assertEquals(list[3], text(cell(grid, 0), R.id.custom_value_tv));
            }
        }

        // The loop ends on the purchases-count listing, Ann then Bob, so cell 1 is Bob and cell 0
        // is Ann.
        started();
        cell(grid, 1).findViewById(R.id.user_dp).performClick();
        assertEquals("bob", find(started(), ProfileOthersActivity.class).getStringExtra("other_user_id"));
        assertFreeCallTo(cell(grid, 0), "ann");
    }

    @Test
    public void aListingChosenBeforeLeavingKeepsItsLabelsAndTheNextSwitchAfterReturning() {
        put("Users/ann", "id", "ann", "name", "Ann", "gems", 40L, "joined", new Timestamp(now - 60, 0), "promotion_enabled", false,
                "gems_spent", 30L, "total_gems_purchased", 500L);
        put("Users/bob", "id", "bob", "name", "Bob", "gems", 90L, "joined", new Timestamp(now, 0), "promotion_enabled", false,
                "gems_spent", 70L, "total_gems_purchased", 5L);
        ActivityController<AdvancedStatsActivity> stats = Robolectric.buildActivity(AdvancedStatsActivity.class).setup();
        RecyclerView grid = stats.get().findViewById(R.id.user_grid_recycler_view);
        // Two taps reach the gems-spent listing, the second label in the cycle traced above.
        stats.get().findViewById(R.id.switch_btn).performClick();
        stats.get().findViewById(R.id.switch_btn).performClick();
        // A full stop-and-return round trip. The listing, its custom text and the place in the
        // cycle must survive it, so the next tap gives the third label.
        stats.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList("Bob", "Ann"), names(grid));
        assertEquals("Gems Spent: 70", text(cell(grid, 0), R.id.custom_value_tv));
        stats.get().findViewById(R.id.switch_btn).performClick();
        assertEquals("MOST GEMS PURCHASED", text(stats.get(), R.id.switch_btn));

        ActivityController<NewUserActivity> newUsers = Robolectric.buildActivity(NewUserActivity.class).setup();
        newUsers.get().findViewById(R.id.switch_btn).performClick();
        newUsers.pause().stop().restart().start().resume();
        // One tap before leaving and one after make two, the same count that shows this label on
        // the new-users screen.
        newUsers.get().findViewById(R.id.switch_btn).performClick();
        assertEquals("MOST GEMS PURCHASED", text(newUsers.get(), R.id.switch_btn));
    }

    @Test
    public void aSwitchedAwayListingNoLongerMovesTheGrid() {
        // u0..u29 get gems 0..29 and join times now - 0 .. now - 29, so by gems U29 leads.
        for (int i = 0; i < 30; i++) {
            put("Users/u" + i, "id", "u" + i, "name", "U" + i, "gems", (long) i, "joined", new Timestamp(now - i, 0), "promotion_enabled", false);
        }
        // Cid is the newest by join time but has promotion_enabled true and no gems. Cid appears
        // in the listing before the switch and not in the one switched to.
        put("Users/cid", "id", "cid", "name", "Cid", "joined", new Timestamp(now, 0), "promotion_enabled", true);
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(NewUserActivity.class, AdvancedStatsActivity.class)) {
            RecyclerView grid = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.user_grid_recycler_view);
            grid.getRootView().findViewById(R.id.switch_btn).performClick();
            ShadowLooper.idleMainLooper();
            // After one switch both screens list by gems, so U29 (29 gems) is first.
            assertEquals("U29", text(cell(grid, 0), R.id.username));
            grid.scrollToPosition(29);
            // Lays out the grid with position 29 in range, so the first visible position is above
            // 0.
            cell(grid, 29);
            // 5 plus the class name length gives 20 on NewUserActivity and 26 on
            // AdvancedStatsActivity. Each pass then writes a changed value to a user of the
            // listing left behind.
            put("Users/cid", "gems", 5L + screen.getSimpleName().length());
            // Lays the grid out again so the first visible position reflects any scroll the write
            // caused.
            grid.measure(0, 0);
            grid.layout(0, 0, 480, 1600);
            assertTrue(screen.getSimpleName(), ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        }
    }

    @Test
    public void aReboundCellsCallIconFollowsOnlyItsNewUser() {
        // The three screens' grids, then (null) a NewUserGridAdapter on a grid; a reorder rebinds each cell to the other user.
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(NewUserActivity.class, AdvancedStatsActivity.class,
                NewPurchasesActivity.class, null)) {
            // Ann's time is 60 seconds older than Bob's, so every grid starts with Bob first.
            annAndBob(now - 60);
            // The null pass still needs a host activity for the adapter built below.
            Class<? extends Activity> shown = screen == null ? NewUserActivity.class : screen;
            RecyclerView grid = Robolectric.buildActivity(shown).setup().get().findViewById(R.id.user_grid_recycler_view);
            // Bob then Ann, the order the screens show. Reversing this list below changes only the
            // adapter that wraps it in the null pass.
            List<User> users = new ArrayList<>(Arrays.asList(doc("Users/bob").toObject(User.class), doc("Users/ann").toObject(User.class)));
            if (screen == null) {
                grid.setAdapter(new NewUserGridAdapter(users, doc("Users/bob").toObject(User.class), (Activity) grid.getContext()));
            }
            assertEquals(Arrays.asList("Bob", "Ann"), names(grid));
            // Moving Ann 60 seconds past Bob reorders the screens' own data to Ann, Bob.
            annAndBob(now + 60);
            Collections.reverse(users);
            grid.getAdapter().notifyDataSetChanged();
            assertEquals(Arrays.asList("Ann", "Bob"), names(grid));
            // Only Ann goes into a call. After the rebind, cell 0 (Ann) must turn red and cell 1
            // (Bob) stay green. The message names the pass that failed.
            put("In_Call/ann", "in_call", true);
            assertEquals(String.valueOf(screen), Arrays.asList(color(R.color.red), color(R.color.green)), Arrays.asList(tint(grid, 0), tint(grid, 1)));
        }
    }

    @Test
    public void aReboundPurchaseCellWithoutBuyerGemsOrAmountShowsNoneOfThePreviousOnes() {
        put("Revenue_Audit/r1", "currentUser", user("ann", "Ann", "A1"), "id", "ann", "gems", 100L, "priceAmount", 4L,
                "currency", "USD", "timestamp", new Timestamp(now - 60, 0));
        NewPurchasesActivity activity = Robolectric.buildActivity(NewPurchasesActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.user_grid_recycler_view);
        assertEquals(Collections.singletonList("Ann"), names(grid));
        // This entry has no currentUser, gems, price or currency. It is newer, so it binds into
        // the cell that showed Ann, and its name is empty.
        put("Revenue_Audit/r2", "id", "bob", "timestamp", new Timestamp(now, 0));
        assertEquals(Arrays.asList("", "Ann"), names(grid));
        View bare = cell(grid, 0);
        // Empty country, gems and amount joined by spaces give three spaces, then the bare "ID: "
        // label.
        assertEquals("   ID: ", text(bare, R.id.country) + " " + text(bare, R.id.gems_purchsed_tv) + " " + text(bare, R.id.amount_tv)
                + " " + text(bare, R.id.user_id_tv));
        // No picture left over from Ann's binding.
        assertNull(((ImageView) bare.findViewById(R.id.dp_iv)).getDrawable());
        started();
        bare.findViewById(R.id.message_iv).performClick();
        bare.performClick();
        // Neither a message tap nor a cell tap may start anything for an entry without a buyer.
        assertEquals(Collections.emptyList(), started());
    }

    @Test
    public void aTapBeforeTheCallersOwnDetailsArrivePlacesNoCall() {
        // A staff account whose own Users document has not come yet (the screen is not resumed, so nothing writes it).
        FirebaseAuth.setUid("staff");
        put("Users/ann", "id", "ann", "name", "Ann", "joined", new Timestamp(now, 0));
        put("Revenue_Audit/r1", "currentUser", user("ann", "Ann", "A1"), "id", "ann", "timestamp", new Timestamp(now, 0));
        for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(NewUserActivity.class, AdvancedStatsActivity.class,
                NewPurchasesActivity.class)) {
            // Created and started but not resumed, so the signed-in user's document is never
            // written before the tap.
            RecyclerView grid = Robolectric.buildActivity(screen).create().start().get().findViewById(R.id.user_grid_recycler_view);
            assertEquals(Collections.singletonList("Ann"), names(grid));
            started();
            cell(grid, 0).performClick();
            assertEquals(Collections.emptyList(), started());
            // No dialog either, unlike the purchase offer in the new-users test.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    /**
     * Writes matching Users and Revenue_Audit documents for both users with the same times, so all
     * three screens order them alike. It also clears Ann's in_call flag.
     */
    private void annAndBob(long annTime) {
        put("Users/ann", "id", "ann", "name", "Ann", "joined", new Timestamp(annTime, 0));
        put("Users/bob", "id", "bob", "name", "Bob", "joined", new Timestamp(now, 0));
        put("Revenue_Audit/ann", "currentUser", user("ann", "Ann", "A1"), "id", "ann", "timestamp", new Timestamp(annTime, 0));
        put("Revenue_Audit/bob", "currentUser", user("bob", "Bob", "B1"), "id", "bob", "timestamp", new Timestamp(now, 0));
        put("In_Call/ann", "in_call", false);
    }

    /**
     * Reads the default color of the video icon's tint list in the cell at that position.
     */
    private static int tint(RecyclerView grid, int position) {
        return ImageViewCompat.getImageTintList((ImageView) cell(grid, position).findViewById(R.id.video_iv)).getDefaultColor();
    }

    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * Buyer map embedded as currentUser in Revenue_Audit entries. Country is fixed to IN, which
     * the expected cell texts rely on.
     */
    private static Map<String, Object> user(String id, String name, String shareId) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("name", name);
        user.put("country", "IN");
        user.put("share_id", shareId);
        return user;
    }

    /**
     * Measures with spec 0, which is UNSPECIFIED, then lays out in a fixed 480 by 1600 box so view
     * holders exist. findViewHolderForAdapterPosition returns null for a position not laid out, so
     * far positions need a scroll first.
     */
    public static View cell(RecyclerView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 1600);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    public static List<String> names(RecyclerView grid) {
        // Idles the main looper first so pending listener updates reach the adapter before the
        // names are read.
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(text(cell(grid, i), R.id.username));
        }
        return names;
    }

    public static void grantCallPermissions() {
        // Granted on the shadow application so a tap can go on to the call screen. Tests that
        // check a call rely on this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the cell and checks that the free staff call to receiverId opens. */
    public static void assertFreeCallTo(View cell, String receiverId) {
        // Discards earlier intents so the search below finds only the call this tap starts.
        started();
        cell.performClick();
        ShadowLooper.idleMainLooper();
        Intent call = find(started(), PrivateVideoCallActivity.class);
        assertEquals("call", call.getStringExtra("purpose"));
        // The default -1 tells a missing extra apart from the required 0 gems per minute.
        assertEquals(0L, call.getLongExtra("gems_per_min", -1));
        assertEquals(receiverId, ((CallDetails) call.getParcelableExtra("CallDetails")).getReceiver_id());
    }
}
