/*
 * Pages through gift grids inside the gift picker and carries out a gift send when a cell is
 * tapped. Each page inflates a GridView backed by a GiftGridAdapter over one GiftItemChildList. A
 * tap reads the signed-in user's gems from the server. If there are too few, the user is sent to
 * PurchaseGemsActivity; otherwise the cost is taken off with a server-side increment. Only after
 * that write succeeds is the gift message added and passed to the audit summary. Chat gifts also
 * update both users' last-message entries, while video-call gifts go to the call's chat and leave
 * those entries alone.
 */
package xyz.talrolor.zingo.zingoapp.GiftFeature;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.ChatFeature.Message;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.ChatInVideoCall.MessageVC;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.AuditSummaryService;
import xyz.talrolor.zingo.zingoapp.R;

public class GiftGridPageAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    List<GiftItemChildList> giftItemChildLists;
    ChatToGiftTransferObject chatToGiftTransferObject;
    int availableHeight;
    /**
     * Used for the gems read, the gems update and the last-message batch; the gift message itself
     * is written through the transfer object's db.
     */
    FirebaseFirestore db;

    public GiftGridPageAdapter(Context context, List<GiftItemChildList> giftItemChildLists,  ChatToGiftTransferObject chatToGiftTransferObject, int availableHeight) {
        this.context = context;
        inflater = (LayoutInflater.from(context));
        this.giftItemChildLists =  giftItemChildLists;
        this.chatToGiftTransferObject = chatToGiftTransferObject;
        this.availableHeight = availableHeight;

        db = FirebaseFirestore.getInstance();
    }

    @Override
    public int getCount() {
        return giftItemChildLists.size();
    }

    /**
     * Each page object is the inflated view itself, so matching is by view identity.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Removes the page view that instantiateItem added and returned.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int parentPos) {

        //inflate our inner layout here.
        View view = inflater.inflate(R.layout.activity_chat_gift_pages_items_page, container, false);


        //every page holds a grid view of gift items, backed by a base adapter
        GridView gridView = view.findViewById(R.id.gridview);
        // Each page gets its own grid adapter over the child list at this page position, with the
        // same available height.
        GiftGridAdapter giftGridAdapter = new GiftGridAdapter(context, giftItemChildLists.get(parentPos).getList(), availableHeight);
        gridView.setAdapter(giftGridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parentPos picks the page's list and position picks the cell, the same lookup the
                // grid adapter used when drawing it.
                GiftItem selectedGiftItem = giftItemChildLists.get(parentPos).getList().get(position);
                deductGemsForUserOrTakeToPurchaseActivity(selectedGiftItem, view.getContext());
            }
        });

        //viewpager requires you to add the view to the parent view.
        (container).addView(view);

        //return this object
        return view;

    }

    /**
     * Works in two chained async steps: a server read of the user's gems, then a gems update whose
     * completion writes the gift. Nothing runs after the read is started; all effects happen in
     * the callbacks.
     */
    private void deductGemsForUserOrTakeToPurchaseActivity(GiftItem selectedGiftItem, Context context){
        int cost = selectedGiftItem.getCost();

        // Requires a signed-in user; this uid names the Users document that is read and charged.
        String mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Source.SERVER reads the gems from the backend instead of the local cache, so the check
        // uses the current balance.
        db.collection("Users")
                .document(mCurrentUserId)
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // A failed read, including one made while offline, ends here with no
                        // message to the user.
                        if(task.isSuccessful() == false || task.getResult() == null) return;
                        DocumentSnapshot doc = task.getResult();
                        if(doc == null) return;
                        Long gems = doc.getLong("gems");

                        // A missing gems field counts as not enough. Example: a cost of 50 with 40
                        // gems shows the toast and opens the purchase screen; with exactly 50 gems
                        // it goes on and leaves 0.
                        if(gems == null || gems < cost){
                            Toast.makeText(context, "You do not have enough gems! Please purchase more gems", Toast.LENGTH_SHORT).show();

                            Intent purcIntent = new Intent(context, PurchaseGemsActivity.class);
                            context.startActivity(purcIntent);
                            return;
                        }


                        // Both counters change in one document update, so gems and gems_spent move
                        // together or not at all.
                        Map<String, Object> update_report = new HashMap<>();

                        // Deducted on the server, so gifts sent at once each cost their price.
                        update_report.put("gems", FieldValue.increment(-cost));
                        // Example: a 50-gem gift sends gems -50 and gems_spent +50 as increments.
                        update_report.put("gems_spent", FieldValue.increment(cost));


                        // Created per tap and called in the completion callback below with the
                        // receiver id, the cost and the signed-in user's id.
                        AuditSummaryService auditSummary = new AuditSummaryService();

                        db.collection("Users")
                                .document(mCurrentUserId)
                                .update(update_report)
                                .addOnCompleteListener(new OnCompleteListener() {
                                    @Override
                                    public void onComplete(Task task) {
                                        // The gift is sent only once its cost is paid.
                                        if (!task.isSuccessful()) return;
                                        // Only the VIDEO_CALL tag picks the call path; every other
                                        // type value is treated as a plain chat.
                                        if(chatToGiftTransferObject.getType().equals(ChatToGiftTransferObject.VIDEO_CALL)){
                                            Timestamp ts = Timestamp.now();
                                            auditSummary.incrementForGiftsVideoCall(chatToGiftTransferObject.received_by_id, (long) cost, mCurrentUserId);
                                            MessageVC mGiftMessage = new MessageVC(chatToGiftTransferObject.sent_by_id, chatToGiftTransferObject.received_by_id,
                                                            ts, "[GIFT]", MessageVC.CATEGORY_GIFT, null, null, null,
                                                            selectedGiftItem.getGiftIconUrl());
                                            // Without a video-call chat id there is no Messages
                                            // path to write to, so the message add is skipped.
                                            if(chatToGiftTransferObject.video_call_chat_id != null){
                                                chatToGiftTransferObject.db.collection("VC_Chats")
                                                        .document(chatToGiftTransferObject.doc_level_1_str)
                                                        .collection("Chats")
                                                        .document(chatToGiftTransferObject.video_call_chat_id)
                                                        .collection("Messages")
                                                        .add(mGiftMessage);
                                            }
                                        }
                                        else {
                                            // One timestamp serves both the message and the
                                            // last-message entries, so they show the same time.
                                            Timestamp ts = Timestamp.now();
                                            auditSummary.incrementForGifts(chatToGiftTransferObject.received_by_id, (long) cost, mCurrentUserId);
                                            Message mGiftMessage = new Message(chatToGiftTransferObject.sent_by_id, chatToGiftTransferObject.received_by_id,
                                                    "TYPE_GIFT", null, ts, "[GIFT]", null, null,
                                                    selectedGiftItem.getGiftIconUrl());

                                            chatToGiftTransferObject.db.collection("Chats")
                                                    .document(chatToGiftTransferObject.doc_level_1_str)
                                                    .collection("Messages")
                                                    .add(mGiftMessage);
                                            // Runs right after add is issued, not after it
                                            // completes.
                                            addToLastMessage("[GIFT]", ts, chatToGiftTransferObject);
                                        }
                                    }
                                });
                    }
                });
    }


    /**
     * Writes the chat-list entry on both sides of the conversation in one batch, so both users'
     * lists get the same text and time together.
     */
    private void addToLastMessage(String message, Timestamp lastTime, ChatToGiftTransferObject chatToGiftTransferObject){
        String mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String user_id2 = chatToGiftTransferObject.received_by_id;

        WriteBatch batch = db.batch();

        // This is the sender's entry for the receiver, Chat_Users/{me}/Users/{receiver}; the next
        // reference mirrors it for the receiver.
        DocumentReference senderLastMessageReference = db
                .collection("Chat_Users")
                .document(mCurrentUserId)
                .collection("Users")
                .document(user_id2);

        DocumentReference receiverLastMessageReference = db
                .collection("Chat_Users")
                .document(user_id2)
                .collection("Users")
                .document(mCurrentUserId);


        // The sender has seen their own gift, so their side is marked read, while the receiver's
        // side below is marked unread.
        Map<String, Object> lastMessageMap1 = new HashMap<>();
        lastMessageMap1.put("last_message", message);
        lastMessageMap1.put("last_time", lastTime);
        lastMessageMap1.put("readStatus", true);

        Map<String, Object> lastMessageMap2 = new HashMap<>();
        lastMessageMap2.put("last_message", message);
        lastMessageMap2.put("last_time", lastTime);
        lastMessageMap2.put("readStatus", false);

        // merge keeps any other fields already in these documents and creates the documents if
        // they are absent.
        batch.set(senderLastMessageReference, lastMessageMap1, SetOptions.merge());
        batch.set(receiverLastMessageReference, lastMessageMap2, SetOptions.merge());

        // The commit result is not awaited; both writes apply together or neither does.
        batch.commit();
    }

}
