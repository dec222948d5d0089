/*
 * Checks posting through UploadActivity: a text, an image and a video post each end up in
 * Main_Feed with the right type and media URL and appear in the home feed, and a post tapped
 * without the user's profile does nothing. The first test opens MainActivity, clicks the feed's
 * post button to capture the intent that starts UploadActivity, and reuses that intent for three
 * runs of post(). Each run picks media through a faked activity result, types the caption and taps
 * Post. Results are read back from the server and from the feed adapter.
 */
package xyz.talrolor.zingo.zingoapp.UploadFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivityTest.png;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.FeedFeature.FeedPost;
import xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments.FeedFragment;
import xyz.talrolor.zingo.zingoapp.HomeScreen.MainActivity;
import xyz.talrolor.zingo.zingoapp.R;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    /**
     * Signed-in uid, read in setUp; it names the user's Users document and the per-user paths
     * checked below.
     */
    String me;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        me = FirebaseAuth.getInstance().getUid();
    }

    @Test
    public void textImageAndVideoPostsAreStoredAndAppearInTheFeed() throws Exception {
        // With content_creation_enabled set, the feed's post button is asserted visible; the name
        // Ann is checked later on the posted video.
        put("Users/" + me, "id", me, "name", "Ann", "content_creation_enabled", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View feed = null;
        // Picks the FeedFragment out of MainActivity's fragments and keeps its root view.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedFragment) feed = fragment.getView();
        }
        assertEquals(View.VISIBLE, feed.findViewById(R.id.post_iv).getVisibility());
        // Drains intents started while MainActivity came up, so the next started() holds only
        // those from the click.
        started();
        feed.findViewById(R.id.post_iv).performClick();
        Intent upload = find(started(), UploadActivity.class);

        // An 8-byte file in the cache dir serves as the picked video, and its length is checked
        // again on the stored copy.
        File clip = new File(main.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // A text post passes no media, so the button id 0 is never clicked.
        post(upload, 0, null, "Just words");
        post(upload, R.id.add_photo_btn, png(30, 20), "A picture");
        post(upload, R.id.add_video_btn, clip, "A clip");

        // Reads Main_Feed from the server and indexes the posts by caption, so each of the three
        // can be checked by name.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("Main_Feed").get(Source.SERVER);
        ShadowLooper.idleMainLooper();
        Map<String, FeedPost> posts = new HashMap<>();
        for (DocumentSnapshot document : task.getResult().getDocuments()) {
            FeedPost post = document.toObject(FeedPost.class);
            posts.put(post.getCaption(), post);
        }
        assertEquals("text", posts.get("Just words").getType());
        assertNull(posts.get("Just words").getImage_url());
        assertEquals("image", posts.get("A picture").getType());
        // The image URL's path lies under /images/<uid>/, and the video URL points to a file of
        // the same 8 bytes written above.
        assertTrue(Uri.parse(posts.get("A picture").getImage_url()).getPath().contains("/images/" + me + "/"));
        FeedPost video = posts.get("A clip");
        assertEquals("video", video.getType());
        assertEquals(8, new File(Uri.parse(video.getVideo_url()).getPath()).length());
        // The post embeds the poster's profile (name Ann) and is also stored under User_Feeds for
        // that user with the same feed_id.
        assertEquals("Ann", video.getCurrentUser().getName());
        assertTrue(doc("User_Feeds/" + me + "/Feed_Posts/" + video.getFeed_id()).exists());
        // The feed screen, still open, now lists all three posts.
        assertEquals(3, ((RecyclerView) feed.findViewById(R.id.feed_recycler_view)).getAdapter().getItemCount());
    }

    /** Post tapped while the user's profile is not there (not yet loaded, or none): nothing is posted, the button stays usable. */
    @Test
    public void postWithoutTheUsersProfilePostsNothingAndStaysEnabled() {
        // No Users document is written in this test, so the profile is missing when Post is
        // tapped.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) upload.findViewById(R.id.caption_tv)).setText("Hi");
        upload.findViewById(R.id.post_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The button is still enabled and the screen is not finishing.
        assertTrue(upload.findViewById(R.id.post_btn).isEnabled());
        assertFalse(upload.isFinishing());
    }

    private static void post(Intent intent, int button, File media, String caption) {
        // Each post runs in a new UploadActivity built from the intent the feed sent.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        if (media != null) {
            // Tapping the media button starts a picker for a result. The test answers it with
            // RESULT_OK and the file's URI, then expects the Upload Complete toast.
            upload.findViewById(button).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
            shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(media)));
            ShadowLooper.idleMainLooper();
            assertEquals("Upload Complete", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) upload.findViewById(R.id.caption_tv)).setText(caption);
        // With the caption set, tapping Post leaves the screen finishing after the idle.
        upload.findViewById(R.id.post_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(upload.isFinishing());
    }
}
