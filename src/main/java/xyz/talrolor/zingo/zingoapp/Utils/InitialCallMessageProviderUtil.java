package xyz.talrolor.zingo.zingoapp.Utils;

public class InitialCallMessageProviderUtil {

    private static String channelName = "";

    public synchronized static boolean isDifferentThanStoredChannelName(String input) {
        if (InitialCallMessageProviderUtil.channelName != input) {
            InitialCallMessageProviderUtil.channelName = input;
            return true;
        } else {
            return false;
        }
    }
}
