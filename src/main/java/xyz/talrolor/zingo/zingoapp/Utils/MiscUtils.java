/*
 * Converts seconds to minutes, rounding any part of a minute up: 60 gives 1, and 61 gives 2.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

public class MiscUtils {

    public static int roundOffSecondsToNearestMinute(int second) {
        if(second%60 == 0) {
            return second/60;
        }else {
            return (second/60) + 1;
        }
    }

}
