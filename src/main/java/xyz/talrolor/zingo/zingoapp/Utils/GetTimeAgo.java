package xyz.talrolor.zingo.zingoapp.Utils;

import android.util.Log;

import com.google.firebase.Timestamp;

public class GetTimeAgo {


    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time) {

        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = Timestamp.now().getSeconds()*SECOND_MILLIS;

        Log.d("JJJJTT", "getTimeAgo: "+now);


        // "no" once the time lies more than 15 minutes in the past
        if (time <= now && time > 0 && now-time>15*MINUTE_MILLIS) {

            return "no";
        }
        else
            return "ok";
    }

}
