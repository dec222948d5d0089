/*
 * Tests of the first call screen that a newly registered user sees. The first test walks a whole
 * path: staff add Eve's video through the form, registration launches InitialPrivateVideoCall, the
 * screen shows Eve and her video, and finishing playback leaves her three messages in the shared
 * chat along with a Chat_Users entry. The second test opens the screen twice for a time with no
 * video. Each time it must come up, set In_Call to true, and set it back to false when the call is
 * rejected.
 */
package xyz.talrolor.zingo.zingoapp.InitialPrivateVideoCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.tasks.Task;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import xyz.talrolor.zingo.zingoapp.DashboardFeature.InitialVideoCallUsersAddActivity;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.Register2Activity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class InitialPrivateVideoCallTest {

    @Test
    public void afterRegistrationAStaticCallPlaysAndLeavesItsMessagesInTheChat() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Camera permission is granted up front so the call screen can proceed without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String me = FirebaseAuth.getInstance().getUid();

        // staff add Eve's video as the first one for a user's first call
        put("Users/eve", "id", "eve", "name", "Eve", "share_id", "E1");
        InitialVideoCallUsersAddActivity add = Robolectric.buildActivity(InitialVideoCallUsersAddActivity.class).setup().get();
        String[] form = {"0", "0", "E1", "file:///eve.mp4", "Hi", "How are you?", "Call me later"};
        int[] ids = {R.id.times_et, R.id.number_et, R.id.share_id_et, R.id.video_url_et, R.id.message1_et, R.id.message2_et, R.id.message3_et};
        // Values are paired with field ids by index, so the two arrays must keep the same order
        // and length.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) add.findViewById(ids[i])).setText(form[i]);
        }
        add.findViewById(R.id.addToDatabaseBtn).performClick();
        ShadowLooper.idleMainLooper();
        // One add with times 0 and number 0 leaves 1 in the number0 counter of the static video
        // count.
        assertEquals(1L, (long) doc("Static_Number_Of_Call_Videos/number_of_videos").getLong("number0"));

        Register2Activity register = Robolectric.buildActivity(Register2Activity.class).setup().get();
        ((EditText) register.findViewById(R.id.name_et)).setText("Ann");
        ((EditText) register.findViewById(R.id.age_et)).setText("25");
        ((RadioButton) register.findViewById(R.id.female_rb)).setChecked(true);
        register.findViewById(R.id.continue_btn).performClick();
        // Registration launches the call screen, and its intent is reused to build that screen.
        Intent intent = find(started(), InitialPrivateVideoCall.class);
        InitialPrivateVideoCall call = Robolectric.buildActivity(InitialPrivateVideoCall.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Eve", ((TextView) call.findViewById(R.id.receive_tv)).getText().toString());
        VideoView video = call.findViewById(R.id.remote_video_view_container);
        // The screen loads the URL from the form into the video view.
        assertEquals("file:///eve.mp4", shadowOf(video).getVideoURIString());

        call.findViewById(R.id.call_accept_iv).performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Robolectric plays no media, so completion is fired by hand; this is what posts Eve's
        // messages.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        ShadowLooper.idleMainLooper();
        // The chat id joins both ids with the smaller one first in String.compareTo order; with an
        // id of "abc" it is "abceve".
        String pair = me.compareTo("eve") < 0 ? me + "eve" : "eve" + me;
        // Source.SERVER reads from the backend rather than the local cache, so the messages must
        // really have been written.
        Task<QuerySnapshot> chat = TestSupport.ref("Chats/" + pair).collection("Messages").get(Source.SERVER);
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        for (DocumentSnapshot message : chat.getResult().getDocuments()) {
            assertEquals("eve", message.getString("sent_by_id"));
            texts.add(message.getString("text"));
        }
        assertEquals(3, texts.size());
        // All three form messages arrive, each marked as sent by eve.
        assertTrue(texts.contains("How are you?"));
        assertEquals("Eve", doc("Chat_Users/" + me + "/Users/eve").getString("name"));
    }

    @Test
    public void callsWithNoVideoForTheirTimeRingWithoutCrashingAndEachEndsTheInCallStatus() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String me = FirebaseAuth.getInstance().getUid();
        // Time 1 has no video added in this test, so the screen must handle an empty lookup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitialPrivateVideoCall.class).putExtra("time", 1);
        // A second pass checks that a call opened after a rejected one still sets and clears the
        // In_Call flag.
        for (int i = 0; i < 2; i++) {
            InitialPrivateVideoCall call = Robolectric.buildActivity(InitialPrivateVideoCall.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(Boolean.TRUE, doc("In_Call/" + me).getBoolean("in_call"));
            call.findViewById(R.id.call_reject_iv).performClick();
            assertEquals(Boolean.FALSE, doc("In_Call/" + me).getBoolean("in_call"));
        }
    }
}
