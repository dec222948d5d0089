/*
 * Checks that the search screen first lists the signed-in user's friends and, after a search by
 * share_id, lists only the matching user, whose row opens ProfileOthersActivity with that user's
 * id. Data is written straight to Firestore before the screen is built, and firstName lays the
 * list out and reads its one row's name.
 */
package xyz.talrolor.zingo.zingoapp.SearchUsersFeature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;

@RunWith(RobolectricTestRunner.class)
public class SearchUsersActivityTest {

    @Test
    public void listsFriendsAndFindsAUserByShareId() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Bob exists only as a friend, under the signed-in uid; Carl exists only in Users,
        // reachable by his share_id C4RL.
        db.collection("Friends").document(FirebaseAuth.getInstance().getUid()).collection("User_Friends").document("bob").set(user("bob", "Bob", "B0B"));
        db.collection("Users").document("carl").set(user("carl", "Carl", "C4RL"));
        // Runs the looper so both writes land before the screen reads them.
        ShadowLooper.idleMainLooper();

        SearchUsersActivity activity = Robolectric.buildActivity(SearchUsersActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.search_users_recycler_view);
        assertEquals("Bob", firstName(list));

        ((EditText) activity.findViewById(R.id.search_et)).setText("C4RL");
        // Searching for C4RL replaces the friend list with Carl alone.
        activity.findViewById(R.id.search_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Carl", firstName(list));

        // Tapping the row starts the found user's profile, passing the id as other_user_id.
        list.getChildAt(0).findViewById(R.id.friend_rl).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileOthersActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("carl", profile.getStringExtra("other_user_id"));
    }

    private static Map<String, Object> user(String id, String name, String shareId) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("name", name);
        user.put("share_id", shareId);
        return user;
    }

    private static String firstName(RecyclerView list) {
        // Requires exactly one item. measure(0, 0) passes UNSPECIFIED specs, and layout gives a
        // 480x800 box; RecyclerView creates no child views until it is laid out, so getChildAt(0)
        // would be null without these steps.
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(0).findViewById(R.id.name_tv)).getText().toString();
    }
}
