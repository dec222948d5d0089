package xyz.talrolor.zingo.zingoapp.FeedFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivityTest.post;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.R;

@RunWith(RobolectricTestRunner.class)
public class FeedPostActivityTest {

    String me;

    @Before
    public void setUp() {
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
        put("Main_Feed/p1/feedComments/bob_1", "user", bob, "timestamp", Timestamp.now(), "comment", "First!");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedPostActivity.class).putExtra("feed_id", "p1");
        FeedPostActivity activity = Robolectric.buildActivity(FeedPostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView comments = activity.findViewById(R.id.comment_recycler_view);
        assertEquals("Sunny day", text(activity, R.id.caption_tv));
        assertEquals("2", text(activity, R.id.like_no_tv));
        assertEquals("First!", row(comments, 0, R.id.comment_tv));
        assertEquals("Bob", row(comments, 0, R.id.username_tv));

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
        assertEquals("1", text(activity, R.id.comment_no_tv));
        assertEquals("", text(activity, R.id.comment_et));

        activity.findViewById(R.id.like_iv).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(doc("Main_Feed/p1/feedLikes/" + me).exists());
        assertEquals("3", text(activity, R.id.like_no_tv));
        assertEquals(R.drawable.like_red, shadowOf(((ImageView) activity.findViewById(R.id.like_iv)).getDrawable()).getCreatedFromResId());
    }

    static String row(RecyclerView list, int position, int id) {
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }
}
