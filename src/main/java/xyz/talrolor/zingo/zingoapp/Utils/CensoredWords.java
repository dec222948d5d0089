/*
 * Replaces a chat message with asterisks when any space-separated token looks like a URL, is a
 * long token that parses as a number below ten billion, or is one of the listed words.
 * getCensoredMessage hands the text to a check that tests each token in turn and stops at the
 * first hit. The mask is as long as the message, capped at 100 characters. Messages that are not
 * flagged, and null, come back unchanged.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

import android.webkit.URLUtil;

import java.util.Arrays;
import java.util.regex.Pattern;

public class CensoredWords {
    /**
     * An optional scheme or www/ftp prefix, then at least two dot-separated parts of lowercase
     * letters, digits or hyphens, then an optional path or query; for example abc.xyz matches, and
     * so does 3.5.
     */
    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";

    /**
     * Compared against whole tokens after lowercasing, so a word with punctuation attached, such
     * as one followed by a comma, does not match.
     */
    static String censored_arr[]= {"sex", "pussy", "dick", "show", "blowjob", "porn", "vagina", "penis",
            "boob", "breast", "cock", "clitoris", "genitalia", "hymen", "tit", "titties", "show",
            "melon", "go down", "suck", "fuck", "fucker", "sucker", "semen", "jizz", "ejaculate",
            "ejaculation", "handjob", "finger", "fingering", "ball", "ass", "booty", "butt",
            "cum", "orgasm", "masturbate", "masturbating", "asshole", "hole", "penetrate", "nipple",
            "tongue", "hickey", "hickies", "butt", "butthole", "butt-hole", "butt crack",
            "ball", "testicle", "scrotum", "anal", "oral", "anus", "hard", "rubber",
            "lube", "lubricant", "doggy", "position", "boner", "whatsapp","facebook", "instagram",
            "hike","twitter", "reddit", "skype" , "azar", "snap", "snapchat", "tiktok", "livu", "tumile",
            "viber", "imo", "messenger", "linkedin", "wechat", "bigo", "who", "sharechat"

    };

    /**
     * Source of the mask; only its first 100 characters at most are ever used.
     */
    static String stars="************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************";


    public static String getCensoredMessage(String msg) {
        if(msg==null){
            return msg;
        }else if(checkIfUrlOrNumberOrCensoredWords(msg)){
            // Example: a flagged 12-character message becomes 12 asterisks, and a flagged
            // 250-character one becomes 100.
            if(msg.length()<100) {
                return stars.substring(0,msg.length());
            } else{

                return  stars.substring(0,100);
            }

        }
        else{
            return msg;
        }


    }
    
    private static boolean checkIfUrlOrNumberOrCensoredWords(String msg) {

        // Only single spaces separate tokens, so words joined by tabs or newlines form one token
        // and are checked together.
        String [] words = msg.split(" ");

        for (int i=0; i<words.length; i++){
            String s= words[i];

            if (URLUtil.isAboutUrl(s) || URLUtil.isAssetUrl(s) || URLUtil.isContentUrl(s) || URLUtil.isDataUrl(s) || URLUtil.isFileUrl(s) || URLUtil.isHttpsUrl(s) || URLUtil.isHttpUrl(s) || URLUtil.isValidUrl(s)) {
                return true;
            }else if (Pattern.compile(URL_REGEX).matcher(s).find()){ //checks if string contains . xyz, com or .net etc.
                return true;

            } else if(checkIfContainsPhoneNumber(s)) {
                return true;

            } else if(Arrays.asList(censored_arr).contains(s.toLowerCase())){
                return true;
            }
        }
        return false;

    }

    private static boolean checkIfContainsPhoneNumber(String s) {
        // Tokens longer than 7 characters that parse as a number of at most 10 digits (plus an
        // optional sign) count as numbers.
        if (s.length()>7){
            return isInteger(s);
        } else {
            return false;
        }
    }

    private static boolean isInteger(String s){
        try {
            // Dividing by ten billion gives zero only for values below 10^10 in magnitude.
            // 9876543210 gives 0 and counts as a number, while 12345678901 gives 1 and does not.
            // Tokens too long for a long throw NumberFormatException and are not counted.
            if (Long.parseLong(s) / 10000000000L != 0) {
                return false;
            }
        }
        catch(NumberFormatException e){
            return false;
        }
        catch(NullPointerException e){
            return false;
        }
        return true;
    }

}
