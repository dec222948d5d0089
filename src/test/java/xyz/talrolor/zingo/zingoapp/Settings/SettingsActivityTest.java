/*
 * Checks that tapping the hide-chats switch in SettingsActivity makes a CallChatActivity opened
 * afterwards show its chat list INVISIBLE instead of VISIBLE, so the choice carries across
 * separate screens.
 */
package xyz.talrolor.zingo.zingoapp.Settings;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.talrolor.zingo.zingoapp.DashboardFeature.CallChatActivity;
import xyz.talrolor.zingo.zingoapp.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void hidingChatsHidesTheCallChatList() {
        CallChatActivity before = Robolectric.buildActivity(CallChatActivity.class).setup().get();
        assertEquals(View.VISIBLE, before.findViewById(R.id.chat_user_recycler_view).getVisibility());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // No looper run or save step follows the click before the next screen reads the choice.
        settings.findViewById(R.id.hide_chats_switch).performClick();

        CallChatActivity after = Robolectric.buildActivity(CallChatActivity.class).setup().get();
        assertEquals(View.INVISIBLE, after.findViewById(R.id.chat_user_recycler_view).getVisibility());
    }
}
