package xyz.talrolor.zingo.zingoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.annotation.NonNull;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.HistoryFeature.HistoryActivity;

import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;

@RunWith(RobolectricTestRunner.class)
public class OnlineOfflineActivityTest {

    @Test
    public void aScreenInFrontPutsTheUserOnlineWithWhatTheGridShowsAndLeavingTakesTheUserOff() {
        String uid = FirebaseAuth.getInstance().getUid();
        put("Users/" + uid, "id", uid, "name", "Olga", "gems", 340L, "share_id", "OLGA7", "country", "Chile", "joined", Timestamp.now());
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).create().start().resume().pause();
        assertNull(realtime("Online/" + uid));

        screen.resume();
        Map<?, ?> online = (Map<?, ?>) realtime("Online/" + uid);
        assertEquals(Arrays.asList("Olga", 340L, "OLGA7", "Chile", true),
                Arrays.asList(online.get("name"), online.get("gems"), online.get("share_id"), online.get("country"), online.get("online")));
        assertEquals(Boolean.TRUE, doc("Users/" + uid).getBoolean("online"));

        screen.pause();
        assertNull(realtime("Online/" + uid));
        assertEquals(Boolean.FALSE, doc("Users/" + uid).getBoolean("online"));
    }

    /** The Realtime Database value at path, as it is once every pending write has arrived. */
    private static Object realtime(String path) {
        ShadowLooper.idleMainLooper();
        final List<Object> value = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                value.add(snapshot.getValue());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return value.get(0);
    }
}
