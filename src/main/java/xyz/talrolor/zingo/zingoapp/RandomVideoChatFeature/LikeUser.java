/*
 * Holds a user's public profile plus two Firebase timestamps as a bean. It has an empty
 * constructor and getter/setter pairs for a mapper, and a constructor that sets all thirteen
 * fields in declaration order; there is no other logic.
 */
package xyz.talrolor.zingo.zingoapp.RandomVideoChatFeature;

import com.google.firebase.Timestamp;

public class LikeUser {

    String id;
    String name;
    /**
     * A primitive int: when never set it reads 0, so 0 cannot be told apart from a missing birth
     * year.
     */
    int birth_year;
    String gender;
    String device_token;
    String fb_id;
    String image;
    String user_name;
    String thumb_image;
    String country;
    /**
     * A boxed Boolean: null when unset, and unboxing null into a boolean throws
     * NullPointerException.
     */
    Boolean online;
    Timestamp joined;
    Timestamp timestamp;

    /**
     * Needed by reflection-based mappers, which create the object empty and then fill its fields.
     */
    public LikeUser() {
    }

    /**
     * Nine of the thirteen parameters are Strings, so two swapped String arguments still compile.
     * The order is id, name, birth_year, gender, device_token, fb_id, image, user_name,
     * thumb_image, country, online, joined, timestamp.
     */
    public LikeUser(String id, String name, int birth_year, String gender, String device_token, String fb_id, String image, String user_name, String thumb_image, String country, Boolean online, Timestamp joined, Timestamp timestamp) {
        this.id = id;
        this.name = name;
        this.birth_year = birth_year;
        this.gender = gender;
        this.device_token = device_token;
        this.fb_id = fb_id;
        this.image = image;
        this.user_name = user_name;
        this.thumb_image = thumb_image;
        this.country = country;
        this.online = online;
        this.joined = joined;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(int birth_year) {
        this.birth_year = birth_year;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getFb_id() {
        return fb_id;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Timestamp getJoined() {
        return joined;
    }

    public void setJoined(Timestamp joined) {
        this.joined = joined;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }
}
