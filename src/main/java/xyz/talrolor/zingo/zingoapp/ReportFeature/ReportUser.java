/*
 * Records one report: the reported user and the reporting user as whole User objects, plus a
 * Firebase Timestamp. It has an empty constructor for mappers and a three-argument one for direct
 * use.
 */
package xyz.talrolor.zingo.zingoapp.ReportFeature;

import com.google.firebase.Timestamp;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;

public class ReportUser {

    User reported_user;
    User reporting_user;
    Timestamp timestamp;

    public ReportUser() {
    }

    /**
     * The first User is the one reported and the second the one reporting; both have the same
     * type, so swapping them compiles unnoticed.
     */
    public ReportUser(User reported_user, User reporting_user, Timestamp timestamp) {
        this.reported_user = reported_user;
        this.reporting_user = reporting_user;
        this.timestamp = timestamp;
    }

    public User getReported_user() {
        return reported_user;
    }

    public void setReported_user(User reported_user) {
        this.reported_user = reported_user;
    }

    public User getReporting_user() {
        return reporting_user;
    }

    public void setReporting_user(User reporting_user) {
        this.reporting_user = reporting_user;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }
}
