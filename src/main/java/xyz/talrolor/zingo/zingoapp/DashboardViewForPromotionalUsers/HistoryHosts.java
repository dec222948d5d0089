/*
 * Holds a text with a Timestamp; the empty constructor and setters let Firestore's object mapping
 * fill it from a document.
 */
package xyz.talrolor.zingo.zingoapp.DashboardViewForPromotionalUsers;

import com.google.firebase.Timestamp;

public class HistoryHosts {

    String text;
    Timestamp timestamp;

    public HistoryHosts() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }
}
