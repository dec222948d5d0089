/*
 * Robolectric tests of OnlineUsersActivity. Its grid is fed from the Realtime Database Online
 * node, with the signed-in user's Firestore document and In_Call documents alongside. The tests
 * check the order by gems and, after switch_btn, by recency, with the signed-in user first in
 * both. They also check cell texts, a free call, what a rebound tile keeps, and that the scroll
 * position holds after an unrelated change. Layout and tap helpers come from StaffGridsTest, and
 * png and shows come from ProfileActivityTest.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.R;

import static xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.StaffGridsTest.assertFreeCallTo;
import static xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.StaffGridsTest.cell;
import static xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.StaffGridsTest.grantCallPermissions;
import static xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.StaffGridsTest.names;
import static xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivityTest.png;
import static xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivityTest.shows;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class OnlineUsersActivityTest {

    @Test
    public void listsOnlineUsersByGemsOrRecencyWithTheSignedInUserAndCallsFree() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        grantCallPermissions();
        String me = FirebaseAuth.getInstance().getUid();
        // The signed-in user's own tile comes from this Firestore document, not from an Online
        // entry.
        put("Users/" + me, "id", me, "name", "Me", "gems", 340L, "share_id", "ME7");
        // Ann was seen 60 seconds ago and Bob 120 seconds ago, while Bob has more gems. The two
        // orders therefore differ.
        online("ann", "Ann", 40L, System.currentTimeMillis() - 60000);
        online("bob", "Bob", 90L, System.currentTimeMillis() - 120000);

        OnlineUsersActivity activity = Robolectric.buildActivity(OnlineUsersActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.online_users_rv);
        // Me first, then by gems: Bob (90) before Ann (40).
        assertEquals(Arrays.asList("Me", "Bob", "Ann"), names(grid));
        View mine = cell(grid, 0);
        assertEquals("NEW Gems: 340 ID: ME7", text(mine, R.id.new_old_tv) + " " + text(mine, R.id.total_gems_tv) + " " + text(mine, R.id.user_id_tv));
        // share_id is built by online() from the name's first letter plus 1, giving A1 for Ann.
        assertEquals("ID: A1", text(cell(grid, 2), R.id.user_id_tv));
        started();
        mine.findViewById(R.id.message_iv).performClick();
        // Messaging one's own tile starts nothing.
        assertTrue(started().isEmpty());

        activity.findViewById(R.id.switch_btn).performClick();
        // After the switch Ann, seen more recently, comes before Bob, and Me stays first.
        assertEquals(Arrays.asList("Me", "Ann", "Bob"), names(grid));
        assertFreeCallTo(cell(grid, 1), "ann");
    }

    @Test
    public void aTileShowingAnotherUserKeepsNoPictureOrCallStateOfTheOneBefore() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        String me = FirebaseAuth.getInstance().getUid();
        put("Users/" + me, "id", me, "name", "Me", "gems", 340L);
        online("ann", "Ann", 90L, System.currentTimeMillis() - 60000);
        online("bob", "Bob", 40L, System.currentTimeMillis() - 60000);
        // Gives Ann a generated 30 by 20 PNG as her picture.
        online().child("ann").child("image").setValue(Uri.fromFile(png(30, 20)).toString());
        OnlineUsersActivity activity = Robolectric.buildActivity(OnlineUsersActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.online_users_rv);
        assertEquals(Arrays.asList("Me", "Ann", "Bob"), names(grid));
        assertTrue(shows((ImageView) cell(grid, 1).findViewById(R.id.dp_iv), 20));

        // At 10 gems Ann falls below Bob (40). Position 1 now binds Bob, who has no image, so no
        // drawable may remain.
        online().child("ann").child("gems").setValue(10L);
        assertEquals(Arrays.asList("Me", "Bob", "Ann"), names(grid));
        assertNull(((ImageView) cell(grid, 1).findViewById(R.id.dp_iv)).getDrawable());
        put("In_Call/ann", "in_call", true);
        // Only Ann is in a call, so Bob's tile at 1 is green and Ann's at 2 is red.
        assertEquals(Arrays.asList(R.color.green, R.color.red), Arrays.asList(tint(cell(grid, 1)), tint(cell(grid, 2))));
    }

    @Test
    public void afterTheSwitchAChangeOutsideTheShownOrderLeavesTheGridWhereItIs() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        long now = System.currentTimeMillis();
        // u0..u100 get gems 1000 down to 900 and times now - 60000 up to now - 59900. The two
        // orders are exact reverses, with u0 last by recency.
        for (int i = 0; i <= 100; i++) {
            online("u" + i, "U" + i, 1000L - i, now - 60000 + i);
        }
        OnlineUsersActivity activity = Robolectric.buildActivity(OnlineUsersActivity.class).setup().get();
        activity.findViewById(R.id.switch_btn).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = activity.findViewById(R.id.online_users_rv);
        // Scrolls well down the 101 tiles so the first visible position is above 0.
        grid.scrollToPosition(60);
        assertTrue(firstShown(grid) > 0);

        // Renaming leaves time and gems alone, so the recency order shown does not change. The
        // grid must stay scrolled.
        online().child("u0").child("name").setValue("U0 renamed");
        ShadowLooper.idleMainLooper();
        assertTrue(firstShown(grid) > 0);
    }

    private static int firstShown(RecyclerView grid) {
        // Exact 480 by 800 specs, unlike cell's unspecified measure, so a first visible position
        // past 0 reflects real scrolling.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static int tint(View cell) {
        int color = ImageViewCompat.getImageTintList((ImageView) cell.findViewById(R.id.video_iv)).getDefaultColor();
        // Maps the tint back to a color resource id, so the test compares ids and a wrong tile
        // shows as green or red.
        return color == ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.red) ? R.color.red : R.color.green;
    }

    private static DatabaseReference online() {
        return FirebaseDatabase.getInstance().getReference().child("Online");
    }

    /**
     * Writes one Online entry with id, name, gems, last-seen time in milliseconds and a derived
     * share_id.
     */
    private static void online(String id, String name, long gems, long time) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("name", name);
        user.put("gems", gems);
        user.put("time", time);
        user.put("share_id", name.substring(0, 1) + "1");
        online().child(id).setValue(user);
    }
}
