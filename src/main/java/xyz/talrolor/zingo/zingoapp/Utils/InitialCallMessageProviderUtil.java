/*
 * Remembers the last channel name for the whole process and returns true only on a change. Calls
 * with "a", "a", "b" return true, false, true.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

import java.util.Objects;

public class InitialCallMessageProviderUtil {

    private static String channelName = "";

    public synchronized static boolean isDifferentThanStoredChannelName(String input) {
        if (!Objects.equals(InitialCallMessageProviderUtil.channelName, input)) {
            InitialCallMessageProviderUtil.channelName = input;
            return true;
        } else {
            return false;
        }
    }
}
