/*
 * Process-wide change detector. It stores the last string and returns true only when the input
 * differs; synchronized keeps comparing and storing atomic.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

import java.util.Objects;

public class InitProviderUtil {

    private static String initString = "";

    public synchronized static boolean isDifferentThanStoredInitString(String input) {
        if (!Objects.equals(InitProviderUtil.initString, input)) {
            InitProviderUtil.initString = input;
            return true;
        } else {
            return false;
        }
    }
}
