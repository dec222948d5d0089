/*
 * Robolectric test of the dashboard menu. It clicks six views in turn on one DashboardMainActivity
 * and checks that each click starts the screen paired with it.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.talrolor.zingo.zingoapp.DashboardFeature.AuditSummary.AuditSummaryActivity;
import xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.AdvancedStatsActivity;
import xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.NewPurchasesActivity;
import xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.NewUserActivity;
import xyz.talrolor.zingo.zingoapp.R;

import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

@RunWith(RobolectricTestRunner.class)
public class DashboardMainActivityTest {

    @Test
    public void eachOfTheSixButtonsOpensItsScreen() {
        DashboardMainActivity menu = Robolectric.buildActivity(DashboardMainActivity.class).setup().get();
        // The button ids and the screen classes below are parallel arrays, so index i pairs a view
        // with the activity it must start. Adding a button means adding its screen at the same
        // index.
        int[] buttons = {R.id.audit_summary_btn, R.id.new_user_btn, R.id.new_purchases_tv,
                R.id.advanced_stats_tv2, R.id.initial_call_tv, R.id.call_chat_tv};
        Class<?>[] screens = {AuditSummaryActivity.class, NewUserActivity.class, NewPurchasesActivity.class,
                AdvancedStatsActivity.class, InitialVideoCallUsersAddActivity.class, CallChatActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Only the screen for this button is looked for among the intents started so far.
            assertNotNull(find(started(), screens[i]));
        }
    }
}
