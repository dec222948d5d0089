/*
 * Carries the two parties of a call (name, image and id for the caller and for the receiver), a
 * channel name and a Firebase Timestamp. It implements Parcelable so a call can travel in an
 * Intent extra, as CallService does under the key "CallDetails". CallService also stores it in
 * Firestore with set, which reads the getters. writeToParcel and readFromParcel must handle the
 * fields in exactly the same order, because a Parcel is read back by position.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.Timestamp;

public class CallDetails implements Parcelable {

    String caller_name;
    String caller_image;
    String caller_id;

    String receiver_name;
    String receiver_image;
    String receiver_id;

    String channel_name;

    /**
     * A Firebase object rather than a string, so it goes through writeValue/readValue and may be
     * null.
     */
    Timestamp timestamp;


    public CallDetails(String caller_name, String caller_image, String caller_id, String receiver_name, String receiver_image, String receiver_id, String channel_name, Timestamp timestamp) {
        this.caller_name = caller_name;
        this.caller_image = caller_image;
        this.caller_id = caller_id;
        this.receiver_name = receiver_name;
        this.receiver_image = receiver_image;
        this.receiver_id = receiver_id;
        this.channel_name = channel_name;
        this.timestamp = timestamp;
    }

    /**
     * Leaves every field null; they are then filled through the setters.
     */
    public CallDetails() {
    }

    public CallDetails(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android looks up this static CREATOR to rebuild CallDetails; createFromParcel delegates to
     * the Parcel constructor and newArray only allocates.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public CallDetails createFromParcel(Parcel in) {
            return new CallDetails(in);
        }

        @Override
        public CallDetails[] newArray(int size) {
            return new CallDetails[size];
        }
    };

    public String getCaller_name() {
        return caller_name;
    }

    public void setCaller_name(String caller_name) {
        this.caller_name = caller_name;
    }

    public String getCaller_image() {
        return caller_image;
    }

    public void setCaller_image(String caller_image) {
        this.caller_image = caller_image;
    }

    public String getCaller_id() {
        return caller_id;
    }

    public void setCaller_id(String caller_id) {
        this.caller_id = caller_id;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getReceiver_image() {
        return receiver_image;
    }

    public void setReceiver_image(String receiver_image) {
        this.receiver_image = receiver_image;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "CallDetails{" +
                "caller_name='" + caller_name + '\'' +
                ", caller_image='" + caller_image + '\'' +
                ", caller_id='" + caller_id + '\'' +
                ", receiver_name='" + receiver_name + '\'' +
                ", receiver_image='" + receiver_image + '\'' +
                ", receiver_id='" + receiver_id + '\'' +
                ", channel_name='" + channel_name + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Seven strings go first (caller, then receiver, then channel) and the timestamp last; a new
     * field must be appended here and read at the same position in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(caller_name);
        parcel.writeString(caller_image);
        parcel.writeString(caller_id);
        parcel.writeString(receiver_name);
        parcel.writeString(receiver_image);
        parcel.writeString(receiver_id);
        parcel.writeString(channel_name);
        // writeValue stores a type tag before the data, so a null timestamp also comes back as
        // null.
        parcel.writeValue(timestamp);
    }

    /**
     * Mirrors writeToParcel field for field; one read out of order would shift every later value
     * into the wrong field.
     */
    private void readFromParcel(Parcel parcel) {
        caller_name = parcel.readString();
        caller_image = parcel.readString();
        caller_id = parcel.readString();
        receiver_name = parcel.readString();
        receiver_image = parcel.readString();
        receiver_id = parcel.readString();
        channel_name = parcel.readString();
        // The class loader is passed so readValue can find the Timestamp class when it rebuilds
        // the tagged value.
        timestamp = (Timestamp) parcel.readValue(Timestamp.class.getClassLoader());
    }
}
