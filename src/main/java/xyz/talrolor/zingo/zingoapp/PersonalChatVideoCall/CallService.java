package xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.PremiumFeature.PurchaseGemsActivity;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

/**
 * Starts outgoing calls and opens the call screen for incoming ones. Every In_Call and Users read
 * here uses Source.SERVER, so cached data never decides whether a call may start.
 */
public class CallService {
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    Context context;
    CallDetails callDetails;

    public CallService(Context context, CallDetails callDetails) {
        this.context = context;
        this.callDetails = callDetails;
    }

    public void showDialogPurchaseGemsToCall() {
        // first check whether the user has enough gems to call or not
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("gems_static", context);
        // Price of one call, read from the "gems_static" preferences. It is shown in both dialogs
        // and passed on as gems_per_min.
        Long gems_call = sharedPrefUtil.getLongFromCustomPreference("gems_call");
        db.collection("Users").document(callDetails.getCaller_id()).get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        DocumentSnapshot documentSnapshot = task.isSuccessful() ? task.getResult() : null;
                        // If the read fails, no dialog is shown at all.
                        if (documentSnapshot != null) {
                            Long currentGems = documentSnapshot.getLong("gems");
                            // A missing gems field counts as not enough. An equal balance is
                            // enough, for example 10 gems for a 10-gem call.
                            if (currentGems != null && currentGems >= gems_call) {
                                // display alert dialog which will mention the cost for making a call
                                new AlertDialog.Builder(context)
                                        .setMessage("It costs \uD83D\uDC8E " + String.valueOf(gems_call) + " to make a private call. \nCalls shorter than 1 minute are rounded to 1 minute.")
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // user is choosing to start call, check whether the receiver is free before sending them to the call
                                                String callerId = FirebaseAuth.getInstance().getUid();
                                                // Self-calls are refused before anything is read or
                                                // written for the receiver.
                                                if (callDetails.getReceiver_id().equals(callDetails.getCaller_id())) {
                                                    // The user is trying to call himself
                                                    Toast.makeText(context, "You cannot call yourself!", Toast.LENGTH_LONG).show();
                                                } else {
                                                    sendToPrivateVideoCallActivityWhileCheckingInCall(gems_call);
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", null)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } else {
                                // user does not have enough gems
                                new AlertDialog.Builder(context)
                                        .setMessage("It costs \uD83D\uDC8E " + String.valueOf(gems_call) + " to make a private call. \nCalls shorter than 1 minute are rounded to 1 minute.")
                                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                            // With too few gems, Continue only opens the purchase
                                            // screen and no call is started.
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Toast.makeText(context, "Please buy gems", Toast.LENGTH_LONG).show();
                                                Intent intent = new Intent(context, PurchaseGemsActivity.class);
                                                context.startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton("Cancel", null)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        }
                    }
                });
    }

    /**
     * Only an explicit in_call of true blocks the call. A missing document, a missing field or
     * false lets it go ahead.
     */
    public void sendToPrivateVideoCallActivityWhileCheckingInCall(Long gems_per_min) {
        db.collection("In_Call").document(callDetails.receiver_id).get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // if the receiver is not in call that is if he didn't exist in the database or if he is not in call which I will check using in_call field, then send the caller to VideoCall activity
                        if (task.isSuccessful()) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                DocumentSnapshot documentSnapshot = task.getResult();
                                // A document that does not exist yields null here, which counts as
                                // not in a call.
                                Boolean in_call_data = documentSnapshot.getBoolean("in_call");
                                Timestamp time_data = (Timestamp) documentSnapshot.get("time");

                                if (in_call_data != null && in_call_data == true) {
                                    // the receiver is already in some call
                                    checkAndShowToast(callDetails.receiver_id, time_data, gems_per_min);
                                } else {
                                    // the receiver is not in call
                                    setCallDetailsInDB();
                                    sendToPrivateVideoChatActivityForOutgoingCall(gems_per_min);
                                }
                            } else {
                                // A failed read or a null result is treated as busy, and nothing
                                // is written.
                                justShowToast();
                            }
                        } else {
                            justShowToast();
                        }
                    }
                });
    }

    /**
     * Same busy check as the paid path, but it always passes 0 as gems_per_min.
     */
    public void sendToPrivateVideoCallActivityWhileCheckingInCallFree() {
        db.collection("In_Call").document(callDetails.receiver_id).get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // if the receiver is not in call that is if he didn't exist in the database or if he is not in call which I will check using in_call field, then send the caller to VideoCall activity
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                DocumentSnapshot documentSnapshot = task.getResult();
                                Boolean in_call_data = documentSnapshot.getBoolean("in_call");
                                Timestamp time_data = (Timestamp) documentSnapshot.get("time");

                                if (in_call_data != null && in_call_data == true) {
                                    // the receiver is already in some call
                                    checkAndShowToast(callDetails.receiver_id, time_data, 0L);
                                } else {
                                    // the receiver is not in call
                                    setCallDetailsInDB();
                                    sendToPrivateVideoChatActivityForOutgoingCall(0L);
                                }
                            } else {
                                justShowToast();
                            }
                        } else {
                            justShowToast();
                        }
                    }
                });
    }


    private void justShowToast() {
        Toast.makeText(context, "The user is busy in another call", Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the caller's side with purpose "call", the call details and the per-minute price.
     */
    private void sendToPrivateVideoChatActivityForOutgoingCall(Long gems_per_min) {
        Intent intent = new Intent(context, PrivateVideoCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // purpose -> whether to receive a call or initiate a call
        intent.putExtra("purpose", "call");
        intent.putExtra("CallDetails", callDetails);
        intent.putExtra("gems_per_min", gems_per_min);
        // Written before the activity starts. It overwrites the receiver's single Notifications_VC
        // document, so only the latest caller is kept there.
        addNotificationInDatabase();
        // setFlags replaces all earlier flags, so the intent starts with only
        // FLAG_ACTIVITY_NEW_TASK. A non-Activity context needs that flag to start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void addNotificationInDatabase() {
        Map<String, Object> notification = new HashMap<>();
        notification.put("sent_by_id", callDetails.getCaller_id());
        notification.put("received_by_id", callDetails.getReceiver_id());
        notification.put("name", callDetails.getCaller_name());
        // Timestamp.now() is the device clock, not server time.
        notification.put("time", Timestamp.now());
        db.collection("Notifications_VC").document(callDetails.getReceiver_id()).set(notification);
    }

    /**
     * Judges staleness by the server clock, not the device clock. It writes a server-filled
     * timestamp to TimeStamp_Checker under user_id, reads it back and compares the given In_Call
     * time against it.
     */
    private void checkAndShowToast(String user_id, Timestamp timestamp, Long gemsPerMin) {
        // write a server timestamp, read it back and compare it with the given timestamp.
        // if the timestamp is too old set in call to false, otherwise show the toast
        db.collection("TimeStamp_Checker").document(user_id).set(new TimestampGetter())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // This read runs whether or not the write above succeeded.
                        db.collection("TimeStamp_Checker").document(user_id).get()
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful() && task.getResult() != null) {
                                            TimestampGetter timestampGetter = task.getResult().toObject(TimestampGetter.class);
                                            Date date = timestampGetter.getTimestampNow();
                                            Log.d("Billu Barber", "Called for In Call");
                                            // For example, server time 1000 s against a timestamp
                                            // of 300 s gives 700 > 600, so the entry is stale and
                                            // in_call is cleared.
                                            if (TimeValidityCheckerUtil.checkIfTimeValidInCallDb(date.getTime(), timestamp) == false) {
                                                // the timestamp is older than the allowed time
                                                setInCallFalse(user_id);
                                            } else {
                                                // the timestamp is still recent, so display the toast
                                                justShowToast();
                                            }
                                        } else {
                                            justShowToast();
                                        }
                                    }
                                });
                    }
                });
    }


    /**
     * set replaces the whole In_Call document, so any other fields on it are dropped.
     */
    private void setInCallFalse(String user_id) {
        Map<String, Object> data = new HashMap<>();
        data.put("in_call", false);
        data.put("time", Timestamp.now());
        db.collection("In_Call").document(user_id).set(data);
    }

    /**
     * Receiving side: purpose "receive", with no price extra, no busy check and no notification
     * write.
     */
    public void sendToPrivateVideoCallActivityToReceiveIncomingCall() {
        Intent intent = new Intent(context, PrivateVideoCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("purpose", "receive");
        intent.putExtra("CallDetails", callDetails);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void setCallDetailsInDB() {
        // set the call details in database
        db.collection("Private_Call").document(callDetails.receiver_id).set(callDetails);
    }

    /**
     * Same busy check as the paid path, but it opens FreePrivateVideoCallActivity.
     */
    public void sendToFreePrivateVideoCallActivityWhileCheckingInCall(Long gems_per_min) {
        db.collection("In_Call").document(callDetails.receiver_id).get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // if the receiver is not in call that is if he didn't exist in the database or if he is not in call which I will check using in_call field, then send the caller to VideoCall activity
                        if (task.isSuccessful()) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                DocumentSnapshot documentSnapshot = task.getResult();
                                Boolean in_call_data = documentSnapshot.getBoolean("in_call");
                                Timestamp time_data = (Timestamp) documentSnapshot.get("time");

                                if (in_call_data != null && in_call_data == true) {
                                    // the receiver is already in some call
                                    checkAndShowToast(callDetails.receiver_id, time_data, gems_per_min);
                                } else {
                                    // the receiver is not in call
                                    setCallDetailsInDB();
                                    sendToFreePrivateVideoChatActivityForOutgoingCall(gems_per_min);
                                }
                            } else {
                                justShowToast();
                            }
                        } else {
                            justShowToast();
                        }
                    }
                });
    }

    /**
     * Same as the paid outgoing path, but targets FreePrivateVideoCallActivity. gems_per_min is
     * passed through unchanged.
     */
    public void sendToFreePrivateVideoChatActivityForOutgoingCall(Long gems_per_min) {
        Intent intent = new Intent(context, FreePrivateVideoCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // purpose -> whether to receive a call or initiate a call
        intent.putExtra("purpose", "call");
        intent.putExtra("CallDetails", callDetails);
        intent.putExtra("gems_per_min", gems_per_min);
        addNotificationInDatabase();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
