/*
 * Keeps the last channel name passed in, starting empty; it returns true and stores the argument
 * only when that differs, null included, with the check and store synchronized.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

import java.util.Objects;

public class CallTextMessageProviderUtil {
    private static String channelName = "";
    public synchronized static boolean isDifferentThanStoredChannelName(String channelName_){
        if(!Objects.equals(channelName, channelName_)){
            CallTextMessageProviderUtil.channelName = channelName_;
            return true;
        }
        else{
            return false;
        }
    }
}
