/*
 * A plain data holder for one chat entry: sender and receiver ids, a timestamp, the displayed
 * text, the uncensored original, an optional stored translation, call details and a gift image
 * name. The chat adapters read category and type to pick a row layout, and the other fields to
 * fill that row. A null type is treated the same as TYPE_TEXT.
 */
package xyz.talrolor.zingo.zingoapp.ChatFeature;

import com.google.firebase.Timestamp;

import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallMessageDetails;

public class Message {
    /**
     * The adapters compare category against these values. CATEGORY_CALL and CATEGORY_MESSAGE both
     * become an outgoing or incoming bubble depending on who sent the message. CATEGORY_MIDDLE
     * gets the middle bubble whoever sent it.
     */
    public static final String CATEGORY_MESSAGE = "CATEGORY_MESSAGE";
    public static final String CATEGORY_CALL = "CATEGORY_CALL";
    public static final String CATEGORY_MIDDLE = "CATEGORY_MIDDLE";

    /**
     * For TYPE_GIFT messages, the adapters resolve imageUrl as the name of a drawable in the app
     * rather than as a web address, and they do not display the text.
     */
    public static final String TYPE_TEXT = "TYPE_TEXT";
    public static final String TYPE_GIFT = "TYPE_GIFT";

    private String sent_by_id, received_by_id, category;
    private Timestamp time;
    /**
     * text is what a row displays. uncensored_message is only compared with translated_text, so a
     * stored translation identical to it is not shown.
     */
    private String text, uncensored_message;

    String type, imageUrl;

    String translated_text;

    /**
     * Leaves translated_text null, so rows bound from a message built this way show no stored
     * translation.
     */
    public Message(String sent_by_id, String received_by_id, String type, String category,
                   Timestamp time,
                   String text, String uncensored_message,
                   CallMessageDetails callMessageDetails, String imageUrl) {
        this.sent_by_id = sent_by_id;
        this.received_by_id = received_by_id;
        this.time = time;
        this.text = text;
        this.category = category;
        this.callMessageDetails = callMessageDetails;
        this.uncensored_message = uncensored_message;
        this.type=type;
        this.imageUrl=imageUrl;
    }

    public Message(String sent_by_id, String received_by_id, String type, String category,
                   Timestamp time,
                   String text, String uncensored_message,
                   CallMessageDetails callMessageDetails, String imageUrl, String translated_text) {
        this.sent_by_id = sent_by_id;
        this.received_by_id = received_by_id;
        this.time = time;
        this.text = text;
        this.category = category;
        this.callMessageDetails = callMessageDetails;
        this.uncensored_message = uncensored_message;
        this.type=type;
        this.imageUrl=imageUrl;
        this.translated_text = translated_text;
    }

    private CallMessageDetails callMessageDetails;

    /**
     * Leaves every field null. With a null sent_by_id, the adapters fall back to the outgoing text
     * layout.
     */
    public Message() {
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

    public CallMessageDetails getCallMessageDetails() {
        return callMessageDetails;
    }

    public void setCallMessageDetails(CallMessageDetails callMessageDetails) {
        this.callMessageDetails = callMessageDetails;
    }

    public String getUncensored_message() {
        return uncensored_message;
    }

    public void setUncensored_message(String uncensored_message) {
        this.uncensored_message = uncensored_message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTranslated_text() {
        return translated_text;
    }

    public void setTranslated_text(String translated_text) {
        this.translated_text = translated_text;
    }
}
