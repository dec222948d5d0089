/*
 * Holds one row of a chat list: the partner's id, picture, name and region, a time, and the last
 * message with its own time and read flag. The empty constructor and the getter/setter pairs give
 * the bean shape Firestore's object mapping uses to fill an instance from a document, and
 * ChatUsersAdapter2 reads the name, last message, last time, thumbnail and read flag to draw each
 * row.
 */
package xyz.talrolor.zingo.zingoapp.ChatFeature;

import com.google.firebase.Timestamp;

public class ChatUser {

    String id;
    String thumb_image;
    String name;
    String region;
    Timestamp time;
    String last_message;
    Timestamp last_time;
    /**
     * Boxed, so a document without the field leaves it null; the chat list treats null as already
     * read.
     */
    Boolean readStatus;

    public ChatUser() {
    }

    /**
     * Leaves readStatus null, so a row built this way shows no unread mark.
     */
    public ChatUser(String id, String thumb_image, String name, String region, Timestamp time, String last_message, Timestamp last_time) {
        this.id = id;
        this.thumb_image = thumb_image;
        this.name = name;
        this.region = region;
        this.time = time;
        this.last_message = last_message;
        this.last_time = last_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public String getLast_message() {
        return last_message;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public Timestamp getLast_time() {
        return last_time;
    }

    public void setLast_time(Timestamp last_time) {
        this.last_time = last_time;
    }

    public Boolean getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Boolean readStatus) {
        this.readStatus = readStatus;
    }
}
