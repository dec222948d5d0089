package xyz.talrolor.zingo.zingoapp;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.Utils.OnlineOfflineUtil;

/**
 * Base of the app's screens: the signed-in user is online while one of them is in front. Moving
 * from one screen to the next pauses the first before the second resumes, so the user ends online.
 */
public class OnlineOfflineActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        OnlineOfflineUtil.goOnline();
        writeOnlineStatus(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OnlineOfflineUtil.goOffline();
        writeOnlineStatus(false);
    }

    private void writeOnlineStatus(boolean online) {
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid != null) {
            Map<String, Object> onlineMap = new HashMap<>();
            onlineMap.put("online", online);
            FirebaseFirestore.getInstance().collection("Users").document(uid).set(onlineMap, SetOptions.merge());
        }
    }
}
