/*
 * Tests for CallChatActivity, which looks up a user by the share id typed into it and lists that
 * user's chat entries from Chat_Users. The first test covers an unknown id, which shows a toast.
 * It then covers a known id, whose chats appear newest first and open ChatActivity2 for that user,
 * and the settings, search and history buttons. The second test looks up two users one after the
 * other and checks that only the last lookup's list is followed, and only until the screen is
 * destroyed.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatActivity2;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SearchUsersFeature.SearchUsersActivity;
import xyz.talrolor.zingo.zingoapp.Settings.SettingsActivity;

import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

@RunWith(RobolectricTestRunner.class)
public class CallChatActivityTest {

    @Test
    public void findsAUsersChatsByShareIdAndOpensSearchSettingsAndProfile() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Times are set relative to now: Ann's entry is 60 s old and Cid's is current.
        long now = Timestamp.now().getSeconds();
        put("Users/bob", "id", "bob", "name", "Bob", "share_id", "B0B");
        put("Chat_Users/bob/Users/ann", "id", "ann", "name", "Ann", "last_message", "hi", "last_time", new Timestamp(now - 60, 0));
        put("Chat_Users/bob/Users/cid", "id", "cid", "name", "Cid", "last_message", "yo", "last_time", new Timestamp(now, 0));
        CallChatActivity activity = Robolectric.buildActivity(CallChatActivity.class).setup().get();
        EditText shareId = activity.findViewById(R.id.getId_tv);

        // No user has this share id, so the lookup ends in a toast.
        shareId.setText("NOPE");
        activity.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("User Not Found", ShadowToast.getTextOfLatestToast());

        shareId.setText("B0B");
        activity.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView chats = activity.findViewById(R.id.chat_user_recycler_view);
        // Bob has two chat entries, one per user.
        assertEquals(2, chats.getAdapter().getItemCount());
        // Measuring and laying out the list at 480 × 800 creates its rows, so view holders can be
        // found.
        chats.measure(0, 0);
        chats.layout(0, 0, 480, 800);
        // Cid's more recent last_time puts it at position 0.
        View cid = chats.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cid yo", ((TextView) cid.findViewById(R.id.name_tv)).getText() + " " + ((TextView) cid.findViewById(R.id.last_message_tv)).getText());

        started();
        cid.performClick();
        // The chat screen is given the looked-up user, not the tapped one, as current_id.
        assertEquals("bob", find(started(), ChatActivity2.class).getStringExtra("current_id"));
        activity.findViewById(R.id.settings_iv).performClick();
        assertNotNull(find(started(), SettingsActivity.class));
        activity.findViewById(R.id.find_users_tv).performClick();
        assertNotNull(find(started(), SearchUsersActivity.class));
        activity.findViewById(R.id.history_iv).performClick();
        assertNotNull(find(started(), ProfileActivity.class));
    }

    @Test
    public void onlyTheLastLookedUpUsersChatsFollowChangesWhileTheScreenLives() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        long now = Timestamp.now().getSeconds();
        put("Users/bob", "id", "bob", "name", "Bob", "share_id", "B0B");
        put("Users/cid", "id", "cid", "name", "Cid", "share_id", "C1D");
        put("Chat_Users/bob/Users/ann", "id", "ann", "name", "Ann", "last_message", "hi", "last_time", new Timestamp(now - 60, 0));
        put("Chat_Users/cid/Users/dee", "id", "dee", "name", "Dee", "last_message", "yo", "last_time", new Timestamp(now - 60, 0));
        ActivityController<CallChatActivity> controller = Robolectric.buildActivity(CallChatActivity.class).setup();
        EditText shareId = controller.get().findViewById(R.id.getId_tv);
        // Looks up Bob and then Cid; only Cid's chats should stay on screen.
        for (String id : new String[]{"B0B", "C1D"}) {
            shareId.setText(id);
            controller.get().findViewById(R.id.button).performClick();
            ShadowLooper.idleMainLooper();
        }
        RecyclerView chats = controller.get().findViewById(R.id.chat_user_recycler_view);

        // A new entry under Bob, the earlier lookup, must not reach the list, which keeps Cid's
        // single row.
        put("Chat_Users/bob/Users/eve", "id", "eve", "name", "Eve", "last_message", "hey", "last_time", new Timestamp(now, 0));
        assertEquals(1, chats.getAdapter().getItemCount());

        RecyclerView.Adapter<?> shown = chats.getAdapter();
        // After destroy, a new entry under Cid must not replace the adapter.
        controller.pause().stop().destroy();
        put("Chat_Users/cid/Users/fay", "id", "fay", "name", "Fay", "last_message", "ok", "last_time", new Timestamp(now, 0));
        assertSame(shown, chats.getAdapter());
    }
}
