/*
 * Holds one CallDetails together with one CallMessageDetails as a mutable pair. The constructor
 * and setters store the given references as they are, and toString shows both through their own
 * toString.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

public class CallAudit {
    CallDetails callDetails;
    CallMessageDetails callMessageDetails;

    public CallAudit(CallDetails callDetails, CallMessageDetails callMessageDetails) {
        this.callDetails = callDetails;
        this.callMessageDetails = callMessageDetails;
    }

    public CallDetails getCallDetails() {
        return callDetails;
    }

    public void setCallDetails(CallDetails callDetails) {
        this.callDetails = callDetails;
    }

    public CallMessageDetails getCallMessageDetails() {
        return callMessageDetails;
    }

    public void setCallMessageDetails(CallMessageDetails callMessageDetails) {
        this.callMessageDetails = callMessageDetails;
    }

    @Override
    public String toString() {
        // String concatenation prints a null part as the word null, so an audit with either part
        // unset still formats.
        return "CallAudit{" +
                "callDetails=" + callDetails +
                ", callMessageDetails=" + callMessageDetails +
                '}';
    }
}
