/*
 * Tests for AuditSummaryActivity, the list of audit summaries that shows promotional users first
 * and every user after the switch is pressed. Each test writes Audit_Summary documents before the
 * screen opens, then reads rows through row(), which joins name, total and promotion label. Tests
 * cover the ordering and the switch, the clicks that open a user's statistics or profile, and the
 * promotion toggle written to both collections. They also cover that hidden lists and a destroyed
 * screen receive no updates, and that rebinding a row clears the previous user. user() builds the
 * embedded user map that UserStatsSummaryActivityTest also uses.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature.AuditSummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.TestSupport;

import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class AuditSummaryActivityTest {

    @Test
    public void ranksPromotionalThenAllUsersAndTogglesPromotion() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Ann and Cid have promotion on and Bob does not, so the first list holds two of the
        // three.
        put("Audit_Summary/ann", "user", user("ann", "Ann"), "gems_total", 50L, "promotion_enabled", true);
        put("Audit_Summary/bob", "user", user("bob", "Bob"), "gems_total", 80L, "promotion_enabled", false);
        put("Audit_Summary/cid", "user", user("cid", "Cid"), "gems_total", 20L, "promotion_enabled", true);

        AuditSummaryActivity activity = Robolectric.buildActivity(AuditSummaryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.pc_summary_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows run by gems_total descending, 50 before 20, and end in P for promotion on or N for
        // off.
        assertEquals("Ann Total Gems : 50 P", row(list, 0));
        assertEquals("Cid Total Gems : 20 P", row(list, 1));

        // The switch shows every user and relabels itself "ALL". Bob's 80 now leads the list of
        // three.
        activity.findViewById(R.id.switch_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ALL", ((TextView) activity.findViewById(R.id.switch_btn)).getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Bob Total Gems : 80 N", row(list, 0));

        View bob = list.findViewHolderForAdapterPosition(0).itemView;
        started();
        bob.performClick();
        // Tapping a row opens the statistics screen for that user's id.
        assertEquals("bob", find(started(), UserStatsSummaryActivity.class).getStringExtra("user_id"));
        // Tapping the picture opens the other user's profile instead.
        bob.findViewById(R.id.dp_cv).performClick();
        assertEquals("bob", find(started(), ProfileOthersActivity.class).getStringExtra("other_user_id"));

        // Enabling promotion from the row writes the flag both to the summary and to the user
        // document.
        bob.findViewById(R.id.promo_enabled_tv).performClick();
        assertEquals(Boolean.TRUE, doc("Audit_Summary/bob").getBoolean("promotion_enabled"));
        assertEquals(Boolean.TRUE, doc("Users/bob").getBoolean("promotion_enabled"));
    }

    @Test
    public void onlyTheListShownFollowsChangesAndNoneAfterTheScreenCloses() {
        put("Audit_Summary/ann", "user", user("ann", "Ann"), "gems_total", 50L, "promotion_enabled", true);
        put("Audit_Summary/bob", "user", user("bob", "Bob"), "gems_total", 80L, "promotion_enabled", false);
        ActivityController<AuditSummaryActivity> controller = Robolectric.buildActivity(AuditSummaryActivity.class).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView list = controller.get().findViewById(R.id.pc_summary_recycler_view);
        // Two presses return to the promotional list, after the full list was shown once.
        controller.get().findViewById(R.id.switch_btn).performClick();
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.switch_btn).performClick();
        ShadowLooper.idleMainLooper();

        // Bob is not promotional, so changing his total must leave the shown list at Ann's single
        // row.
        put("Audit_Summary/bob", "gems_total", 90L);
        assertEquals(1, list.getAdapter().getItemCount());

        RecyclerView.Adapter<?> shown = list.getAdapter();
        // After destroy, a write must not replace the adapter with a new list.
        controller.pause().stop().destroy();
        put("Audit_Summary/ann", "gems_total", 60L);
        assertSame(shown, list.getAdapter());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowReboundToAnItemWithoutAPictureKeepsNothingOfTheUserBefore() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Map<String, Object> dan = user("dan", "Dan");
        // Dan has no picture and no promotion_enabled field.
        dan.remove("thumb_image");
        put("Audit_Summary/bob", "user", user("bob", "Bob"), "gems_total", 80L, "promotion_enabled", false);
        put("Audit_Summary/dan", "user", dan, "gems_total", 10L);
        AuditSummaryActivity activity = Robolectric.buildActivity(AuditSummaryActivity.class).setup().get();
        activity.findViewById(R.id.switch_btn).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.pc_summary_recycler_view);
        // Bob's 80 ranks above Dan's 10, so Dan is at position 1.
        assertEquals("Bob Total Gems : 80 N", row(list, 0));

        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(holder, 1);
        // The three views must come out empty, so the joined text is just the two spaces.
        assertEquals("  ", text(holder.itemView, R.id.name_tv) + " " + text(holder.itemView, R.id.number_tv) + " " + text(holder.itemView, R.id.promo_enabled_tv));
        // The rebound row's promotion label must no longer act on Bob's summary.
        holder.itemView.findViewById(R.id.promo_enabled_tv).performClick();
        assertEquals(Boolean.FALSE, doc("Audit_Summary/bob").getBoolean("promotion_enabled"));
    }

    /**
     * Returns a new mutable map each time, so a caller can remove thumb_image as the picture-less
     * case does.
     */
    static Map<String, Object> user(String id, String name) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("name", name);
        user.put("thumb_image", "file:///" + id + ".png");
        return user;
    }

    /**
     * Joins the name, total and promotion label of the row at that position with single spaces.
     */
    private static String row(RecyclerView list, int position) {
        View row = TestSupport.row(list, position);
        return text(row, R.id.name_tv) + " " + text(row, R.id.number_tv) + " " + text(row, R.id.promo_enabled_tv);
    }
}
