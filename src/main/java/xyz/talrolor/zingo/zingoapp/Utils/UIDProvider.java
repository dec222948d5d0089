/*
 * Keeps the last uid for the process and returns true on a change. The field starts at 0, so a
 * first call with 0 returns false.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

public class UIDProvider {

    private static int uid;

    public synchronized static boolean isDifferentThanStoredUid(int input) {
        if(UIDProvider.uid!=input) {
            UIDProvider.uid = input;
            return true;
        } else {
            return false;
        }
    }

}
