/*
 * Holds one chat message sent during a video call. It carries the sender and receiver ids, a
 * Firebase Timestamp, a category string, the displayed text, an uncensored copy, a translation and
 * an image name. Each value is exposed through a getter/setter pair.
 */
package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.ChatInVideoCall;

import com.google.firebase.Timestamp;

import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallMessageDetails;

public class MessageVC {
    /**
     * Categories are compared with equals, so case matters: the text value is upper-case and the
     * gift value is lower-case. The adapter reads a null category as text.
     */
    public static String CATEGORY_TEXT = "TEXT";
    public static String CATEGORY_GIFT = "gift";
    private String sent_by_id;
    private String received_by_id;
    private Timestamp time;
    private String category;
    private String text;
    /**
     * The adapter compares translated_text against this field and hides the stored translation
     * when the two are equal, so this copy is the baseline for that check.
     */
    private String uncensored_message;
    private String translated_text;
    private String imageUrl;

    /**
     * The parameter order puts text before category, the reverse of the field order, so positional
     * callers must pass them in this sequence.
     */
    public MessageVC(String sent_by_id, String received_by_id, Timestamp time,
                     String text, String category, CallMessageDetails message,
                     String uncensored_message , String translated_text, String imageUrl) {
        this.sent_by_id = sent_by_id;
        this.received_by_id = received_by_id;
        this.time = time;
        this.text = text;
        this.category = category;
        this.uncensored_message = uncensored_message;
        this.translated_text = translated_text;
        this.imageUrl = imageUrl;
    }

    /**
     * Leaves every field null so an instance can be filled one property at a time through the
     * setters.
     */
    public MessageVC() {
    }

    public String getSent_by_id() {
        return sent_by_id;
    }

    public void setSent_by_id(String sent_by_id) {
        this.sent_by_id = sent_by_id;
    }

    public String getReceived_by_id() {
        return received_by_id;
    }

    public void setReceived_by_id(String received_by_id) {
        this.received_by_id = received_by_id;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUncensored_message() {
        return uncensored_message;
    }

    public void setUncensored_message(String uncensored_message) {
        this.uncensored_message = uncensored_message;
    }

    public String getTranslated_text() {
        return translated_text;
    }

    public void setTranslated_text(String translated_text) {
        this.translated_text = translated_text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
