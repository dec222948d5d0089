/*
 * Decides when to open InitialPrivateVideoCall and with which time slot, keeping a counter and a
 * last-shown date in the "video_data" preferences. justInitialVideoCallWhenTutsEnd sets the
 * counter to 1 and opens slot 0. On each later day, callInitialVideoCallWithDateCheck advances the
 * counter and opens the next slot through justInitialVideoCall, which launches only for users
 * whose Firestore record has no times_purchased field.
 */
package xyz.talrolor.zingo.zingoapp.InitialPrivateVideoCall;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;
import xyz.talrolor.zingo.zingoapp.Utils.TimeUtil;

public class InitialVideoCallService {

    /**
     * Counter cap; with the check below, only stored values 1 to 3 open a call, so slots 1, 2 and
     * 3 follow the initial slot 0.
     */
    private static int MAXIMUM_VIDEO_CALLS = 4;
    FirebaseFirestore db;
    Context context;

    public InitialVideoCallService(Context context) {
        this.context = context;
    }

    public void callInitialVideoCallWithDateCheck() {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("video_data",context);
        if(sharedPrefUtil.getLongFromCustomPreference("video_number") != 0
                && sharedPrefUtil.getLongFromCustomPreference("video_number") < MAXIMUM_VIDEO_CALLS){
            String date = sharedPrefUtil.getStringFromCustomPreference("video_date");
            // Comparing against today's formatted date limits this to one call per day. Example:
            // counter 1 with an earlier day's date stores 2 and today's date, then opens slot 1; a
            // second run the same day finds equal dates and stops.
            if(!date.equals(TimeUtil.getCurrentTimestampInFormat())){
                int number = sharedPrefUtil.getLongFromCustomPreference("video_number").intValue();
                // The counter advances before the purchase check in justInitialVideoCall, so the
                // slot is used up even if no call opens.
                sharedPrefUtil.addLongToCustomPreference("video_number",number + 1L);
                sharedPrefUtil.addStringToCustomPreference("video_date", TimeUtil.getCurrentTimestampInFormat());
                justInitialVideoCall(number);
            }
        }
    }

    public void justInitialVideoCall(int time) {
        // only users who have never purchased get the initial video call
        String uid = FirebaseAuth.getInstance().getUid();
        db = FirebaseFirestore.getInstance();
        db.collection("Users")
                .document(uid)
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failed read or a null result opens nothing.
                        if (task.isSuccessful() && task.getResult() != null && task.getResult().get("times_purchased") == null) {
                            Intent intent = new Intent(context.getApplicationContext(), InitialPrivateVideoCall.class);
                            intent.putExtra("time", time);
                            // Required because the activity is started from a non-Activity context
                            // here, the application context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });

    }

    public void justInitialVideoCallWhenTutsEnd() {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("video_data",context);

        Intent intent = new Intent(context.getApplicationContext(), InitialPrivateVideoCall.class);
        intent.putExtra("time", 0);
        // Sets the counter to 1 without any purchase check, so the daily check can continue from
        // slot 1.
        sharedPrefUtil.addLongToCustomPreference("video_number", 1L);
        sharedPrefUtil.addStringToCustomPreference("video_date", TimeUtil.getCurrentTimestampInFormat());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
