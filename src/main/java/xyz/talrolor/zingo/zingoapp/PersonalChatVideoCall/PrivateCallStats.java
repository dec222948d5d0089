/*
 * Groups a call's details with date, time and type strings.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

public class PrivateCallStats {
    CallDetails callDetails;
    String date;
    String time;
    String type;
}
