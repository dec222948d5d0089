package xyz.talrolor.zingo.zingoapp.DashboardFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.R;

import static xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.StaffGridsTest.assertFreeCallTo;
import static xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.StaffGridsTest.cell;
import static xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.StaffGridsTest.grantCallPermissions;
import static xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.StaffGridsTest.names;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class OnlineUsersActivityTest {

    @Test
    public void listsOnlineUsersByGemsOrRecencyWithTheSignedInUserAndCallsFree() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        grantCallPermissions();
        String me = FirebaseAuth.getInstance().getUid();
        put("Users/" + me, "id", me, "name", "Me", "gems", 340L, "share_id", "ME7");
        online("ann", "Ann", 40L, System.currentTimeMillis() - 60000);
        online("bob", "Bob", 90L, System.currentTimeMillis() - 120000);

        OnlineUsersActivity activity = Robolectric.buildActivity(OnlineUsersActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.online_users_rv);
        assertEquals(Arrays.asList("Me", "Bob", "Ann"), names(grid));
        View mine = cell(grid, 0);
        assertEquals("NEW Gems: 340 ID: ME7", text(mine, R.id.new_old_tv) + " " + text(mine, R.id.total_gems_tv) + " " + text(mine, R.id.user_id_tv));
        assertEquals("ID: A1", text(cell(grid, 2), R.id.user_id_tv));
        started();
        mine.findViewById(R.id.message_iv).performClick();
        assertTrue(started().isEmpty());

        activity.findViewById(R.id.switch_btn).performClick();
        assertEquals(Arrays.asList("Me", "Ann", "Bob"), names(grid));
        assertFreeCallTo(cell(grid, 1), "ann");
    }

    private static void online(String id, String name, long gems, long time) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("name", name);
        user.put("gems", gems);
        user.put("time", time);
        user.put("share_id", name.substring(0, 1) + "1");
        FirebaseDatabase.getInstance().getReference().child("Online").child(id).setValue(user);
    }
}
