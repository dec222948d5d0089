/*
 * Drives the signed-in user's own profile screen under Robolectric. Each test seeds documents with
 * put, builds ProfileActivity, drains the main looper so the seeded data reaches the views, then
 * checks the shown text and images, the clipboard, the stored fields, or that nothing changes
 * after the screen is destroyed. The public static helpers fromMenu, post, png and shows are also
 * imported by other profile tests. post's static clock keeps increasing across every caller in the
 * test run.
 */
package xyz.talrolor.zingo.zingoapp.ProfileScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import xyz.talrolor.zingo.zingoapp.HomeScreen.MainActivity;
import xyz.talrolor.zingo.zingoapp.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Uid of the signed-in user, read in setUp; it is the document id for all of the user's own
     * records.
     */
    String me;

    @Before
    public void setUp() {
        // Picasso takes its context from this provider, so the screens' image loads need it
        // registered before any activity is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        me = FirebaseAuth.getInstance().getUid();
    }

    @Test
    public void ownProfileShowsTheUserAndOwnPostsAndCopiesTheShareIdItGets() throws Exception {
        File png = png(30, 20);
        // The image field is a file URI to a 30 by 20 PNG, so the later shows(..., 20) check can
        // tell this picture has been loaded.
        put("Users/" + me, "id", me, "name", "Ann", "country", "India", "bio", "Hi all", "image", Uri.fromFile(png).toString());
        put("Liked_Users/" + me, "no_of_likes_received", 3L);
        // Only p1 belongs to the user; p2 by bob has to be left out, which is why exactly one item
        // is expected below.
        post("p1", me, "text", "Mine", 0);
        post("p2", "bob", "text", "Not mine", 0);

        // Opened through the home menu's profile item, so the intent MainActivity builds is what
        // starts the screen.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, fromMenu(R.id.profile_item, ProfileActivity.class)).setup().get();
        // Runs the queued listener callbacks so the seeded documents reach the views before the
        // assertions.
        ShadowLooper.idleMainLooper();

        assertEquals("Ann", text(profile, R.id.name_in_profile_tv));
        assertEquals("India", text(profile, R.id.country_tv));
        assertEquals("Hi all", text(profile, R.id.bio_tv));
        assertEquals("3", text(profile, R.id.no_of_likes_tv));
        // share_id was not seeded: the screen is expected to create and store one, and the view
        // must show that same stored value.
        String shareId = doc("Users/" + me).getString("share_id");
        assertNotNull(shareId);
        assertEquals(shareId, text(profile, R.id.share_id_tv));
        RecyclerView posts = profile.findViewById(R.id.profile_recycler_view);
        assertEquals(1, posts.getAdapter().getItemCount());
        assertEquals("Mine", ((TextView) posts.getChildAt(0).findViewById(R.id.caption_tv)).getText().toString());
        // Polls for up to about 5 seconds (100 rounds of 50 ms) for a bitmap 20 pixels high, the
        // height of the seeded picture.
        assertTrue(shows(profile.findViewById(R.id.imageView), 20));

        // Tapping copy must put the share id on the system clipboard as the first clip item.
        profile.findViewById(R.id.copy_iv).performClick();
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shareId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aNewPictureIsCroppedCompressedUploadedAndShown() throws Exception {
        // No image field is seeded, so a picture that appears later can only come from the upload
        // in this test.
        put("Users/" + me, "id", me, "name", "Ann", "share_id", "ANN1");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = shadowOf(profile);

        // The camera tap starts a chooser whose wrapped EXTRA_INTENT asks for any image type.
        profile.findViewById(R.id.camera_iv).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals("image/*", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Answers the chooser with a 60 by 40 PNG, which makes the screen start the crop activity
        // next.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(60, 40))));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // A real CropImageActivity is created from the crop request, and the result code and
        // intent it has set are handed back as the crop result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper();

        String image = doc("Users/" + me).getString("image");
        String thumb = doc("Users/" + me).getString("thumb_image");
        // The stored paths are checked exactly as the screen builds them: the folder, then the uid
        // directly followed by jpg.
        assertTrue(image.endsWith("profile_images/actual/" + me + "jpg"));
        assertTrue(thumb.endsWith("profile_images/thumbs/" + me + "jpg"));
        // The thumbnail file must hold bytes, so the compressed image was actually written.
        assertTrue(new File(Uri.parse(thumb).getPath()).length() > 0);
        // The upload's progress dialog must be dismissed once the stored fields are written.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        // 40 is the picked image's height, so a 40-pixel bitmap shows that the uploaded picture is
        // now displayed.
        assertTrue(shows(profile.findViewById(R.id.imageView), 40));
    }

    @Test
    public void aClosedProfileNoLongerFollowsTheUserOrTheLikes() {
        put("Users/" + me, "id", me, "name", "Ann", "share_id", "ANN1");
        put("Liked_Users/" + me, "no_of_likes_received", 3L);
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Tears the screen down before the next writes; if its listeners stayed attached, the
        // views would pick up the new values.
        profile.pause().stop().destroy();

        put("Users/" + me, "name", "Zed");
        put("Liked_Users/" + me, "no_of_likes_received", 4L);
        // Ann and 3 are the values from before the teardown; Zed and 4 must not appear.
        assertEquals("Ann", text(profile.get(), R.id.name_in_profile_tv));
        assertEquals("3", text(profile.get(), R.id.no_of_likes_tv));
    }

    /** Opens the screen a home menu item leads to, as the user would. */
    public static Intent fromMenu(int item, Class<?> screen) {
        // Runs MainActivity through its full setup and its queued callbacks so that its menu is
        // ready to be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Called here to collect and discard the launches made while MainActivity started, so the
        // later call returns the menu's launch.
        started();
        shadowOf(main).clickMenuItem(item);
        // Returns the launched intent whose target is the requested screen class.
        return find(started(), screen);
    }

    /**
     * Seconds value for time_posted. It starts at 1000 and rises by one on each post, so posts are
     * ordered in call order across the whole run.
     */
    static long clock = 1000;

    /** A post by userId, each one later than the last. */
    public static void post(String id, String userId, String type, String caption, long likes) {
        // Author map with id and name both set to userId, stored as the post's currentUser.
        Map<String, Object> author = new HashMap<>();
        author.put("id", userId);
        author.put("name", userId);
        // Each call writes one Main_Feed document keyed by id. Reusing an id writes to the same
        // document.
        put("Main_Feed/" + id, "feed_id", id, "user_id", userId, "type", type, "caption", caption,
                "time_posted", new Timestamp(clock++, 0), "currentUser", author, "no_of_feed_likes", likes);
    }

    /**
     * Writes an all-black RGB PNG of the given size into the app's cache directory and returns
     * that file.
     */
    public static File png(int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Waits for Picasso to put a picture of the given height into the view. */
    public static boolean shows(ImageView view, int height) throws InterruptedException {
        // Requires a BitmapDrawable of the exact height, so a placeholder or an earlier picture
        // does not count as done.
        BooleanSupplier done = () -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == height;
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // Advances the main looper clock by 50 ms and also sleeps 50 ms of real time, so
            // Picasso's background decoding can finish and post back.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Rechecks after the loop and returns false on timeout instead of throwing.
        return done.getAsBoolean();
    }
}
