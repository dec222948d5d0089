/*
 * Firestore fills the @ServerTimestamp field with server time when an empty instance is written,
 * so reading it back gives the server's clock.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class TimestampGetter {

    @ServerTimestamp
    private Date timestampNow;

    public TimestampGetter(Date timestampNow) {
        this.timestampNow = timestampNow;
    }

    /**
     * Lets Firestore's toObject build instances and leaves the field null for the server to fill.
     */
    public TimestampGetter() {
    }

    public Date getTimestampNow() {
        return timestampNow;
    }

    public void setTimestampNow(Date timestampNow) {
        this.timestampNow = timestampNow;
    }
}
