package xyz.talrolor.zingo.zingoapp;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.Utils.OnlineOfflineUtil;

/**
 * Base of the app's screens: the signed-in user is online while one of them is in front. Moving
 * from one screen to the next pauses the first before the second resumes, so the user ends online.
 * Coming to the front first brings the Realtime Database copy Users/{uid}, which goOnline puts
 * under Online, up to date with what the online users grid shows from the Firestore document.
 */
public class OnlineOfflineActivity extends AppCompatActivity {

    private static final String[] ONLINE_FIELDS = {"id", "name", "country", "image", "thumb_image", "gems", "share_id", "online"};
    private boolean inFront;

    @Override
    protected void onResume() {
        super.onResume();
        inFront = true;
        writeOnlineStatus(true);
        final String uid = FirebaseAuth.getInstance().getUid();
        if (uid != null) {
            FirebaseFirestore.getInstance().collection("Users").document(uid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if (!inFront) {
                        return;
                    }
                    // A field missing from the document is removed from the copy (null removes).
                    Map<String, Object> copy = new HashMap<>();
                    for (String field : ONLINE_FIELDS) {
                        copy.put(field, documentSnapshot.get(field));
                    }
                    FirebaseDatabase.getInstance().getReference().child("Users").child(uid).updateChildren(copy).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (inFront) {
                                OnlineOfflineUtil.goOnline();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inFront = false;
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
