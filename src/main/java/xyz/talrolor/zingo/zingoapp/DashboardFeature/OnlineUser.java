/*
 * Holds one user as a document mapper reads it: identity, country, images, an online flag, gem
 * count, share id and a time. The empty constructor and getter/setter pairs are what Firestore's
 * object mapping needs to fill it, and toString prints every field for logging.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature;

public class OnlineUser {

    String id;
    String name;
    String country;
    String image;
    String thumb_image;
    /**
     * Boxed types stay null when the stored field is missing, instead of defaulting to false or 0.
     */
    Boolean online;
    Long gems;
    String share_id;
    Long time;

    public OnlineUser() {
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Long getGems() {
        return gems;
    }

    public void setGems(Long gems) {
        this.gems = gems;
    }

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * Strings are quoted and the rest are not, so a missing name prints as name='null' while
     * missing gems prints as gems=null.
     */
    @Override
    public String toString() {
        return "OnlineUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", country='" + country + '\'' +
                ", image='" + image + '\'' +
                ", thumb_image='" + thumb_image + '\'' +
                ", online=" + online +
                ", gems=" + gems +
                ", share_id='" + share_id + '\'' +
                ", time=" + time +
                '}';
    }
}
