/*
 * Keeps the last channel name passed in, starting empty, separate from the other providers; it
 * returns true and stores the argument only when that differs, null included.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

import java.util.Objects;

public class ChannelNameProviderPCAudit {
    private static String channelName = "";
    public synchronized static boolean isDifferentThanStoredChannelName(String channelName_){
        if(!Objects.equals(channelName, channelName_)){
            ChannelNameProviderPCAudit.channelName = channelName_;
            return true;
        }
        else{
            return false;
        }
    }
}
