/*
 * Checks the host's gems history screen, opened for the host id "bob". Entries seeded under that
 * host's history must list newest first, each with its text and a time-then-date label. Entries
 * added after the screen opened must join the list live: one written by the audit service goes on
 * top, and one with no timestamp never shows. Each test opens the screen through open(), which
 * drains the main looper so the first load is bound before any assertion.
 */
package xyz.talrolor.zingo.zingoapp.DashboardViewForPromotionalUsers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import xyz.talrolor.zingo.zingoapp.PromotionalAudit.AuditSummaryService;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.TimeUtil;

import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class GemsHistoryHostsActivityTest {

    /**
     * Read once per test instance; entries sit at now, now minus 60 and now minus 120 seconds, so
     * their order holds whatever the clock says.
     */
    final long now = Timestamp.now().getSeconds();

    @Test
    public void listsTheHostsHistoryNewestFirstWithTextAndTime() {
        put("Hosts_History/bob/History/h1", "text", "old", "timestamp", new Timestamp(now - 120, 0));
        put("Hosts_History/bob/History/h2", "text", "newest", "timestamp", new Timestamp(now, 0));
        put("Hosts_History/bob/History/h3", "text", "middle", "timestamp", new Timestamp(now - 60, 0));
        RecyclerView list = open();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("newest", text(list, 0, R.id.text_tv));
        assertEquals("middle", text(list, 1, R.id.text_tv));
        assertEquals("old", text(list, 2, R.id.text_tv));
        java.util.Date date = new Timestamp(now, 0).toDate();
        // The label is the AM/PM time, a newline, then the date, both built by TimeUtil from the
        // same Date as the newest entry.
        assertEquals(TimeUtil.getTimeInAMPM(date) + "\n" + TimeUtil.getDateFromTimestamp(date), text(list, 0, R.id.timestamp_tv));
    }

    @Test
    public void aNewEntryFromTheAuditServiceArrivesOnTopAndOneWithoutTimeNeverShows() {
        put("Users/bob", "id", "bob", "name", "Bob");
        put("Users/cid", "id", "cid", "name", "Cid");
        put("Hosts_History/bob/History/h1", "text", "earlier", "timestamp", new Timestamp(now - 60, 0));
        RecyclerView list = open();
        // Records 5 gems from a message cid sent to bob; the expected row text names Cid, which is
        // why both users are seeded above.
        new AuditSummaryService().incrementForMessages("bob", 5L, "cid");
        // Written after the screen opened, so it can only arrive as a live update; with no
        // timestamp it must leave the count at 2.
        put("Hosts_History/bob/History/h2", "text", "no time");
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Received Message from Cid => 5 gems ", text(list, 0, R.id.text_tv));
        assertEquals("earlier", text(list, 1, R.id.text_tv));
    }

    private static RecyclerView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GemsHistoryHostsActivity.class).putExtra("id", "bob");
        GemsHistoryHostsActivity activity = Robolectric.buildActivity(GemsHistoryHostsActivity.class, intent).setup().get();
        // Runs queued main-thread work so the first load has reached the adapter before the list
        // is handed back.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.gems_history_recycler_view);
    }
}
