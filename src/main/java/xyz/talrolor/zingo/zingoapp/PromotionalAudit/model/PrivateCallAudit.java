/*
 * Holds one record of a private call between two users: when it happened, how long it lasted, the
 * rounded length in minutes, the receiving and calling users, and a coin amount. It is a plain
 * holder that only stores and returns what it is given, with no checks and no link between its
 * fields.
 */
package xyz.talrolor.zingo.zingoapp.PromotionalAudit.model;

import com.google.firebase.Timestamp;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;

public class PrivateCallAudit
{

    private Timestamp timestamp;

    /**
     * Raw length of the call as a primitive int, so it can never be null and defaults to 0.
     */
    private int duration_of_call;

    /**
     * Rounded length in minutes. Nothing here derives it from duration_of_call, so the caller must
     * keep the two consistent.
     */
    private int rounded_of_duration_in_min;

    private User receivingUser;

    private User callingUser;

    /**
     * Boxed Long, so unlike the int fields it can be null when no coin amount is known.
     */
    private Long coins;

    public PrivateCallAudit(Timestamp timestamp,int duration_of_call, int rounded_of_duration_in_min, User receivingUser, User callingUser, Long coins) {
        this.timestamp = timestamp;
        this.duration_of_call = duration_of_call;
        this.rounded_of_duration_in_min=rounded_of_duration_in_min;
        this.receivingUser = receivingUser;
        this.callingUser = callingUser;
        this.coins=coins;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public int getDuration_of_call() {
        return duration_of_call;
    }

    public void setDuration_of_call(int duration_of_call) {
        this.duration_of_call = duration_of_call;
    }

    public int getRounded_of_duration_in_min() {
        return rounded_of_duration_in_min;
    }

    public void setRounded_of_duration_in_min(int rounded_of_duration_in_min) {
        this.rounded_of_duration_in_min = rounded_of_duration_in_min;
    }

    public User getReceivingUser() {
        return receivingUser;
    }

    public void setReceivingUser(User receivingUser) {
        this.receivingUser = receivingUser;
    }

    public User getCallingUser() {
        return callingUser;
    }

    public void setCallingUser(User callingUser) {
        this.callingUser = callingUser;
    }

    public Long getCoins() {
        return coins;
    }

    public void setCoins(Long coins) {
        this.coins = coins;
    }

}
