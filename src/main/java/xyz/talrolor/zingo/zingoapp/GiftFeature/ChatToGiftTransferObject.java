/*
 * Carries what a gift send needs from a chat or video-call screen into the gift pickers: the
 * Firestore instance, the sender and receiver ids, the first-level chat document id, the kind of
 * chat, and for video calls the chat id beneath that document. After the gems are paid,
 * GiftGridPageAdapter reads these fields directly to decide where the gift message is written.
 */
package xyz.talrolor.zingo.zingoapp.GiftFeature;

import com.google.firebase.firestore.FirebaseFirestore;

public class ChatToGiftTransferObject {
    /**
     * These are the type tags. GiftGridPageAdapter compares only against VIDEO_CALL, so any other
     * type value, this one included, takes the plain chat path.
     */
    public static String CHAT = "chat";
    public static String VIDEO_CALL = "video_call";

    FirebaseFirestore db;
    String sent_by_id;
    String received_by_id;
    String doc_level_1_str;
    String type;
    /**
     * Used only for video calls; when it is null, the video-call message write is skipped.
     */
    String video_call_chat_id;

    public ChatToGiftTransferObject(FirebaseFirestore db, String sent_by_id, String received_by_id, String doc_level_1_str, String type, String video_call_chat_id) {
        this.db = db;
        this.sent_by_id = sent_by_id;
        this.received_by_id = received_by_id;
        this.doc_level_1_str = doc_level_1_str;
        this.type = type;
        this.video_call_chat_id = video_call_chat_id;
    }

    public FirebaseFirestore getDb() {
        return db;
    }

    public void setDb(FirebaseFirestore db) {
        this.db = db;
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

    public String getDoc_level_1_str() {
        return doc_level_1_str;
    }

    public void setDoc_level_1_str(String doc_level_1_str) {
        this.doc_level_1_str = doc_level_1_str;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideo_call_chat_id() {
        return video_call_chat_id;
    }

    public void setVideo_call_chat_id(String video_call_chat_id) {
        this.video_call_chat_id = video_call_chat_id;
    }
}
