/*
 * Records one like on a feed post: the liking user and the moment, as a Firebase Timestamp. Its
 * empty constructor and getter/setter pairs form a bean for Firestore's object mapping.
 */
package xyz.talrolor.zingo.zingoapp.FeedFeature;

import com.google.firebase.Timestamp;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;

public class FeedLike {

    User user;
    Timestamp timestamp;

    public FeedLike() {
    }

    public FeedLike(User user, Timestamp timestamp) {
        this.user = user;
        this.timestamp = timestamp;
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
}
