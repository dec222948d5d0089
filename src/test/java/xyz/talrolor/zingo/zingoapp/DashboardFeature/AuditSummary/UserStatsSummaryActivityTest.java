/*
 * Tests for UserStatsSummaryActivity, opened with a "user_id" extra, which shows a user's audit
 * counters and edits that user's feature flags and priority. The first test seeds both the summary
 * and the user document, checks the shown values, flips six switches, sets a new priority, opens
 * the gems history and resets the summary. The reset deletes the Audit_Summary document and closes
 * the screen. The second test shows that flags and priority still work for a user with no summary
 * document.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature.AuditSummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import xyz.talrolor.zingo.zingoapp.DashboardViewForPromotionalUsers.GemsHistoryHostsActivity;
import xyz.talrolor.zingo.zingoapp.R;

import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class UserStatsSummaryActivityTest {

    @Test
    public void showsCountersWritesFlagsAndPriorityResetsAndOpensHistory() {
        // Gives the counters the screen shows: total gems, private calls and gems for gifts.
        put("Audit_Summary/bob", "user", AuditSummaryActivityTest.user("bob", "Bob"), "gems_total", 80L,
                "number_of_private_calls", 3L, "gems_for_gifts", 30L);
        // Only grid_enabled is on, so one click turns it off and the other five switches turn on.
        put("Users/bob", "id", "bob", "grid_enabled", true, "priority", 5L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserStatsSummaryActivity.class).putExtra("user_id", "bob");
        UserStatsSummaryActivity activity = Robolectric.buildActivity(UserStatsSummaryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Bob", text(activity, R.id.username_tv));
        assertEquals("80", text(activity, R.id.gems_total_tv));
        assertEquals("3", text(activity, R.id.number_of_private_calls_tv));
        assertEquals("30", text(activity, R.id.gems_for_gifts_tv));
        // The priority field starts from the user document's value, 5.
        assertEquals("5", text(activity, R.id.priority_et));
        assertTrue(((Switch) activity.findViewById(R.id.grid_switch)).isChecked());

        // One click on each switch writes its flag to the user document.
        for (int id : new int[]{R.id.grid_switch, R.id.dashboard_switch, R.id.dashboard_for_pu_switch,
                R.id.status_switch, R.id.content_creation_switch, R.id.new_users_switch}) {
            activity.findViewById(id).performClick();
        }
        ((EditText) activity.findViewById(R.id.priority_et)).setText("7");
        // The set button stores the typed 7 as a number, not as text.
        activity.findViewById(R.id.setBtn).performClick();
        DocumentSnapshot bob = doc("Users/bob");
        assertEquals(Boolean.FALSE, bob.getBoolean("grid_enabled"));
        for (String flag : new String[]{"dashboard_enabled", "dashboard_pu_enabled", "status_enabled", "content_creation_enabled", "new_users_enabled"}) {
            assertEquals(flag, Boolean.TRUE, bob.getBoolean(flag));
        }
        assertEquals(7L, (long) bob.getLong("priority"));

        started();
        activity.findViewById(R.id.show_history_btn).performClick();
        // The history screen receives the same user id under the extra "id".
        assertEquals("bob", find(started(), GemsHistoryHostsActivity.class).getStringExtra("id"));

        // Reset removes the summary document and finishes the activity.
        activity.findViewById(R.id.reset_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(doc("Audit_Summary/bob").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUserWithNoAuditSummaryStillGetsTheFlagsAndPriority() {
        // Only the user document exists; there is no Audit_Summary entry.
        put("Users/bob", "id", "bob", "priority", 5L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserStatsSummaryActivity.class).putExtra("user_id", "bob");
        UserStatsSummaryActivity activity = Robolectric.buildActivity(UserStatsSummaryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Flipping a switch still writes its flag although the summary was never found.
        activity.findViewById(R.id.status_switch).performClick();
        assertEquals("5", text(activity, R.id.priority_et));
        assertEquals(Boolean.TRUE, doc("Users/bob").getBoolean("status_enabled"));
    }
}
