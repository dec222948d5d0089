/*
 * Opens ProfileStatsActivity for bob and checks that each purchase field seeded on bob's user
 * document is shown. Counts appear as decimal text, the amount string appears unchanged, and the
 * purchase time is compared against TimeUtil.getFirebaseTimestampInDate applied to the same
 * timestamp.
 */
package xyz.talrolor.zingo.zingoapp.ProfileScreen;

import static org.junit.Assert.assertEquals;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

import android.content.Intent;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.TimeUtil;

@RunWith(RobolectricTestRunner.class)
public class ProfileStatsActivityTest {

    @Test
    public void showsTheUsersPurchaseFields() {
        // A fixed time, given as seconds since the epoch with zero nanoseconds.
        Timestamp bought = new Timestamp(1700000000L, 0);
        // Every value differs from the others, so a field shown in the wrong view fails its
        // assertion.
        put("Users/bob", "id", "bob", "gems", 40L, "total_gems_purchased", 300L, "recent_gems_purchase", 100L,
                "times_purchased", 3L, "gems_spent", 260L, "recent_purchase_amount", "$4.99", "recent_purchase_timestamp", bought);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileStatsActivity.class).putExtra("other_user_id", "bob");
        // The screen reads the user id from the other_user_id extra, as the other profile screens
        // do.
        ProfileStatsActivity stats = Robolectric.buildActivity(ProfileStatsActivity.class, intent).setup().get();
        // Runs the pending document callbacks so the fields are filled in before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals("40", text(stats, R.id.aps_current_gems_tv));
        assertEquals("300", text(stats, R.id.aps_total_gems_tv));
        assertEquals("100", text(stats, R.id.aps_most_recent_coins_tv));
        assertEquals("3", text(stats, R.id.aps_times_purchased_tv));
        assertEquals("260", text(stats, R.id.aps_gems_spent_till_tv));
        assertEquals("$4.99", text(stats, R.id.aps_recent_gems_purchased_amt_tv));
        // The expected text comes from the same formatter the test names, so the check does not
        // depend on the machine's time zone or locale.
        assertEquals(TimeUtil.getFirebaseTimestampInDate(bought), text(stats, R.id.aps_most_recent_date_tv));
    }
}
