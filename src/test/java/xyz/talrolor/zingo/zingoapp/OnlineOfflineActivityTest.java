/*
 * Tests that any screen in front marks the user as online. HistoryActivity stands in for such a
 * screen. Resuming writes an Online/uid entry to the realtime database with fields copied from the
 * Users document and sets online true there; pausing removes the entry and sets the flag false.
 */
package xyz.talrolor.zingo.zingoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.HistoryFeature.HistoryActivity;

import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.realtime;

@RunWith(RobolectricTestRunner.class)
public class OnlineOfflineActivityTest {

    @Test
    public void aScreenInFrontPutsTheUserOnlineWithWhatTheGridShowsAndLeavingTakesTheUserOff() {
        String uid = FirebaseAuth.getInstance().getUid();
        put("Users/" + uid, "id", uid, "name", "Olga", "gems", 340L, "share_id", "OLGA7", "country", "Chile", "joined", Timestamp.now());
        // A pause right after the first resume must leave no Online entry behind.
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).create().start().resume().pause();
        assertNull(realtime("Online/" + uid));

        screen.resume();
        Map<?, ?> online = (Map<?, ?>) realtime("Online/" + uid);
        // The realtime entry copies name, gems, share_id and country from the Users document, with
        // online set to true.
        assertEquals(Arrays.asList("Olga", 340L, "OLGA7", "Chile", true),
                Arrays.asList(online.get("name"), online.get("gems"), online.get("share_id"), online.get("country"), online.get("online")));
        assertEquals(Boolean.TRUE, doc("Users/" + uid).getBoolean("online"));

        screen.pause();
        assertNull(realtime("Online/" + uid));
        assertEquals(Boolean.FALSE, doc("Users/" + uid).getBoolean("online"));
    }
}
