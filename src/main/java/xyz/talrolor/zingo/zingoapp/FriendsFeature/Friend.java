/*
 * Holds a friend's id, name, country and thumb_image. With only an empty constructor, every field
 * starts null until a setter or an object mapper such as Firestore's fills it.
 */
package xyz.talrolor.zingo.zingoapp.FriendsFeature;

public class Friend {

    String id;
    String name;
    String country;
    String thumb_image;

    public Friend() {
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Under bean property rules this getter maps to the key thumb_image.
     */
    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }
}
