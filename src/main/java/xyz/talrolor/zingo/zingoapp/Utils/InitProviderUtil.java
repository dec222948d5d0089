package xyz.talrolor.zingo.zingoapp.Utils;

public class InitProviderUtil {

    private static String initString = "";

    public synchronized static boolean isDifferentThanStoredInitString(String input) {
        if (InitProviderUtil.initString != input) {
            InitProviderUtil.initString = input;
            return true;
        } else {
            return false;
        }
    }
}
