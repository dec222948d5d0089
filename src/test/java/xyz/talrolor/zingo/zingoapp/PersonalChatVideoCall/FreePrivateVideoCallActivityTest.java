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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments.RandomBroadcastFragment;
import xyz.talrolor.zingo.zingoapp.HomeScreen.MainActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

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
        put("Free_Call/1", "id", "bob");
        SharedPrefUtil ads = new SharedPrefUtil("ads_watched", RuntimeEnvironment.getApplication());
        ads.addLongToCustomPreference("ads_watched", 30L);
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

        FreePrivateVideoCallActivity call = Robolectric.buildActivity(FreePrivateVideoCallActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        put("Call_Status/bob/person/" + me, "call_status", "status_accepted", "time", Timestamp.now());
        TextView stopwatch = call.findViewById(R.id.stopwatch_tv);
        for (int i = 0; i < 300 && Integer.parseInt(stopwatch.getText().toString()) < 11; i++) {
            pause();
        }
        assertEquals(0L, (long) ads.getLongFromCustomPreference("free_call"));
        for (int i = 0; i < 900 && !call.isFinishing(); i++) {
            pause();
        }
        assertEquals("1 Free Call is over", ShadowToast.getTextOfLatestToast());
        assertTrue(Integer.parseInt(stopwatch.getText().toString()) >= 60);
        assertEquals(Boolean.FALSE, doc("In_Call/" + me).getBoolean("in_call"));
        assertFalse(doc("Private_Call/bob").exists());
    }

    /** Lets the call's stopwatch (a real timer) tick on. */
    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
