/*
 * Runs the random broadcast screen through one long scenario. It seeds two playable video
 * documents out of a total of 3, starts the user at number 1, sets 150 gems against a 120-gem call
 * price, and registers a decoder so ExoPlayer can play the bundled mp4. It then checks that
 * opening advances the stored number, shows the Instagram id, and draws rising emojis once loading
 * ends. A call tap sends the user home or offers gems depending on the balance. Returning plays
 * the next video and advances the number again, destroying removes the emoji callback, and a third
 * opening hits the limit text.
 */
package xyz.talrolor.zingo.zingoapp.RandomBroadcastFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import xyz.talrolor.zingo.zingoapp.HomeScreen.MainActivity;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

@RunWith(RobolectricTestRunner.class)
public class RandomBroadcastActivityTest {

    @Test
    public void playsTheUsersNextVideoWithRisingEmojisThenSendsACallerHomeOrToBuyGems() throws Exception {
        String me = FirebaseAuth.getInstance().getUid();
        // A stored video, as the Storage stand-in hands it out: a file of this app.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broadcast.mp4");
        // Copies the bundled mp4 from the source tree into the app's files directory, so the
        // stored file URI points at readable video.
        Files.copy(Paths.get("src/main/res/raw/background_demo_2.mp4"), video.toPath());
        // The limit checked at the end is this total of 3; the user starts at number 1.
        put("Random_Broadcast_Videos_No/total_videos", "no", 3);
        put("Random_Broadcast_Videos/1", "video_url", Uri.fromFile(video).toString(), "no", 1, "instagram_id", "ann.insta");
        put("Random_Broadcast_Videos/2", "video_url", Uri.fromFile(video).toString(), "no", 2);
        put("Random_Broadcast_User/" + me, "no", 1);
        // 150 is at least the call price of 120, so the first call tap is expected to route home
        // with a toast.
        put("Users/" + me, "gems", 150);
        new SharedPrefUtil("gems_static", RuntimeEnvironment.getApplication()).addLongToCustomPreference("gems_call", 120L);
        addVideoDecoder();

        ActivityController<RandomBroadcastActivity> controller = Robolectric.buildActivity(RandomBroadcastActivity.class).setup();
        RandomBroadcastActivity screen = controller.get();
        ShadowLooper.idleMainLooper();
        // Opening plays number 1 and stores 2 as the user's next number.
        assertEquals(2L, (long) doc("Random_Broadcast_User/" + me).getLong("no"));
        assertEquals("ann.insta", ((TextView) screen.findViewById(R.id.insta_tv)).getText().toString());
        // Video 1 carries an instagram_id, so its row must be shown with that id.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.insta_id).getVisibility());

        // The device's screen, which Robolectric's PlayerView does not give the player.
        ((SimpleExoPlayer) ((PlayerView) screen.findViewById(R.id.video_view)).getPlayer()).setVideoSurface(new Surface(new SurfaceTexture(0)));
        // Each frame of the screen draws the emoji view on its own canvas, which counts the emojis shown.
        final View emojis = screen.findViewById(R.id.emojiReactionView);
        // One-element array so the anonymous Canvas can increment the count.
        final int[] emojisDrawn = {0};
        // Counts only drawBitmap calls, which is how an emoji drawn by the view reaches this
        // canvas; other drawing is ignored.
        final Canvas counter = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                emojisDrawn[0]++;
            }
        };
        emojis.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Draws the emoji view into the counting canvas before each frame; returning true
                // lets the frame go ahead.
                emojis.draw(counter);
                return true;
            }
        });
        // The transition layout covers the screen while the video loads; the loop below runs until
        // it is hidden.
        View transition = screen.findViewById(R.id.transition_layout_for_broadcast);
        // The player decodes on its own thread while the screen's clock moves on.
        for (int i = 0; i < 500 && transition.getVisibility() == View.VISIBLE; i++) {
            // Each round moves the looper clock 10 ms and sleeps 10 ms of real time, for at most
            // 500 rounds, about 5 seconds.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The call button must be showing once the transition has gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_call_tv).getVisibility());
        ShadowLooper.idleMainLooper();
        // One more idle lets queued emoji frames draw; at least one bitmap must have been counted.
        assertTrue(emojisDrawn[0] > 0);

        // Clears earlier launches so that the next call returns only what the call tap starts.
        started();
        screen.findViewById(R.id.video_call_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(find(started(), MainActivity.class));
        assertEquals("Please call from here", ShadowToast.getTextOfLatestToast());
        // Lowering the balance to 100, below the price of 120, turns the next tap into the
        // purchase offer.
        put("Users/" + me, "gems", 100);
        screen.findViewById(R.id.video_call_tv).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the dialog must start the gem purchase screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(find(started(), PurchaseGemsActivity.class));

        // Back from a screen it opened: a new player plays the next video, counted once; at the end no emoji is due.
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        // The restart moves the stored number from 2 to 3.
        assertEquals(3L, (long) doc("Random_Broadcast_User/" + me).getLong("no"));
        // A player that is not idle has been given the next video to prepare or play.
        assertNotEquals(Player.STATE_IDLE, ((PlayerView) screen.findViewById(R.id.video_view)).getPlayer().getPlaybackState());
        controller.pause().stop().destroy();
        // After destroy, the screen's handler must hold no pending run of its emoji generator.
        assertFalse(screen.mHandler.hasCallbacks(screen.mEmojiGenerator));

        RandomBroadcastActivity again = Robolectric.buildActivity(RandomBroadcastActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // A fresh screen with the number at 3 and total_videos 3 shows the limit text in place of
        // a video.
        assertEquals("Maximum Entries for Broadcast Reached.\nPlease try later!", ((TextView) again.findViewById(R.id.transition_tv)).getText().toString());
    }

    /** An H.264 decoder for the device, which Robolectric has none of: it hands each frame on as it is. */
    private static void addVideoDecoder() {
        // Registers a decoder that claims video/avc at 640 by 480 with the flexible YUV 4:2:0
        // color format, so the player's codec lookup finds it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        // The name must match the registration above. The two 65536 values are the codec's input
        // and output buffer sizes.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(65536, 65536, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // Copies the remaining input bytes into the output buffer unchanged.
                out.put(in);
            }
        }));
    }
}
