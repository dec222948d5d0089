/*
 * Records host earnings in Firestore. Each crediting path merges counters into a per-user document
 * in Audit_Summary using server-side increments, then appends a timestamped text line under
 * Hosts_History/{userId}/History. The random-match and private-call methods act at once on the
 * audit object they are given, gated by a channel-name check. The gift and message methods first
 * load the receiver and then the sender from Users in nested callbacks before writing. Every
 * credit except a random match is skipped when both users have promotion enabled. No listener is
 * attached to any write, so write failures are not reported to callers.
 */
package xyz.talrolor.zingo.zingoapp.PromotionalAudit;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.model.PrivateCallAudit;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.model.RandomMatchAudit;
import xyz.talrolor.zingo.zingoapp.Utils.ChannelNameProviderPCAudit;
import xyz.talrolor.zingo.zingoapp.Utils.ChannelNameProviderRVCAudit;

public class AuditSummaryService {

    /**
     * Collection holding one summary document per host id; every crediting method merges its
     * counters into it.
     */
    public static String AUDIT_DB="Audit_Summary";
    /**
     * Collection holding, per user id, the calls_made and calls_received subcollections keyed by
     * channel name.
     */
    public static String PRIVATE_CALL_AUDIT_DB="Private_Call_Audit";
    /**
     * Single Firestore handle shared by all methods.
     */
    FirebaseFirestore db;
    public AuditSummaryService() {
        db=FirebaseFirestore.getInstance();

    }

    /**
     * Credits one random match to the audit's current user. It proceeds only when the channel, the
     * audit, the user and its id are non-null and the channel check returns true. Example: an
     * audit worth 5 coins adds 1 to number_of_random_matches and 5 to both gems_for_random_matches
     * and gems_total, and logs "1 match => 5". No promotion check applies here.
     */
    public void addToRandomMatchDatabaseAndIncrement(RandomMatchAudit randomMatchAudit,String channelName){

        //make sure the user is there in the list.
        if(channelName!=null && randomMatchAudit!=null && (randomMatchAudit.getCurrentUser()!=null && randomMatchAudit.getCurrentUser().getId()!=null)
                && ChannelNameProviderRVCAudit.isDifferentThanStoredChannelName(channelName)
        ) {

            Log.d("Birbal", "addToRandomVideoAuditDatabaseAndIncrement Called");


            //add the match to the matches list of the audit database.
            db.collection(AUDIT_DB).document(randomMatchAudit.getCurrentUser().getId()).collection("matches_list").document(channelName).set(randomMatchAudit);

            // FieldValue.increment makes Firestore add to the stored value on the server.
            // Concurrent calls therefore do not overwrite each other, and a missing field starts
            // from zero. The "user" entry, unlike the counters, replaces the stored user snapshot
            // on each call.
            Map<String, Object> data = new HashMap<>();
            //user is the uploaded user
            data.put("user", randomMatchAudit.getCurrentUser());
            //number of random matches takes
            data.put("number_of_random_matches",  FieldValue.increment(1));
            //gems for random matches
            //increment with the gems which is in the randomVideoAuditItem
            data.put("gems_for_random_matches",FieldValue.increment(randomMatchAudit.getCoins()));
            //add to the gems_total
            data.put("gems_total", FieldValue.increment(randomMatchAudit.getCoins()));

            // SetOptions.merge creates the document if it is missing and keeps fields written by
            // the other methods, such as the private-call and gift counters.
            db.collection(AUDIT_DB).document(randomMatchAudit.getCurrentUser().getId()).set(data, SetOptions.merge());


            //Add the matches to the user
            String history_text="1 match => "+randomMatchAudit.getCoins();
            // History is written after the counters but independently of them, so one can succeed
            // while the other fails.
            addToHistoryOfHost(history_text, randomMatchAudit.getCurrentUser().getId());




        }
    }


    /**
     * Records a finished private call and credits only the receiving user. The audit is stored
     * under the caller's calls_made and the receiver's calls_received with the channel name as
     * document id. A second call with the same channel therefore replaces the earlier document
     * instead of adding one.
     */
    public void addToPrivateCallAuditDatabaseAndIncrement(PrivateCallAudit privateCallAudit, String channelName) {
        if ( privateCallAudit!=null
                && (privateCallAudit.getCallingUser()!=null && privateCallAudit.getCallingUser().getId()!=null)
                && (privateCallAudit.getReceivingUser()!=null && privateCallAudit.getReceivingUser().getId()!=null)
                && channelName!=null
                && ChannelNameProviderPCAudit.isDifferentThanStoredChannelName(channelName)
        ){

            //set in the db
            db.collection(PRIVATE_CALL_AUDIT_DB).document(privateCallAudit.getCallingUser().getId()).collection("calls_made").document(channelName).set(privateCallAudit);
            //set in the db
            db.collection(PRIVATE_CALL_AUDIT_DB).document(privateCallAudit.getReceivingUser().getId()).collection("calls_received").document(channelName).set(privateCallAudit);

            //is our promotion not applied ? ? only then increment otherwise dont.
            if(!(privateCallAudit.getCallingUser()!=null && privateCallAudit.getReceivingUser()!=null && privateCallAudit.getCallingUser().getPromotion_enabled()!=null && privateCallAudit.getReceivingUser().getPromotion_enabled()!=null && privateCallAudit.getCallingUser().getPromotion_enabled() && privateCallAudit.getReceivingUser().getPromotion_enabled()
                    )


            ){

                //update the user's details in the database.
                Log.d("Akbar","addToPrivateCallAuditDatabaseAndIncrement Called");

                // Reached unless both users have promotion_enabled set to true; a null flag on
                // either side counts as not promoted. Example: caller true and receiver false
                // makes the inner test false, which is negated to true, so the call is counted.
                // Both true skips the counters and history, but the call documents above have
                // already been written.
                Map<String, Object> data = new HashMap<>();
                //user is the receiving user
                data.put("user", privateCallAudit.getReceivingUser());
                //number of private calls
                data.put("number_of_private_calls",  FieldValue.increment(1));
                // Seconds and rounded minutes are separate counters, both taken as given from the
                // audit object; no rounding is done here.
                data.put("seconds_of_private_calls", FieldValue.increment(privateCallAudit.getDuration_of_call()));
                //total number of minutes -->
                data.put("rounded_minutes_of_private_calls",  FieldValue.increment(privateCallAudit.getRounded_of_duration_in_min()));
                //gems for private calls
                data.put("gems_for_private_calls",FieldValue.increment(privateCallAudit.getCoins()));
                //add to the gems_total
                data.put("gems_total", FieldValue.increment(privateCallAudit.getCoins()));

                // Summary is keyed by the receiving user's id, so the caller's summary is not
                // touched.
                db.collection(AUDIT_DB).document(privateCallAudit.getReceivingUser().getId()).set(data, SetOptions.merge());


                //add to the history list.
                String history_text="Private Call of "+privateCallAudit.getRounded_of_duration_in_min()+" min with "+privateCallAudit.getCallingUser().getName()+" => "+privateCallAudit.getCoins()+" gems";
                // Example: a 3 minute call worth 30 gems produces "Private Call of 3 min with "
                // plus the caller's name plus " => 30 gems".
                addToHistoryOfHost(history_text,privateCallAudit.getReceivingUser().getId());


            }







        }


    }



    /**
     * Uses the same guards, promotion rule and counters as
     * addToPrivateCallAuditDatabaseAndIncrement. It writes no calls_made or calls_received
     * documents, and it logs history through addToHistoryOfHostForPrivateCall.
     */
    public void addToPrivateCallAuditDatabaseAndIncrementPerMinute(PrivateCallAudit privateCallAudit, String channelName) {
        if ( privateCallAudit!=null
                && (privateCallAudit.getCallingUser()!=null && privateCallAudit.getCallingUser().getId()!=null)
                && (privateCallAudit.getReceivingUser()!=null && privateCallAudit.getReceivingUser().getId()!=null)
                && channelName!=null
                && ChannelNameProviderPCAudit.isDifferentThanStoredChannelName(channelName)
        ){



            //is our promotion not applied ? ? only then increment otherwise dont.
            if(!(privateCallAudit.getCallingUser()!=null && privateCallAudit.getReceivingUser()!=null && privateCallAudit.getCallingUser().getPromotion_enabled()!=null && privateCallAudit.getReceivingUser().getPromotion_enabled()!=null && privateCallAudit.getCallingUser().getPromotion_enabled() && privateCallAudit.getReceivingUser().getPromotion_enabled()
                    )


            ){

                //update the user's details in the database.
                Log.d("Akbar","addToPrivateCallAuditDatabaseAndIncrement Called");

                // Built only when at least one user is not promoted, as in the method above.
                Map<String, Object> data = new HashMap<>();
                //user is the receiving user
                data.put("user", privateCallAudit.getReceivingUser());
                //number of private calls
                data.put("number_of_private_calls",  FieldValue.increment(1));
                // Duration and minutes are added as given, so every call adds the full amounts it
                // carries to the running totals.
                data.put("seconds_of_private_calls", FieldValue.increment(privateCallAudit.getDuration_of_call()));
                //total number of minutes -->
                data.put("rounded_minutes_of_private_calls",  FieldValue.increment(privateCallAudit.getRounded_of_duration_in_min()));
                //gems for private calls
                data.put("gems_for_private_calls",FieldValue.increment(privateCallAudit.getCoins()));
                //add to the gems_total
                data.put("gems_total", FieldValue.increment(privateCallAudit.getCoins()));

                // Merged into the receiving user's summary document with the other counters kept
                // intact.
                db.collection(AUDIT_DB).document(privateCallAudit.getReceivingUser().getId()).set(data, SetOptions.merge());



                //add to the history list.
                String history_text="Private Call of "+privateCallAudit.getRounded_of_duration_in_min()+" min with "+privateCallAudit.getCallingUser().getName()+" => "+privateCallAudit.getCoins()+" gems";
                // Passes the channel name along with the text and receiver id.
                addToHistoryOfHostForPrivateCall(history_text,privateCallAudit.getReceivingUser().getId(), channelName);


            }







        }


    }

    /**
     * Credits a gift after two chained reads: first the receiver's Users document, then, inside
     * that callback, the sender's. Counters are written only when both reads succeed and both
     * documents exist. A null receiver id or gems turns the call into a no-op, and gems must be
     * non-null because it feeds FieldValue.increment.
     */
    public void incrementForGifts(String gift_receiver_user_id, Long gems, String currentUserId) {

        //find the user who is receiving the gift.
        if(gift_receiver_user_id!=null && gems!=null){


            // A default get tries the server first and falls back to the cache when offline,
            // unlike the server-only read on the stats screen.
            db.collection("Users").document(gift_receiver_user_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if(task.isSuccessful() && task.getResult().exists()){
                        User receivingUser=task.getResult().toObject(User.class);

                        //you have got the receiving user, now get the current user.
                        db.collection("Users").document(currentUserId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {

                                // The sender is read only after the receiver has loaded, so the
                                // promotion rule can see both flags together.
                                if(task.isSuccessful() && task.getResult().exists()){
                                    User currentUser=task.getResult().toObject(User.class);

                                    //is our promotion not applied ? ? only then increment otherwise dont.
                                    if(!(receivingUser.getPromotion_enabled()!=null & currentUser.getPromotion_enabled()!=null && (receivingUser.getPromotion_enabled() && currentUser.getPromotion_enabled()))){

                                        if(receivingUser ==null)
                                            return;


                                        // Reached unless both users have promotion_enabled true.
                                        // The single & evaluates both null checks, which gives the
                                        // same result as && here because neither side has side
                                        // effects.
                                        Map<String, Object> data = new HashMap<>();
                                        //update the receiving user
                                        data.put("user", receivingUser);
                                        // Gifts have their own counter, and gems_total is raised
                                        // by the same amount.
                                        data.put("gems_for_gifts",FieldValue.increment(gems));
                                        //add to the gems_total
                                        data.put("gems_total", FieldValue.increment(gems));
                                        // Keyed by the receiver id passed in, not by an id read
                                        // from the loaded user.
                                        db.collection(AUDIT_DB).document(gift_receiver_user_id).set(data, SetOptions.merge());


                                        //adding to the history.
                                        String text="Gift received from "+currentUser.getName()+" => "+gems+" gems ";
                                        // Example: a 10 gem gift produces "Gift received from "
                                        // plus the sender's name plus " => 10 gems ", with the
                                        // trailing space.
                                        addToHistoryOfHost(text, gift_receiver_user_id);

                                    }


                                }

                            }
                        });

                    }
                }
            });

        }
    }

    /**
     * Same flow as incrementForGifts and the same gems_for_gifts counter; only the history text
     * differs, ending in "in Private Video Call".
     */
    public void incrementForGiftsVideoCall(String gift_receiver_user_id, Long gems, String currentUserId) {

        //find the user who is receiving the gift.
        if(gift_receiver_user_id!=null && gems!=null){


            db.collection("Users").document(gift_receiver_user_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if(task.isSuccessful() && task.getResult().exists()){
                        User receivingUser=task.getResult().toObject(User.class);

                        //you have got the receiving user, now get the current user.
                        db.collection("Users").document(currentUserId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {

                                // Runs only once the receiver's read has succeeded, as in
                                // incrementForGifts.
                                if(task.isSuccessful() && task.getResult().exists()){
                                    User currentUser=task.getResult().toObject(User.class);

                                    //is our promotion not applied ? ? only then increment otherwise dont.
                                    if(!(receivingUser.getPromotion_enabled()!=null & currentUser.getPromotion_enabled()!=null && (receivingUser.getPromotion_enabled() && currentUser.getPromotion_enabled()))){

                                        if(receivingUser ==null)
                                            return;


                                        Map<String, Object> data = new HashMap<>();
                                        //update the receiving user
                                        data.put("user", receivingUser);
                                        // Shares the gift counter, so video-call gifts and other
                                        // gifts are not told apart in the summary.
                                        data.put("gems_for_gifts",FieldValue.increment(gems));
                                        //add to the gems_total
                                        data.put("gems_total", FieldValue.increment(gems));
                                        db.collection(AUDIT_DB).document(gift_receiver_user_id).set(data, SetOptions.merge());


                                        //adding to the history.
                                        String text="Gift received from "+currentUser.getName()+" => "+gems+" gems in Private Video Call";
                                        // Only this history line marks the gift as coming from a
                                        // private video call.
                                        addToHistoryOfHost(text, gift_receiver_user_id);

                                    }


                                }

                            }
                        });

                    }
                }
            });

        }
    }

    /**
     * Same two-read flow and promotion rule as incrementForGifts, but it credits gems_for_messages
     * instead of gifts.
     */
    public void incrementForMessages(String message_receiver_id, Long gems, String currentUserId) {
        //find the user who is receiving the message.
        if(message_receiver_id!=null && gems!=null){


            db.collection("Users").document(message_receiver_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    if(task.isSuccessful() && task.getResult().exists()){
                        User receivingUser=task.getResult().toObject(User.class);

                        //you have got the receiving user, now get the current user.
                        db.collection("Users").document(currentUserId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(Task<DocumentSnapshot> task) {

                                if(task.isSuccessful() && task.getResult().exists()){
                                    User currentUser=task.getResult().toObject(User.class);

                                    //is our promotion not applied ? ? only then increment otherwise dont.
                                    if(!(receivingUser.getPromotion_enabled()!=null & currentUser.getPromotion_enabled()!=null && (receivingUser.getPromotion_enabled() && currentUser.getPromotion_enabled()))){

                                        if(receivingUser ==null)
                                            return;


                                        Map<String, Object> data = new HashMap<>();
                                        //update the receiving user
                                        data.put("user", receivingUser);
                                        // Message earnings get their own counter, while gems_total
                                        // is raised by the same amount.
                                        data.put("gems_for_messages",FieldValue.increment(gems));
                                        //add to the gems_total
                                        data.put("gems_total", FieldValue.increment(gems));
                                        db.collection(AUDIT_DB).document(message_receiver_id).set(data, SetOptions.merge());


                                        //adding to the history.
                                        String text="Received Message from "+currentUser.getName()+" => "+gems+" gems ";
                                        // Example: a message worth 2 gems produces "Received
                                        // Message from " plus the sender's name plus " => 2 gems
                                        // ".
                                        addToHistoryOfHost(text, message_receiver_id);

                                    }


                                }

                            }
                        });

                    }
                }
            });

        }
    }





    /**
     * Appends one history entry for a host. document() with no argument creates a fresh random id,
     * so each call adds a new entry and never overwrites one. Timestamp.now() takes the device
     * clock at the time of the call, not server time.
     */
    private void addToHistoryOfHost( String text, String userId) {

        Map<String,Object> map=new HashMap<>();
        map.put("text",text);
        map.put("timestamp", Timestamp.now());

        // A null userId writes nothing, so the entry is dropped silently.
        if(userId!=null){
            db.collection("Hosts_History").document(userId).collection("History").document().set(map);
        }

    }

    /**
     * Writes the same text and timestamp entry to the same Hosts_History path as
     * addToHistoryOfHost, with a new generated document id on each call.
     */
    private void addToHistoryOfHostForPrivateCall( String text, String userId, String channel) {

        Map<String,Object> map=new HashMap<>();
        map.put("text",text);
        map.put("timestamp", Timestamp.now());

        if(userId!=null){
            db.collection("Hosts_History").document(userId).collection("History").document().set(map);
        }

    }









}
