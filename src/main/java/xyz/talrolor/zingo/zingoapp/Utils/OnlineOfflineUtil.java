/*
 * Keeps a presence entry for the signed-in user in the Firebase Realtime Database. goOnline copies
 * the user's record from Users/{uid} into Online/{uid} and stamps it with the server time. If no
 * record exists, it writes a default entry instead. goOffline deletes Online/{uid}. All state is
 * held in static fields, so callers use the methods without an instance.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class OnlineOfflineUtil {

    /**
     * Online/{uid} entries are created by goOnline and removed by goOffline; Users/{uid} is only
     * read.
     */
    static FirebaseDatabase mRealtimeDb = FirebaseDatabase.getInstance();
    static FirebaseAuth mAuth = FirebaseAuth.getInstance();
    static DatabaseReference mRef = mRealtimeDb.getReference().child("Users");
    static DatabaseReference mRefOnline = mRealtimeDb.getReference().child("Online");
    /**
     * Default balance for a new Online entry; goOnline sets it to 15 before writing it.
     */
    static int gems = 0;


    /**
     * Returns without reading when no user is signed in. The single-value listener fires once and
     * then stops listening.
     */
    public static void goOnline() {

        Log.d("OnlineUtil","1");
        if (mAuth.getCurrentUser() != null) {
            Log.d("OnlineUtil","2");
            mRef.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        Log.d("OnlineUtil","3");
                        // setValue replaces the whole Online entry with the copied record.
                        // updateChildren then adds only time, which the server fills in as
                        // milliseconds from its own clock, and leaves the copy intact.
                        mRefOnline.child(mAuth.getCurrentUser().getUid()).setValue(snapshot.getValue());
                        HashMap<String, Object> obj = new HashMap<>();
                        obj.put("time", ServerValue.TIMESTAMP);
                        mRefOnline.child(mAuth.getCurrentUser().getUid()).updateChildren(obj);

                    } else {
                        // No Users record exists, so a fresh entry holds 15 gems, the uid and the
                        // server time.
                        Log.d("OnlineUtil","4");
                        gems = 15;
                        Map<String, Object> obj = new HashMap<>();
                        obj.put("gems", gems);
                        obj.put("id", mAuth.getCurrentUser().getUid());
                        obj.put("time", ServerValue.TIMESTAMP);
                        mRefOnline.child(mAuth.getCurrentUser().getUid()).setValue(obj);
                    }

                }

                // A refused read, such as one denied by security rules, is only logged; no Online
                // entry is written.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.d("OnlineUtil","5");
                    Log.d("TAG", "onCancelled: " + error.getDetails());
                }
            });

        }
    }
    /**
     * Deletes Online/{uid} for the signed-in user and does nothing when signed out.
     */
    public static void goOffline(){
        if(mAuth.getCurrentUser()!=null){
            mRefOnline.child(mAuth.getCurrentUser().getUid()).removeValue();
        }
    }

    public void OnlineOfflineUtil() {}

}
