/*
 * Turns dates into display strings with fixed patterns: 12-hour time with AM/PM, dd.MM.yy, a
 * ddMMyyyy stamp of the current moment, and dd-MM HH:mm for a Firebase Timestamp.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

import android.text.format.DateFormat;

import com.google.firebase.Timestamp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String getTimeInAMPM(Date date) {

        return (String) DateFormat.format("hh:mm aaa", date);
    }

    public static String getDateFromTimestamp(Date date) {

        return (String) DateFormat.format("dd.MM.yy", date);

    }

    public static String getCurrentTimestampInFormat() {
        // Uses the device's default locale and time zone.
        return new SimpleDateFormat("ddMMyyyy").format(new Date());
    }


    public static String getFirebaseTimestampInDate(Timestamp timestamp) {
        Date date = timestamp.toDate();
        return new SimpleDateFormat("dd-MM HH:mm").format(date);

    }
}
