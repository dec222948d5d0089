/*
 * Drives InitialVideoCallUsersAddActivity through three rounds of its form, using a Users document
 * found by share_id. First a share id that matches no user writes nothing. Then a matching one
 * stores an entry under Static_Call_Videos/<times>/videos/<number>, copying the user's fields next
 * to the typed video and messages. Last, a change of entry number and two taps must leave a
 * counter of 2. Each round idles the main looper, so the activity's lookup and write callbacks run
 * before anything is read back.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import xyz.talrolor.zingo.zingoapp.R;

import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;

@RunWith(RobolectricTestRunner.class)
public class InitialVideoCallUsersAddActivityTest {

    @Test
    public void anEntryFoundByShareIdIsStoredWhereTheInitialCallReadsIt() {
        // The share_id B0B is what the second round types, so it is the lookup key that joins the
        // form to this user.
        put("Users/bob", "id", "bob", "name", "Bob", "image", "file:///bob.png", "thumb_image", "file:///bob_t.png", "share_id", "B0B");
        InitialVideoCallUsersAddActivity activity = Robolectric.buildActivity(InitialVideoCallUsersAddActivity.class).setup().get();
        // The ids and values are parallel arrays. times 2 and number 0 select the document path
        // checked below.
        int[] fields = {R.id.times_et, R.id.number_et, R.id.share_id_et, R.id.video_url_et, R.id.message1_et, R.id.message2_et, R.id.message3_et};
        String[] values = {"2", "0", "NOPE", "file:///v.mp4", "hey", "there", "bye"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        activity.findViewById(R.id.addToDatabaseBtn).performClick();
        ShadowLooper.idleMainLooper();
        // NOPE matches no share_id, so the failed lookup must leave the target path empty.
        assertFalse(doc("Static_Call_Videos/2/videos/0").exists());

        ((EditText) activity.findViewById(R.id.share_id_et)).setText("B0B");
        activity.findViewById(R.id.addToDatabaseBtn).performClick();
        ShadowLooper.idleMainLooper();
        DocumentSnapshot entry = doc("Static_Call_Videos/2/videos/0");
        // Identity and picture fields come from Users/bob, while the video url and the three
        // messages come from the form.
        assertEquals(Arrays.asList("bob", "Bob", "file:///bob.png", "file:///bob_t.png", "file:///v.mp4", "hey", "there", "bye"),
                Arrays.asList(entry.getString("id"), entry.getString("name"), entry.getString("image"), entry.getString("thumb_image"),
                        entry.getString("video_url"), entry.getString("message1"), entry.getString("message2"), entry.getString("message3")));

        ((EditText) activity.findViewById(R.id.number_et)).setText("1");
        activity.findViewById(R.id.addToDatabaseBtn).performClick();
        // Both taps are made before the looper runs. The counter is read only afterwards.
        activity.findViewById(R.id.addToDatabaseBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2L, (long) doc("Static_Number_Of_Call_Videos/number_of_videos").getLong("number2"));
    }
}
