/*
 * Holds a user record with id, name, a full and a thumbnail image, three message strings and a
 * video URL. The empty constructor and getter/setter pairs give the bean shape that a document
 * mapper such as Firestore's toObject needs to fill it field by field.
 */
package xyz.talrolor.zingo.zingoapp.InitialPrivateVideoCall;

public class InitialPrivateCallUser {

    String id;
    String image;
    String thumb_image;
    String name;
    /**
     * The three messages are separate fields rather than a list, so a stored document must name
     * them message1, message2 and message3 for the mapper to fill them.
     */
    String message1;
    String message2;
    String message3;
    String video_url;

    public InitialPrivateCallUser() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage1() {
        return message1;
    }

    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    public String getMessage2() {
        return message2;
    }

    public void setMessage2(String message2) {
        this.message2 = message2;
    }

    public String getMessage3() {
        return message3;
    }

    public void setMessage3(String message3) {
        this.message3 = message3;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
