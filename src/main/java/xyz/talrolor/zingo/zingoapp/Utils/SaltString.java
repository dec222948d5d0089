/*
 * Random strings built by picking each character uniformly from a fixed alphabet with
 * java.util.Random. getSaltString returns 18 characters from A-Z and the digits. getShareId
 * returns 6 digits, which may begin with 0.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

import java.util.Random;

public class SaltString {

    public static String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 18) { // length of the random string.
            // nextFloat lies in [0, 1), so multiplying by 36 and truncating gives an index from 0
            // to 35. For example, 0.5 gives index 18, which is 'S'.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }
    public static String getShareId() {
        String SALTCHARS = "1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 6) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }
}
