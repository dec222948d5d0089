/*
 * Holds one record of a random match between the current user and a matched user: a timestamp, a
 * call duration, the two users, and a coin amount. Like the private-call record, it only stores
 * and returns what it is given.
 */
package xyz.talrolor.zingo.zingoapp.PromotionalAudit.model;

import com.google.firebase.Timestamp;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;

public class RandomMatchAudit
{

    private Timestamp timestamp;

    /**
     * Unlike PrivateCallAudit, the duration here is a boxed Long and may be null. This record also
     * keeps no rounded-minutes value.
     */
    private Long duration_of_call;

    private User matched_user;

    private User currentUser;

    /**
     * Nullable coin amount, stored as given.
     */
    private Long coins;

    public RandomMatchAudit(Timestamp timestamp, Long duration_of_call, User matched_user, User currentUser, Long coins) {
        this.timestamp = timestamp;
        this.duration_of_call = duration_of_call;
        this.matched_user = matched_user;
        this.currentUser = currentUser;
        this.coins=coins;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public Long getDuration_of_call() {
        return duration_of_call;
    }

    public void setDuration_of_call(Long duration_of_call) {
        this.duration_of_call = duration_of_call;
    }

    public User getMatched_user() {
        return matched_user;
    }

    public void setMatched_user(User matched_user) {
        this.matched_user = matched_user;
    }


    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }


    public Long getCoins() {
        return coins;
    }

    public void setCoins(Long coins) {
        this.coins = coins;
    }
}
