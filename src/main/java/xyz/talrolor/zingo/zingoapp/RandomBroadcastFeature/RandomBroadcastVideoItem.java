/*
 * Holds one broadcast video entry as mapped from a Random_Broadcast_Videos document by toObject in
 * the activity, which is why it has a public no-argument constructor and setters. A null video_url
 * makes the activity skip playback. Null Instagram or TikTok ids leave those labels hidden. The
 * activity does not read the no field.
 */
package xyz.talrolor.zingo.zingoapp.RandomBroadcastFeature;

public class RandomBroadcastVideoItem {

    /**
     * Parsed as a Uri and played as a progressive source. When it is null, the video is not played
     * and the user's counter is not advanced.
     */
    private String video_url;

    private int no;

    /**
     * Shown in insta_tv only when it is not null.
     */
    private String instagram_id;

    /**
     * Shown in tiktok_tv only when it is not null.
     */
    private String tiktok_id;

    public RandomBroadcastVideoItem() {
    }

    public RandomBroadcastVideoItem(String video_url, int no, String instagram_id, String tiktok_id) {
        this.video_url = video_url;
        this.no = no;
        this.instagram_id = instagram_id;
        this.tiktok_id = tiktok_id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getInstagram_id() {
        return instagram_id;
    }

    public void setInstagram_id(String instagram_id) {
        this.instagram_id = instagram_id;
    }

    public String getTiktok_id() {
        return tiktok_id;
    }

    public void setTiktok_id(String tiktok_id) {
        this.tiktok_id = tiktok_id;
    }
}
