/*
 * Shared string keys: a call-status storage name and field, four call status values, and a purpose
 * key with receive and call values.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

public class Constants {

    public static final String VIDEO_EMOJI = "\uD83D\uDCF9";

    /**
     * Storage name, and the field that holds one of the CALL_STATUS_* values below.
     */
    public static final String CALL_STATUS_DB = "Call_Status";
    public static final String CALL_STATUS = "call_status";

    public static final String CALL_STATUS_ACCEPTED = "status_accepted";
    public static final String CALL_STATUS_REJECTED = "status_rejected";
    public static final String CALL_STATUS_ENDED = "status_ended";
    public static final String CALL_STATUS_DISMISSED = "status_dismissed";

    public static final String PURPOSE = "purpose";
    public static final String PURPOSE_RECEIVE = "receive";
    public static final String PURPOSE_CALL = "call";

}
