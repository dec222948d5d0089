/*
 * Holds one comment on a feed post: the writing user, the moment it was made and its text. Its
 * public no-argument constructor and getter/setter pairs are the shape Firestore's object mapping
 * reads and writes.
 */
package xyz.talrolor.zingo.zingoapp.FeedFeature.CommentInFeedPostFeature;

import com.google.firebase.Timestamp;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;

public class FeedComment {

    User user;
    Timestamp timestamp;
    String comment;

    /**
     * Left empty so a mapper can create the object first and then fill each field through its
     * setter.
     */
    public FeedComment() {
    }

    public FeedComment(User user, Timestamp timestamp, String comment) {
        this.user = user;
        this.timestamp = timestamp;
        this.comment = comment;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
