/*
 * Decides whether a stored timestamp is still recent, given a current time in milliseconds. Both
 * methods use one formula and differ only in threshold; CallService feeds the in-call check a
 * server time read through TimestampGetter.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

import android.util.Log;

import com.google.firebase.Timestamp;

public class TimeValidityCheckerUtil {
    /**
     * Thresholds in seconds: 30 for checkIfTimeValid, 600 for checkIfTimeValidInCallDb.
     */
    public static int TIME_TO_COMPARE_IN_SECONDS = 30;
    public static int TIME_TO_COMPARE_IN_SECONDS_IN_CALL_DB = 600;

    public static boolean checkIfTimeValid(Long now, Timestamp timestamp){
        boolean check = false;
        // just converting milli seconds to seconds by dividing by 1000
        Long difference = (now/1000) - timestamp.getSeconds();
        Log.d("Billu Barber", ""+now/1000);
        Log.d("Billu Barber", ""+timestamp.getSeconds());
        Log.d("Billu Barber", ""+difference);
        if(difference <= TIME_TO_COMPARE_IN_SECONDS){
            check = true;
        }
        return  check;
    }

    public static boolean checkIfTimeValidInCallDb(Long now, Timestamp timestamp){
        boolean check = false;
        // just converting milli seconds to seconds by dividing by 1000
        Long difference = (now/1000) - timestamp.getSeconds();
        Log.d("Billu Barber", ""+now/1000);
        Log.d("Billu Barber", ""+timestamp.getSeconds());
        Log.d("Billu Barber", ""+difference);
        if(difference <= TIME_TO_COMPARE_IN_SECONDS_IN_CALL_DB){
            check = true;
        }
        return  check;
    }
}
