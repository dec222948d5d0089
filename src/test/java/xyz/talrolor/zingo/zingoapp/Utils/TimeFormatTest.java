/*
 * Robolectric tests that pin GetTimeAgo's fifteen-minute cut-off, in both time units, and
 * TimeUtil's three formats at 00:05 and 12:05.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

import static org.junit.Assert.assertEquals;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/** The online list's 15-minute rule and the chat and stats time formats. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatTest {

    @Test
    public void timeAgoIsNoOnlyPastFifteenMinutesInSecondsOrMillis() {
        // now is cut to whole seconds; the 2000 ms margin keeps the "ok" case inside the window
        // while the test runs.
        long now = Timestamp.now().getSeconds() * 1000;
        long fifteen = 15 * 60 * 1000;
        assertEquals("ok", GetTimeAgo.getTimeAgo(now - fifteen + 2000));
        assertEquals("no", GetTimeAgo.getTimeAgo(now - fifteen - 1000));
        // The same instant divided by 1000 still gives "no", so a seconds value is scaled; a
        // future time and 0 give "ok".
        assertEquals("no", GetTimeAgo.getTimeAgo((now - fifteen - 1000) / 1000));
        assertEquals("ok", GetTimeAgo.getTimeAgo(now + fifteen));
        assertEquals("ok", GetTimeAgo.getTimeAgo(0));
    }

    @Test
    public void formatsAroundMidnightAndNoon() {
        Date midnight = at(2021, Calendar.DECEMBER, 31, 0, 5);
        Date noon = at(2022, Calendar.JANUARY, 1, 12, 5);
        // The 12-hour forms give 12 AM for 00:05 and 12 PM for 12:05, while
        // getFirebaseTimestampInDate keeps the 24-hour 00:05.
        assertEquals("12:05 AM", TimeUtil.getTimeInAMPM(midnight));
        assertEquals("12:05 PM", TimeUtil.getTimeInAMPM(noon));
        assertEquals("31.12.21", TimeUtil.getDateFromTimestamp(midnight));
        assertEquals("01.01.22", TimeUtil.getDateFromTimestamp(noon));
        assertEquals("31-12 00:05", TimeUtil.getFirebaseTimestampInDate(new Timestamp(midnight)));
        assertEquals("01-01 12:05", TimeUtil.getFirebaseTimestampInDate(new Timestamp(noon)));
    }

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current seconds and milliseconds so each formatted minute is exact.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }
}
