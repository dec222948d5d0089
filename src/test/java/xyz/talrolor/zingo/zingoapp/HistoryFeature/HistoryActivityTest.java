/*
 * Checks the history screen opened from the menu item: the users met are listed in a
 * DiscreteScrollView, newest history_time first, each row with name, country and picture. A row's
 * picture opens that user's profile, and its like, report and message controls write a like, write
 * a report, or ask for gems. A second test checks that once the screen is destroyed a new history
 * entry no longer replaces the adapter it shows.
 */
package xyz.talrolor.zingo.zingoapp.HistoryFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivityTest.fromMenu;
import static xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivityTest.png;
import static xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivityTest.shows;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    String me;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        me = FirebaseAuth.getInstance().getUid();
    }

    @Test
    public void historyListsUsersMetNewestFirstWithTheirRowActions() throws Exception {
        // Ann has 0 gems, which is why the message tap at the end ends in the alert about gems.
        put("Users/" + me, "id", me, "name", "Ann", "gems", 0L);
        put("History/" + me + "/History_Users/bob", "id", "bob", "name", "Bob", "country", "Peru",
                "history_time", new Timestamp(1000, 0));
        // Cid's history_time of 2000 is later than Bob's 1000, so Cid is at position 0 and Bob at
        // 1; png(30, 20) makes a local image file given as Cid's picture URL.
        put("History/" + me + "/History_Users/cid", "id", "cid", "name", "Cid", "country", "Chile",
                "image", Uri.fromFile(png(30, 20)).toString(), "history_time", new Timestamp(2000, 0));

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, fromMenu(R.id.history_item, HistoryActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        DiscreteScrollView list = history.findViewById(R.id.history_item_dsv);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bob", ((TextView) row(list, 1).findViewById(R.id.name_tv)).getText().toString());
        View cid = row(list, 0);
        assertEquals("Cid", ((TextView) cid.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("Chile", ((TextView) cid.findViewById(R.id.country_tv)).getText().toString());
        assertTrue(shows(cid.findViewById(R.id.user_iv), 20));

        // Called before the tap; the call after it is then searched for the profile intent
        // carrying cid's id.
        started();
        cid.findViewById(R.id.user_iv).performClick();
        assertEquals("cid", find(started(), ProfileOthersActivity.class).getStringExtra("other_user_id"));

        cid.findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(doc("Liked_Users/cid/Like_Received_From/" + me).exists());

        cid.findViewById(R.id.report_iv).performClick();
        // rl_2 is one option in the report dialog; choosing it must write a report under cid keyed
        // by the user's id.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_2).performClick();
        assertTrue(doc("Improper_Behaviour/cid/Reports/" + me).exists());

        cid.findViewById(R.id.message_rl).performClick();
        ShadowLooper.idleMainLooper();
        // With 0 gems, messaging shows an alert whose text asks for gems.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("gems to message this person"));
    }

    @Test
    public void aClosedHistoryNoLongerFollowsTheEntries() {
        put("History/" + me + "/History_Users/bob", "id", "bob", "name", "Bob", "history_time", new Timestamp(1000, 0));
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class).setup();
        ShadowLooper.idleMainLooper();
        DiscreteScrollView list = history.get().findViewById(R.id.history_item_dsv);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // The adapter shown before destroy is kept so that a later swap can be caught.
        history.pause().stop().destroy();

        put("History/" + me + "/History_Users/cid", "id", "cid", "name", "Cid", "history_time", new Timestamp(2000, 0));
        // Adding Cid after destroy must leave the same adapter object in place.
        assertSame(shown, list.getAdapter());
    }

    /**
     * Returns the row view at an adapter position; it is null-safe only for rows already laid out.
     */
    private static View row(DiscreteScrollView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
