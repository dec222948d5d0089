/*
 * Checks the single-post screen opened with a "feed_id" extra: it shows the post's caption, like
 * count and comments, ignores an empty comment, takes a typed one and a like, and once destroyed
 * stops following the post. Further tests cover a video post whose loading dialog is not reopened
 * by a like change, a comment sent before the post has loaded, and comment and feed rows rebound
 * to other items. The field me holds the signed-in user's id from setUp; it names the author
 * document and the path where a like is expected.
 */
package xyz.talrolor.zingo.zingoapp.FeedFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivityTest.post;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.ImageView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.FeedFeature.CommentInFeedPostFeature.FeedComment;
import xyz.talrolor.zingo.zingoapp.FeedFeature.CommentInFeedPostFeature.FeedCommentAdapter;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.R;

@RunWith(RobolectricTestRunner.class)
public class FeedPostActivityTest {

    String me;

    @Before
    public void setUp() {
        // Registers Picasso's content provider so Picasso can get its context when the screens
        // load images under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        me = FirebaseAuth.getInstance().getUid();
    }

    @Test
    public void postShowsItsCommentsAndTakesANewCommentAndALike() {
        put("Users/" + me, "id", me, "name", "Ann");
        post("p1", "bob", "text", "Sunny day", 2);
        Map<String, Object> bob = new HashMap<>();
        bob.put("id", "bob");
        bob.put("name", "Bob");
        // The embedded user map gives the row its author name "Bob"; the comment text is "First!".
        put("Main_Feed/p1/feedComments/bob_1", "user", bob, "timestamp", Timestamp.now(), "comment", "First!");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedPostActivity.class).putExtra("feed_id", "p1");
        FeedPostActivity activity = Robolectric.buildActivity(FeedPostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView comments = activity.findViewById(R.id.comment_recycler_view);
        assertEquals("Sunny day", text(activity, R.id.caption_tv));
        // Shows the like count of 2 passed to post().
        assertEquals("2", text(activity, R.id.like_no_tv));
        assertEquals("First!", row(comments, 0, R.id.comment_tv));
        assertEquals("Bob", row(comments, 0, R.id.username_tv));

        // The comment box is still empty here, so this send must add nothing: the list stays at
        // one row and the counter keeps showing 0.
        activity.findViewById(R.id.send_comment_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, comments.getAdapter().getItemCount());
        assertEquals("0", text(activity, R.id.comment_no_tv));

        ((EditText) activity.findViewById(R.id.comment_et)).setText("Nice");
        activity.findViewById(R.id.send_comment_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, comments.getAdapter().getItemCount());
        assertEquals("Nice", row(comments, 1, R.id.comment_tv));
        assertEquals("Ann", row(comments, 1, R.id.username_tv));
        // After a real send the counter moves from 0 to 1, the new row is authored by Ann from the
        // Users document, and the box is cleared.
        assertEquals("1", text(activity, R.id.comment_no_tv));
        assertEquals("", text(activity, R.id.comment_et));

        // A like writes a document under the post's feedLikes keyed by the user's id, raises the
        // shown count from 2 to 3 and swaps the icon to the red drawable.
        activity.findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(doc("Main_Feed/p1/feedLikes/" + me).exists());
        assertEquals("3", text(activity, R.id.like_no_tv));
        assertEquals(R.drawable.like_red, shadowOf(((ImageView) activity.findViewById(R.id.like_iv)).getDrawable()).getCreatedFromResId());
    }

    /** A closed post screen follows the post and its comments no more. */
    @Test
    public void aClosedPostScreenNoLongerFollowsThePostOrItsComments() {
        post("p1", "bob", "text", "Sunny day", 2);
        ActivityController<FeedPostActivity> screen = Robolectric.buildActivity(FeedPostActivity.class, intent("p1")).setup();
        ShadowLooper.idleMainLooper();
        // The screen is fully destroyed before the post and its comments change, so the like count
        // must stay at 2 and the comment list empty.
        screen.pause().stop().destroy();
        put("Main_Feed/p1", "no_of_feed_likes", 5L);
        put("Main_Feed/p1/feedComments/bob_1", "timestamp", Timestamp.now(), "comment", "Late");
        ShadowLooper.idleMainLooper();
        assertEquals("2", text(screen.get(), R.id.like_no_tv));
        assertEquals(0, ((RecyclerView) screen.get().findViewById(R.id.comment_recycler_view)).getAdapter().getItemCount());
    }

    /** A like on a video post leaves the video and its loading dialog alone; a return to the screen starts it again. */
    @Test
    public void aLikeOnAVideoPostOpensNoFurtherLoadingDialog() {
        post("v1", "bob", "video", "Clip", 0);
        put("Main_Feed/v1", "video_url", "file:///clip.mp4");
        ActivityController<FeedPostActivity> screen = Robolectric.buildActivity(FeedPostActivity.class, intent("v1")).setup();
        ShadowLooper.idleMainLooper();
        // Stopping and restarting runs the start-up path again; by then two dialogs have been
        // shown, one per start, and the like change below must add no third.
        screen.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        int dialogs = ShadowDialog.getShownDialogs().size();
        put("Main_Feed/v1", "no_of_feed_likes", 1L);
        ShadowLooper.idleMainLooper();
        assertEquals("1", text(screen.get(), R.id.like_no_tv));
        assertEquals(2, dialogs);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** A comment sent before the post has come is not taken (the post may not exist); the text stays to send again. */
    @Test
    public void aCommentSentBeforeThePostHasComeStaysInTheBox() {
        // Post p9 is never seeded, so the screen never receives a post.
        FeedPostActivity activity = Robolectric.buildActivity(FeedPostActivity.class, intent("p9")).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.comment_et)).setText("Hi");
        activity.findViewById(R.id.send_comment_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The send must not create the post document as a side effect.
        assertFalse(doc("Main_Feed/p9").exists());
        assertEquals("Hi", text(activity, R.id.comment_et));
    }

    /** Rows bound again (as scrolling recycles them) keep nothing of the comment or post shown before. */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void reboundRowsKeepNothingOfTheCommentOrPostBefore() {
        // The second comment has a null user and null text, so binding it into the holder that
        // showed the first must blank both fields rather than keep "Bob" and "First!".
        User bob = new User();
        bob.setId("bob");
        bob.setName("Bob");
        RecyclerView.Adapter comments = new FeedCommentAdapter(Arrays.asList(new FeedComment(bob, Timestamp.now(), "First!"),
                new FeedComment(null, Timestamp.now(), null)));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder comment = comments.createViewHolder(parent, 0);
        comments.bindViewHolder(comment, 0);
        comments.bindViewHolder(comment, 1);
        assertEquals("", text(comment.itemView, R.id.comment_tv));
        assertEquals("", text(comment.itemView, R.id.username_tv));
        // With no user bound, a tap on the name must start no profile screen.
        comment.itemView.findViewById(R.id.username_tv).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Post "a" has the text type and "b" has none; the holder is created with the view type of
        // "a", then rebound to "b".
        FeedPost liked = new FeedPost();
        liked.setFeed_id("a");
        liked.setType(FeedPost.TEXT_TYPE);
        FeedPost untyped = new FeedPost();
        untyped.setFeed_id("b");
        untyped.setCaption("No type");
        FeedAdapter feed = new FeedAdapter(Arrays.asList(liked, untyped));
        FeedAdapter.FeedViewHolder post = feed.createViewHolder(parent, feed.getItemViewType(0));
        feed.bindViewHolder(post, 0);
        // Lets any work started by binding "a" run before the holder is rebound, so a late result
        // for "a" would show up in the assertions.
        ShadowLooper.idleMainLooper();
        feed.bindViewHolder(post, 1);
        post.itemView.findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        // After the rebind, a like tap must not write a like for "a", and the caption must be that
        // of "b".
        assertFalse(doc("Main_Feed/a/feedLikes/" + me).exists());
        assertEquals("No type", text(post.itemView, R.id.caption_tv));
    }

    private static Intent intent(String feedId) {
        return new Intent(RuntimeEnvironment.getApplication(), FeedPostActivity.class).putExtra("feed_id", feedId);
    }

    /**
     * Reads a view's text in the row at the given adapter position; only works for rows already
     * laid out, since findViewHolderForAdapterPosition returns null for the rest.
     */
    static String row(RecyclerView list, int position, int id) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }
}
