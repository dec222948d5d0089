/*
 * Robolectric tests of DashboardViewForPUs opened for the signed-in user through the user_id
 * extra. The screen shows counters from Audit_Summary and flags and priority from Users. Its
 * switches and setBtn write the flags and a priority back to Users. The history button opens
 * GemsHistoryHostsActivity for the same id. Reset deletes the Audit_Summary document and finishes
 * the screen. A priority that is not a number is refused with a toast and not stored.
 */
package xyz.talrolor.zingo.zingoapp.DashboardViewForPromotionalUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import xyz.talrolor.zingo.zingoapp.R;

import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class DashboardViewForPUsTest {

    @Test
    public void showsOwnCountersAndHistoryAndSetsFlagsPriorityAndReset() {
        String me = FirebaseAuth.getInstance().getUid();
        // The name shown comes from the user map inside the summary, not from the Users document.
        put("Audit_Summary/" + me, "user", Collections.singletonMap("name", "Ann"), "gems_total", 42L, "number_of_random_matches", 6L);
        put("Users/" + me, "status_enabled", true, "priority", 2L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardViewForPUs.class).putExtra("user_id", me);
        DashboardViewForPUs activity = Robolectric.buildActivity(DashboardViewForPUs.class, intent).setup().get();
        // Idles the main looper so the loaded documents reach the views.
        ShadowLooper.idleMainLooper();
        assertEquals("Ann", text(activity, R.id.username_tv));
        assertEquals("42", text(activity, R.id.gems_total_tv));
        assertEquals("6", text(activity, R.id.number_of_random_matches_tv));
        assertEquals("2", text(activity, R.id.priority_et));

        // grid_enabled and dashboard_enabled start unset and status_enabled starts true. One tap
        // each must give true, true and false.
        activity.findViewById(R.id.grid_switch).performClick();
        activity.findViewById(R.id.dashboard_switch).performClick();
        activity.findViewById(R.id.status_switch).performClick();
        ((EditText) activity.findViewById(R.id.priority_et)).setText("9");
        activity.findViewById(R.id.setBtn).performClick();
        // Read straight after the tap, so setBtn's write is expected without idling.
        DocumentSnapshot user = doc("Users/" + me);
        assertEquals(Boolean.TRUE, user.getBoolean("grid_enabled"));
        assertEquals(Boolean.TRUE, user.getBoolean("dashboard_enabled"));
        assertEquals(Boolean.FALSE, user.getBoolean("status_enabled"));
        assertEquals(9L, (long) user.getLong("priority"));

        started();
        activity.findViewById(R.id.show_history_btn).performClick();
        // The history screen gets the same id the dashboard was opened with.
        assertEquals(me, find(started(), GemsHistoryHostsActivity.class).getStringExtra("id"));

        activity.findViewById(R.id.reset_btn).performClick();
        // The delete completes through callbacks, so the looper runs before the document is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(doc("Audit_Summary/" + me).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPriorityThatIsNoNumberIsNotSaved() {
        String me = FirebaseAuth.getInstance().getUid();
        put("Users/" + me, "priority", 2L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardViewForPUs.class).putExtra("user_id", me);
        DashboardViewForPUs activity = Robolectric.buildActivity(DashboardViewForPUs.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.priority_et)).setText("high");
        activity.findViewById(R.id.setBtn).performClick();
        assertEquals("Priority must be a number", ShadowToast.getTextOfLatestToast());
        assertEquals(2L, (long) doc("Users/" + me).getLong("priority"));
    }
}
