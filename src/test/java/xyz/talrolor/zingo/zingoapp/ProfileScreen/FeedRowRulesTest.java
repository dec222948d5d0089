/*
 * Checks the post rows on ProfileActivity, the signed-in user's own profile, and on
 * ProfileOthersActivity, opened for bob. The posts are written to Main_Feed with
 * ProfileActivityTest.post. Rows are read through their view holders in profile_recycler_view, and
 * the tall screen qualifier gives room for several of them to be laid out at once. Posts added
 * after a screen is open reach its list through the main looper. Most tests write and then idle,
 * but one steps the looper one task at a time to catch a row after rebinding and before its like
 * lookup.
 */
package xyz.talrolor.zingo.zingoapp.ProfileScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivityTest.post;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.ref;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.TestSupport;

/** The rules the post rows rest on: the post type picks the row layout; a reused row shows only its own post; the like toggle goes both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FeedRowRulesTest {

    /**
     * Signed-in user's id; the own-profile screen lists this user's posts.
     */
    String me;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        me = FirebaseAuth.getInstance().getUid();
    }

    @Test
    public void postTypeChoosesTheRowLayout() {
        for (String user : new String[] {me, "bob"}) {
            post(user + "_none", user, null, "No type", 0);
            post(user + "_image", user, "image", "A picture", 0);
            post(user + "_video", user, "video", "A clip", 0);
            // Gives each video post a playable address for the rows that play it in place.
            put("Main_Feed/" + user + "_video", "video_url", "file:///clip.mp4");
            post(user + "_text", user, "text", "Words", 0);
        }
        // Only bob's video is rewarded, for the banner checks on his profile.
        put("Main_Feed/bob_video", "rewarded", true);
        // own profile, newest first: text, video, image; a video plays in its row
        Activity own = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(row(own, 0).findViewById(R.id.image_iv));
        assertNotNull(row(own, 1).findViewById(R.id.video_vv));
        assertNull(row(own, 2).findViewById(R.id.video_vv));
        // Row 2, the image post, has an image view and no video view.
        assertNotNull(row(own, 2).findViewById(R.id.image_iv));
        // a post with no type gets the text row
        assertNull(row(own, 3).findViewById(R.id.image_iv));

        // another's profile: a video gets the picture card with the play icon on it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileOthersActivity.class).putExtra("other_user_id", "bob");
        Activity other = Robolectric.buildActivity(ProfileOthersActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(row(other, 0).findViewById(R.id.image_iv));
        assertNull(row(other, 1).findViewById(R.id.video_vv));
        // Row 1, the video, has no video view and shows a visible play icon; the image post in row
        // 2 keeps the icon invisible.
        assertEquals(View.VISIBLE, row(other, 1).findViewById(R.id.play_iv).getVisibility());
        assertEquals(View.INVISIBLE, row(other, 2).findViewById(R.id.play_iv).getVisibility());
        assertNull(row(other, 3).findViewById(R.id.image_iv));
        // a rewarded video shows its banner over the picture
        assertEquals(View.VISIBLE, row(other, 1).findViewById(R.id.rewardedLayout).getVisibility());
        // The frame around the rewarded video's picture also gets a foreground.
        assertNotNull(((FrameLayout) row(other, 1).findViewById(R.id.frameLayout)).getForeground());
        assertEquals(View.INVISIBLE, row(other, 2).findViewById(R.id.rewardedLayout).getVisibility());
    }

    @Test
    public void aRowThatHeldAPostWithoutCaptionShowsTheNextPostsCaption() {
        // The first posts have no caption.
        post(me + "_1", me, "image", null, 0);
        post("bob_1", "bob", "image", null, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileOthersActivity.class).putExtra("other_user_id", "bob");
        Activity[] screens = {Robolectric.buildActivity(ProfileActivity.class).setup().get(),
                Robolectric.buildActivity(ProfileOthersActivity.class, intent).setup().get()};
        ShadowLooper.idleMainLooper();
        // The second posts arrive while both screens are open and take row 0, the row that had
        // shown an uncaptioned post.
        post(me + "_2", me, "image", "Later", 0);
        // bob's second post is a video, which his profile shows on the picture card.
        post("bob_2", "bob", "video", "Later", 0);
        for (Activity screen : screens) {
            TextView caption = row(screen, 0).findViewById(R.id.caption_tv);
            assertEquals("Later", caption.getText().toString());
            // The caption must be both filled and visible; a visibility left over from the
            // uncaptioned post would fail here.
            assertEquals(View.VISIBLE, caption.getVisibility());
        }
    }

    @Test
    public void likeToggleUnlikesALikedPostAndLikesItAgain() {
        put("Users/" + me, "id", me, "name", "Ann");
        // p1 starts with 5 likes, and the like document for the signed-in user makes it liked.
        post("p1", me, "text", "Mine", 5);
        put("Main_Feed/p1/feedLikes/" + me, "timestamp", Timestamp.now());
        Activity own = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.like_red, likeIcon(own));

        // Unliking removes the like document and takes the count from 5 to 4.
        row(own, 0).findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(doc("Main_Feed/p1/feedLikes/" + me).exists());
        assertEquals(4L, (long) doc("Main_Feed/p1").getLong("no_of_feed_likes"));
        assertEquals(R.drawable.like_outline, likeIcon(own));

        // Liking again restores the document and the count of 5.
        row(own, 0).findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(doc("Main_Feed/p1/feedLikes/" + me).exists());
        assertEquals(5L, (long) doc("Main_Feed/p1").getLong("no_of_feed_likes"));
        assertEquals(R.drawable.like_red, likeIcon(own));
    }

    @Test
    public void aTapOnARowReboundToANewPostBeforeItsLikeIsReadLeavesThePreviousPost() {
        put("Users/" + me, "id", me, "name", "Ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileOthersActivity.class).putExtra("other_user_id", "bob");
        for (String user : new String[] {me, "bob"}) {
            post(user + "_1", user, "text", "Liked", 5);
            // Each first post is liked by the signed-in user and has a count of 5.
            put("Main_Feed/" + user + "_1/feedLikes/" + me, "timestamp", Timestamp.now());
            Activity screen = user.equals(me) ? Robolectric.buildActivity(ProfileActivity.class).setup().get()
                    : Robolectric.buildActivity(ProfileOthersActivity.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            RecyclerView list = screen.findViewById(R.id.profile_recycler_view);
            Map<String, Object> later = new HashMap<>();
            later.put("feed_id", user + "_2");
            later.put("user_id", user);
            later.put("type", "text");
            later.put("time_posted", new Timestamp(9999, 0));
            ref("Main_Feed/" + user + "_2").set(later);
            // Runs queued tasks one at a time and stops once the second post is in the list,
            // before the rebound row's like lookup has finished.
            while (list.getAdapter().getItemCount() < 2) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // the row of the first post now shows the new one, whose like is still being read
            TestSupport.row(list, 0).findViewById(R.id.like_iv).performClick();
            ShadowLooper.idleMainLooper();
            // The earlier post still holds its like and its count of 5, so the tap did not unlike
            // it.
            assertTrue(doc("Main_Feed/" + user + "_1/feedLikes/" + me).exists());
            assertEquals(5L, (long) doc("Main_Feed/" + user + "_1").getLong("no_of_feed_likes"));
        }
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.profile_recycler_view);
        // findViewHolderForAdapterPosition gives null for a position with no laid-out row, so
        // asking for a row that is not laid out fails here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int likeIcon(Activity activity) {
        // The icon is identified by the drawable resource it was created from, read through
        // Robolectric's shadow.
        return shadowOf(((ImageView) row(activity, 0).findViewById(R.id.like_iv)).getDrawable()).getCreatedFromResId();
    }
}
