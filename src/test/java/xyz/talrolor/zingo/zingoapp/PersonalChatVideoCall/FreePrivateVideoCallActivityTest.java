/*
 * Tests the free private call. The seeded ad counters in shared preferences mean one free call is
 * available. The Broadcast tab's button takes the receiver from Free_Call/1, writes
 * Private_Call/bob and opens FreePrivateVideoCallActivity. The screen's stopwatch runs on wall
 * time, so the pause helper sleeps and then runs main looper tasks until the screen finishes. The
 * checks: the free call is spent once the stopwatch passes 10 s; the call ends by 60 s with a
 * toast; In_Call and Private_Call are cleared; and the chat record's duration is the stopwatch
 * minus SECONDS_ERROR_MARGIN. A second test cancels a call to a user with no profile.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import xyz.talrolor.zingo.zingoapp.ChatFeature.Message;
import xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments.RandomBroadcastFragment;
import xyz.talrolor.zingo.zingoapp.HomeScreen.MainActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;
import xyz.talrolor.zingo.zingoapp.TestSupport;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

@RunWith(RobolectricTestRunner.class)
public class FreePrivateVideoCallActivityTest {

    @Test
    public void anEarnedFreeCallFromTheBroadcastTabIsUsedAtTenSecondsAndEndsAtSixty() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String me = FirebaseAuth.getInstance().getUid();
        put("Users/" + me, "id", me, "name", "Ann");
        put("Users/bob", "id", "bob", "name", "Bob");
        // Free_Call/1 names bob as the receiver of a free call.
        put("Free_Call/1", "id", "bob");
        SharedPrefUtil ads = new SharedPrefUtil("ads_watched", RuntimeEnvironment.getApplication());
        ads.addLongToCustomPreference("ads_watched", 30L);
        // 30 watched ads and one free call available are stored before the home screen starts.
        ads.addLongToCustomPreference("free_call", 1L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        started();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RandomBroadcastFragment) {
                fragment.getView().findViewById(R.id.free_call_btn_rl).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        Intent intent = find(started(), FreePrivateVideoCallActivity.class);
        assertEquals("bob", ((CallDetails) intent.getParcelableExtra("CallDetails")).getReceiver_id());
        assertEquals(me, doc("Private_Call/bob").getString("caller_id"));

        ActivityController<FreePrivateVideoCallActivity> controller = Robolectric.buildActivity(FreePrivateVideoCallActivity.class, intent).setup();
        FreePrivateVideoCallActivity call = controller.get();
        ShadowLooper.idleMainLooper();
        // Writing status_accepted under Call_Status/bob/person/me plays bob accepting the call.
        put("Call_Status/bob/person/" + me, "call_status", "status_accepted", "time", Timestamp.now());
        TextView stopwatch = call.findViewById(R.id.stopwatch_tv);
        // At most 300 steps of about 100 ms, stopping once the stopwatch reads 11 or more.
        for (int i = 0; i < 300 && Integer.parseInt(stopwatch.getText().toString()) < 11; i++) {
            pause(call);
        }
        assertEquals(0L, (long) ads.getLongFromCustomPreference("free_call"));
        // At most 900 more steps, stopping once the screen is finishing.
        for (int i = 0; i < 900 && !call.isFinishing(); i++) {
            pause(call);
        }
        // the system stops the finished screen, here before the call's record is written
        controller.pause().stop();
        ShadowLooper.idleMainLooper();
        assertEquals("1 Free Call is over", ShadowToast.getTextOfLatestToast());
        assertTrue(Integer.parseInt(stopwatch.getText().toString()) >= 60);
        assertEquals(Boolean.FALSE, doc("In_Call/" + me).getBoolean("in_call"));
        assertFalse(doc("Private_Call/bob").exists());
        DocumentSnapshot record = record(me);
        // The recorded duration is the stopwatch less SECONDS_ERROR_MARGIN; a stopwatch at 62 with
        // a margin of 2 would give 60.
        assertEquals(Integer.parseInt(stopwatch.getText().toString()) - FreePrivateVideoCallActivity.SECONDS_ERROR_MARGIN,
                record.toObject(Message.class).getCallMessageDetails().getDuration_of_call());
    }

    @Test
    public void aFreeCallToAUserWhoNoLongerExistsEndsWithItsRecord() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        String me = FirebaseAuth.getInstance().getUid();
        put("Users/" + me, "id", me, "name", "Ann");
        // Bob has no Users document in this test.
        CallDetails details = new CallDetails("Ann", null, me, "Bob", null, "bob", SaltString.getSaltString(), Timestamp.now());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreePrivateVideoCallActivity.class)
                .putExtra("purpose", "call").putExtra("CallDetails", details);
        FreePrivateVideoCallActivity call = Robolectric.buildActivity(FreePrivateVideoCallActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Dismissing before bob accepts must still leave a record in the chat.
        call.findViewById(R.id.call_dismiss_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\uD83D\uDCF9   0 min  Cancelled", record(me).getString("text"));
    }

    /** The call record in the chat of the two. */
    private static DocumentSnapshot record(String me) {
        // The chat id joins both ids with the smaller one first in String.compareTo order.
        String pair = me.compareTo("bob") < 0 ? me + "bob" : "bob" + me;
        Task<QuerySnapshot> chat = TestSupport.ref("Chats/" + pair).collection("Messages").get(Source.SERVER);
        ShadowLooper.idleMainLooper();
        // Takes the first message in the chat; with no record, get(0) throws.
        return chat.getResult().getDocuments().get(0);
    }

    /** Lets the call's stopwatch (a real timer) tick on, up to the moment its screen finishes. */
    private static void pause(FreePrivateVideoCallActivity call) {
        try {
            // Sleeping lets the stopwatch's real timer advance before its posted updates are run.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        while (!call.isFinishing() && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
