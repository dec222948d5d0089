/*
 * Firestore helpers shared by the app's screens, all built on the one Context passed to the
 * constructor. Likes are stored as two matching documents under Liked_Users, and sent and received
 * counters are kept on each user's parent document. Chat opens ChatActivity or ChatActivity2 with
 * the peer's id, name and thumbnail as extras. Before that, a promotion flag, a friendship record
 * or a gem payment decides whether the current user may open it. Reports go to per-category
 * collections, keyed by the reported user and then the reporter. Every Firestore call is
 * asynchronous, so each method returns before its reads, dialogs or navigation happen.
 */
package xyz.talrolor.zingo.zingoapp.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatActivity;
import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatActivity2;
import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatUser;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.AuditSummaryService;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.RandomVideoChatFeature.LikeUser;
import xyz.talrolor.zingo.zingoapp.ReportFeature.ReportUser;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

public class CommonFunctionality {

    /**
     * Firestore entry point used by every read and write in this class.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Used for toasts, intents and AlertDialogs. The gem dialogs are built on it, so it has to be
     * a context that can host a dialog, such as an Activity.
     */
    Context context;

    public CommonFunctionality(Context context){
        this.context = context;
    }

    /**
     * Records a like from fromUser2 to toUser2 only once. It first reads the receiver's
     * Like_Received_From entry for the sender from the server rather than the cache. If that entry
     * exists, the user gets a toast and nothing is written. Otherwise it writes the two matching
     * documents and raises both users' counters.
     */
    public void likeFunction(User fromUser2, User toUser2){
        Log.d("Formulate a plot","-10");

        db.collection("Liked_Users").document(toUser2.getId()).collection("Like_Received_From").document(fromUser2.getId()).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                Log.d("Formulate a plot","-8");

                // Only a successful read of an existing entry blocks the like. A failed read, for
                // example while offline, falls through to the else branch and records the like.
                if(task.isSuccessful() && task.getResult().exists()){
                    Log.d("Formulate a plot","0");
                    Toast.makeText(context, "You already have sent a like", Toast.LENGTH_SHORT).show();
                }else{

                    // Each side stores a snapshot of the other user, stamped with the current
                    // time. The receiver's entry holds the sender, and the sender's entry holds
                    // the receiver.
                    LikeUser fromUser = fromUser2.convertUserToLikeUser(Timestamp.now());
                    LikeUser toUser = toUser2.convertUserToLikeUser(Timestamp.now());

                    // Paths are Liked_Users/{to}/Like_Received_From/{from} and
                    // Liked_Users/{from}/Like_Sent_To/{to}. Because the document ids are user ids,
                    // writing again replaces an entry instead of adding a second one.
                    db.collection("Liked_Users").document(toUser2.getId()).collection("Like_Received_From").document(fromUser2.getId()).set(fromUser);
                    db.collection("Liked_Users").document(fromUser2.getId()).collection("Like_Sent_To").document(toUser2.getId()).set(toUser);

                    // Read-then-write increment of the receiver's no_of_likes_received on the
                    // parent document. It starts alongside the two writes above and does not wait
                    // for them.
                    db.collection("Liked_Users").document(toUser2.getId())
                            .get(Source.SERVER)
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if(task.isSuccessful() && task.isSuccessful() && task.getResult().exists()){
                                        Log.d("Formulate a plot","1");
                                        DocumentSnapshot doc = task.getResult();
                                        if(doc.get("no_of_likes_received")!=null){
                                            Log.d("Formulate a plot","2");
                                            // The stored count plus one, so 4 becomes 5. Writing
                                            // with merge keeps the document's other fields.
                                            int count = (int)(long) doc.getLong("no_of_likes_received")+1;
                                            Map<String, Object> updateLikes = new HashMap<>();
                                            updateLikes.put("no_of_likes_received", count);
                                            db.collection("Liked_Users").document(toUser2.getId()).set(updateLikes, SetOptions.merge());
                                        }else{
                                            Log.d("Formulate a plot","3");
                                            // The document exists but has no counter yet, so the
                                            // count starts at 1.
                                            Map<String, Object> updateLikes = new HashMap<>();
                                            updateLikes.put("no_of_likes_received", 1);
                                            db.collection("Liked_Users").document(toUser2.getId()).set(updateLikes, SetOptions.merge());
                                        }
                                    }else{
                                        Log.d("Formulate a plot","4");
                                        // The document is missing or the read failed. Writing with
                                        // merge creates the document if needed and sets the count
                                        // to 1.
                                        Map<String, Object> updateLikes = new HashMap<>();
                                        updateLikes.put("no_of_likes_received", 1);
                                        db.collection("Liked_Users").document(toUser2.getId()).set(updateLikes, SetOptions.merge());
                                    }
                                }
                            });

                    // Same increment pattern for the sender's no_of_likes_sent. It runs
                    // independently of the receiver's counter.
                    db.collection("Liked_Users")
                            .document(fromUser2.getId())
                            .get(Source.SERVER)
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if(task.isSuccessful() && task.getResult().exists()){
                                        DocumentSnapshot doc = task.getResult();
                                        if(doc.get("no_of_likes_sent")!=null){
                                            int count = (int)(long) doc.getLong("no_of_likes_sent")+1;
                                            Map<String, Object> updateLikes = new HashMap<>();
                                            updateLikes.put("no_of_likes_sent", count);
                                            db.collection("Liked_Users").document(fromUser2.getId()).set(updateLikes, SetOptions.merge());
                                        }else{
                                            Map<String, Object> updateLikes = new HashMap<>();
                                            updateLikes.put("no_of_likes_sent", 1);
                                            db.collection("Liked_Users").document(fromUser2.getId()).set(updateLikes, SetOptions.merge());
                                        }
                                    }
                                    else{
                                        Map<String, Object> updateLikes = new HashMap<>();
                                        updateLikes.put("no_of_likes_sent", 1);
                                        db.collection("Liked_Users").document(fromUser2.getId()).set(updateLikes, SetOptions.merge());
                                    }
                                }
                            });

                }

            }
        });


    }

    /**
     * Null-tolerant toString: null gives an empty string, and anything else gives its toString, so
     * a Long 7 gives "7".
     */
    public String getStringIfNotNull(Object object){
        if(object == null){
            return "";
        }else{
            return object.toString();
        }
    }


    /**
     * Opens a chat with chatUser once it is settled whether the current user must pay. It first
     * loads the current user's Users document; if that read fails or the document is missing,
     * nothing happens. A true promotion_enabled flag opens the chat at once. Otherwise a
     * friendship record decides between opening the chat and showing the gem dialog.
     */
    public void sendToChatActivity(ChatUser chatUser, String mCurrentUserId) {
//        Check If Recipient If Friend, If yes send the Chat Activity Without Charging, else charge and then send intent

        db.collection("Users").document(mCurrentUserId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if(task.isSuccessful() && task.getResult().exists()){
                    User current = task.getResult().toObject(User.class);

                    // A null flag counts as false, so users without the field take the friendship
                    // path.
                    if(current.getPromotion_enabled()!=null && current.getPromotion_enabled()==true){
                        Intent chat_intent = new Intent(context, ChatActivity.class);
                        chat_intent.putExtra("id", chatUser.getId());
                        chat_intent.putExtra("name", chatUser.getName());
                        chat_intent.putExtra("thumb_image", chatUser.getThumb_image());
                        // NEW_TASK lets startActivity work when the context is not an Activity;
                        // Android refuses the start without it in that case.
                        chat_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(chat_intent);
                    }else{
                        // Looks under the recipient's User_Friends for the current user, reading
                        // from the server. Only an entry that exists counts as friendship.
                        db.collection("Friends").document(chatUser.getId()).collection("User_Friends").document(mCurrentUserId).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                                if (task.isSuccessful() && task.getResult().exists()) {

//                                Check  If Trying to send to oneself

                                    if (Objects.equals(mCurrentUserId, chatUser.getId())) {
                                        Toast.makeText(context, "You cannot message yourself", Toast.LENGTH_LONG).show();
                                    } else {

                                        Intent chat_intent = new Intent(context, ChatActivity.class);
                                        chat_intent.putExtra("id", chatUser.getId());
                                        chat_intent.putExtra("name", chatUser.getName());
                                        chat_intent.putExtra("thumb_image", chatUser.getThumb_image());
                                        chat_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(chat_intent);

                                    }

                                } else {

                                    Log.d("Screamo", "showDialogToPurchaseGems");

                                    // No friendship entry, or the read failed, so the chat is
                                    // offered for gems instead.
                                    showDialogToPurchaseGems(mCurrentUserId, chatUser);
                                }

                            }
                        });
                    }


                }

            }
        });



        // Logged straight away, before any of the asynchronous callbacks above have run.
        Log.d("Screamo", "sendToChatActivity called 2");


    }

    /**
     * Opens ChatActivity with the peer's id, name and thumbnail, with no friendship or gem check.
     * It does nothing when the two ids are equal, which includes both being null.
     */
    public void sendToChatActivityWithoutCheck(ChatUser selectedUser, String mCurrentUserId) {


//                                Check  If Trying to send to oneself

        if (!Objects.equals(mCurrentUserId, selectedUser.getId())) {

            Intent chat_intent = new Intent(context, ChatActivity.class);
            chat_intent.putExtra("id", selectedUser.getId());
            chat_intent.putExtra("name", selectedUser.getName());
            chat_intent.putExtra("thumb_image", selectedUser.getThumb_image());
            chat_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chat_intent);

        }
    }

    /**
     * Opens ChatActivity2 instead and also passes the current user's id, name and thumbnail as
     * current_* extras. The self check compares mCurrentUserId, not currentUser.getId().
     */
    public void sendToChatActivityWithoutCheck2(User currentUser, ChatUser selectedUser, String mCurrentUserId) {


//                                Check  If Trying to send to oneself

        if (!Objects.equals(mCurrentUserId, selectedUser.getId())) {

            Intent chat_intent = new Intent(context, ChatActivity2.class);
            chat_intent.putExtra("id", selectedUser.getId());
            chat_intent.putExtra("name", selectedUser.getName());
            chat_intent.putExtra("thumb_image", selectedUser.getThumb_image());

            chat_intent.putExtra("current_id", currentUser.getId());
            chat_intent.putExtra("current_name", currentUser.getName());
            chat_intent.putExtra("current_thumb_image", currentUser.getThumb_image());
            chat_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chat_intent);

        }
    }

    /**
     * Charges the configured gem price for messaging someone who is not a friend. The price comes
     * from the gems_static preferences under gems_message, and the balance from the user's gems
     * field, read from the server. A balance of at least the price shows a Continue dialog;
     * anything else shows a Purchase dialog. For example, a balance of 50 with a price of 10 shows
     * Continue, while a balance of 5 or a missing gems field shows Purchase.
     */
    private void showDialogToPurchaseGems(String currentUserId, ChatUser chatUser) {

        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("gems_static",context);
        Long gems_message = sharedPrefUtil.getLongFromCustomPreference("gems_message");

        db.collection("Users").document(currentUserId).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                // A failed read shows no dialog at all.
                if(task.isSuccessful() && task.getResult()!=null){

                    DocumentSnapshot doc = task.getResult();

                    if(doc!=null){

                        Long gems_count_long = doc.getLong("gems");

                        if(gems_count_long!=null && gems_count_long>=gems_message){
                            new AlertDialog.Builder(context)
                                    .setMessage("You need " + String.valueOf(gems_message) + " gems to message this person.")
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            Map<String,Object> update = new HashMap<>();
                                            // The new balance is the balance minus the price, with
                                            // 0 as the lowest value, so 50 and 10 give 40.
                                            long update_gems = gems_count_long - gems_message >= 0 ? gems_count_long - gems_message:0;
                                            update.put("gems", update_gems);
                                            // FieldValue.increment adds on the server, so
                                            // gems_spent needs no earlier read, and a missing
                                            // field starts from the price.
                                            update.put("gems_spent", FieldValue.increment(gems_message));
                                            db.collection("Users").document(currentUserId).update(update).addOnCompleteListener(new OnCompleteListener() {
                                                @Override
                                                public void onComplete(@NonNull Task task) {
                                                    // record the spent gems in the audit summary
                                                    new AuditSummaryService().incrementForMessages(chatUser.getId(), gems_message, currentUserId);
                                                    // Runs once the balance update completes. It opens
                                                    // the chat with the signed-in user's uid from
                                                    // FirebaseAuth and does not repeat the friendship or
                                                    // gem checks.
                                                    sendToChatActivityWithoutCheck(chatUser, FirebaseAuth.getInstance().getUid().toString());
                                                }
                                            });

                                        }
                                    })
                                    .setNegativeButton("Cancel",null)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }else{
                            new AlertDialog.Builder(context)
                                    .setMessage("You need \uD83D\uDC8E " + String.valueOf(gems_message) + " gems to message this person.")
                                    .setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Only the purchase screen opens on this path; no chat
                                            // is started from here.
                                            Intent intent = new Intent(context, PurchaseGemsActivity.class);
                                            context.startActivity(intent);

                                        }
                                    })
                                    .setNegativeButton("Cancel",null)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }

                    }
                }
            }
        });

    }

    /**
     * Shows the report dialog for matched_user. The first row files an improper-language report
     * and the second an improper-behaviour report, each a ReportUser stamped with the current
     * time. The cancel row only closes the dialog.
     */
    public void showReportingDialog(Activity activity, User matched_user, User current_user){
        final Dialog dialog;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_report);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        RelativeLayout rl_1 = dialog.findViewById(R.id.rl_1);
        RelativeLayout rl_2 = dialog.findViewById(R.id.rl_2);
        RelativeLayout rl_3  = dialog.findViewById(R.id.cancel_rl);

        dialog.show();
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReportUser reportUser = new ReportUser(matched_user, current_user, Timestamp.now());
                // Stored at Improper_Language/{reported id}/Reports/{reporter id}, so each
                // reporter keeps at most one report per user and category. Reporting again
                // overwrites it with a new timestamp.
                db.collection("Improper_Language").document(matched_user.getId()).collection("Reports").document(current_user.getId()).set(reportUser);

                // The dialog closes as soon as the write is issued, without waiting for it to
                // finish.
                dialog.cancel();
            }
        });
        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReportUser reportUser = new ReportUser(matched_user, current_user, Timestamp.now());
                db.collection("Improper_Behaviour").document(matched_user.getId()).collection("Reports").document(current_user.getId()).set(reportUser);

                dialog.cancel();
            }
        });
        rl_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Same dialog as showReportingDialog. Reports go instead to the Improper_Language_Private_Call
     * and Improper_Behaviour_Private_Call collections, keyed the same way.
     */
    public void showReportingDialogInPrivateCall(Activity activity, User matched_user, User current_user){
        final Dialog dialog;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_report);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        RelativeLayout rl_1 = dialog.findViewById(R.id.rl_1);
        RelativeLayout rl_2 = dialog.findViewById(R.id.rl_2);
        RelativeLayout rl_3  = dialog.findViewById(R.id.cancel_rl);

        dialog.show();
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReportUser reportUser = new ReportUser(matched_user, current_user, Timestamp.now());
                db.collection("Improper_Language_Private_Call").document(matched_user.getId()).collection("Reports").document(current_user.getId()).set(reportUser);

                dialog.cancel();
            }
        });
        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReportUser reportUser = new ReportUser(matched_user, current_user, Timestamp.now());
                db.collection("Improper_Behaviour_Private_Call").document(matched_user.getId()).collection("Reports").document(current_user.getId()).set(reportUser);

                dialog.cancel();
            }
        });
        rl_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


    /**
     * Sets readStatus to true on the current user's Chat_Users entry for chatUser. Writing with
     * merge keeps the entry's other fields and creates the entry if it is missing.
     */
    public void updateReadStatusOfLastMessage(ChatUser chatUser, String mCurrentUserId) {

        HashMap<String, Object> readStatus = new HashMap<>();
        readStatus.put("readStatus",true);

        db.collection("Chat_Users").document(mCurrentUserId).collection("Users").document(chatUser.getId())
                .set(readStatus, SetOptions.merge());
    }
}
