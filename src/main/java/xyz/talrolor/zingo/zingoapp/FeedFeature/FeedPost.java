/*
 * A plain data holder for one feed post, read from Firestore with toObject and shown by the feed
 * adapter. Firestore fills it through the public no-argument constructor and the setters, or
 * public fields, whose names match the document fields. One example is no_of_feed_likes, which the
 * adapter also increments in the store. The three static strings are the type values the adapter
 * compares against.
 */
package xyz.talrolor.zingo.zingoapp.FeedFeature;

import com.google.firebase.Timestamp;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.FeedFeature.CommentInFeedPostFeature.FeedComment;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;

public class FeedPost {

    // The types a feed post can have
    public static String IMAGE_TYPE = "image";
    public static String VIDEO_TYPE = "video";
    public static String TEXT_TYPE = "text";

    /**
     * The poster's profile. The adapter reads its name, thumb_image and id, and shows a blank name
     * and the default avatar when it is null.
     */
    User currentUser;
    String caption;
    String image_url;
    String video_url;
    /**
     * Expected to equal one of the three type strings. The adapter treats null or an unknown value
     * as a text post.
     */
    String type;
    Timestamp time_posted;
    String feed_id;
    String user_id;

    Boolean rewarded; // This tells us if we rewarded the user for his post



    /**
     * The adapter never reads these lists. It shows the two counters below instead.
     */
    List<FeedLike> feedLikes;
    List<FeedComment> feedComments;

    /**
     * Primitive longs, so a document without these fields leaves them at 0. The adapter then shows
     * "0".
     */
    long no_of_feed_likes;
    long no_of_feed_comments;

    /**
     * Needed by Firestore's toObject, which builds the object empty and then sets each field.
     */
    public FeedPost() {
    }

    /**
     * Takes every field in declaration order. Neither the lists nor the user object are copied.
     */
    public FeedPost(User currentUser, String caption, String image_url, String video_url, String type, Timestamp time_posted, String feed_id, String user_id, Boolean rewarded, List<FeedLike> feedLikes, List<FeedComment> feedComments, long no_of_feed_likes, long no_of_feed_comments) {
        this.currentUser = currentUser;
        this.caption = caption;
        this.image_url = image_url;
        this.video_url = video_url;
        this.type = type;
        this.time_posted = time_posted;
        this.feed_id = feed_id;
        this.user_id = user_id;
        this.rewarded = rewarded;
        this.feedLikes = feedLikes;
        this.feedComments = feedComments;
        this.no_of_feed_likes = no_of_feed_likes;
        this.no_of_feed_comments = no_of_feed_comments;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Timestamp getTime_posted() {
        return time_posted;
    }

    public void setTime_posted(Timestamp time_posted) {
        this.time_posted = time_posted;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public static String getImageType() {
        return IMAGE_TYPE;
    }

    public static void setImageType(String imageType) {
        IMAGE_TYPE = imageType;
    }

    public static String getVideoType() {
        return VIDEO_TYPE;
    }

    public static void setVideoType(String videoType) {
        VIDEO_TYPE = videoType;
    }

    public List<FeedLike> getFeedLikes() {
        return feedLikes;
    }

    public void setFeedLikes(List<FeedLike> feedLikes) {
        this.feedLikes = feedLikes;
    }

    public List<FeedComment> getFeedComments() {
        return feedComments;
    }

    public void setFeedComments(List<FeedComment> feedComments) {
        this.feedComments = feedComments;
    }

    public long getNo_of_feed_likes() {
        return no_of_feed_likes;
    }

    public long getNo_of_feed_comments() {
        return no_of_feed_comments;
    }

    public static String getTextType() {
        return TEXT_TYPE;
    }

    public static void setTextType(String textType) {
        TEXT_TYPE = textType;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setNo_of_feed_likes(long no_of_feed_likes) {
        this.no_of_feed_likes = no_of_feed_likes;
    }

    public void setNo_of_feed_comments(long no_of_feed_comments) {
        this.no_of_feed_comments = no_of_feed_comments;
    }

    public Boolean getRewarded() {
        return rewarded;
    }

    public void setRewarded(Boolean rewarded) {
        this.rewarded = rewarded;
    }

    /**
     * Leaves out user_id and rewarded, and includes the nested user and lists through their own
     * toString.
     */
    @Override
    public String toString() {
        return "FeedPost{" +
                "currentUser=" + currentUser +
                ", caption='" + caption + '\'' +
                ", image_url='" + image_url + '\'' +
                ", video_url='" + video_url + '\'' +
                ", type='" + type + '\'' +
                ", time_posted=" + time_posted +
                ", feed_id='" + feed_id + '\'' +
                ", feedLikes=" + feedLikes +
                ", feedComments=" + feedComments +
                ", no_of_feed_likes=" + no_of_feed_likes +
                ", no_of_feed_comments=" + no_of_feed_comments +
                '}';
    }
}
