/*
 * Holds the length and outcome of one call as a bean. The no-argument constructor and the
 * getter/setter pairs let a reflection-based mapper build and read it, and the two-argument
 * constructor fills both fields at once.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

public class CallMessageDetails {

    int duration_of_call;
    String status_of_call;

    public CallMessageDetails() {
    }

    public CallMessageDetails(int duration_of_call, String status_of_call) {
        this.duration_of_call = duration_of_call;
        this.status_of_call = status_of_call;
    }

    public int getDuration_of_call() {
        return duration_of_call;
    }

    public void setDuration_of_call(int duration_of_call) {
        this.duration_of_call = duration_of_call;
    }

    public String getStatus_of_call() {
        return status_of_call;
    }

    public void setStatus_of_call(String status_of_call) {
        this.status_of_call = status_of_call;
    }

    /**
     * Puts the status in quotes, so a null status prints as status_of_call='null'.
     */
    @Override
    public String toString() {
        return "CallMessageDetails{" +
                "duration_of_call=" + duration_of_call +
                ", status_of_call='" + status_of_call + '\'' +
                '}';
    }
}
