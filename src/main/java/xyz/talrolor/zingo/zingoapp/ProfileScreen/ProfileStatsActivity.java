/*
 * Shows another user's gem and purchase statistics. onCreate takes the user id from the launching
 * intent, binds the seven text views, and then reads that user's document from the Users
 * collection on the server. When the read completes, the callback fills the views. The view fields
 * are shared between initUI and that callback, so they must be bound before the result arrives.
 */
package xyz.talrolor.zingo.zingoapp.ProfileScreen;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.TimeUtil;

public class ProfileStatsActivity extends OnlineOfflineActivity {


    /**
     * Firestore handle obtained in onCreate and used only by the fetch below.
     */
    FirebaseFirestore db;
    /**
     * Id of the user whose stats are shown, taken from the "other_user_id" extra; it is used
     * directly as the document id in Users, so the launching intent has to supply it.
     */
    String other_user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_stats);
        db= FirebaseFirestore.getInstance();
        other_user_id=getIntent().getStringExtra("other_user_id");
        // Views are bound before the fetch starts because the completion callback writes straight
        // into these fields.
        initUI();
        getOtherUserDetailsAndSetInRespectiveTextViews();
    }


    //create variables for views
    TextView aps_current_gems_tv, aps_total_gems_tv,
            aps_most_recent_coins_tv, aps_times_purchased_tv,
            aps_gems_spent_till_tv, aps_most_recent_date_tv,
            aps_recent_gems_purchased_amt_tv;



    //find the views
    private void initUI() {
        aps_current_gems_tv=findViewById(R.id.aps_current_gems_tv);
        aps_total_gems_tv=findViewById(R.id.aps_total_gems_tv);
        aps_most_recent_coins_tv=findViewById(R.id.aps_most_recent_coins_tv);
        aps_times_purchased_tv=findViewById(R.id.aps_times_purchased_tv);
        aps_gems_spent_till_tv=findViewById(R.id.aps_gems_spent_till_tv);
        aps_most_recent_date_tv=findViewById(R.id.aps_most_recent_date_tv);
        aps_recent_gems_purchased_amt_tv=findViewById(R.id.aps_recent_gems_purchased_amt_tv);

    }

    //this fetches the details from the user collection and sets it in the text views.
    private void getOtherUserDetailsAndSetInRespectiveTextViews() {

        // Source.SERVER skips the local cache, so only freshly read values are shown; if the read
        // fails, for example while offline, the views are left untouched.
        db.collection("Users").document(other_user_id).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                // Fills the views only on a successful read of an existing document, since
                // getData() is null when the document is absent. Each number becomes text by
                // concatenation with an empty string. The date view is set only when a recent
                // purchase timestamp exists.
                if(task.isSuccessful() && task.getResult().getData()!=null){

                    //this will collect the data and map it to a user object.
                    User otherUser = task.getResult().toObject(User.class);

                    //current gems.
                    aps_current_gems_tv.setText(""+otherUser.getGems());

                    //total gems.
                    aps_total_gems_tv.setText(""+otherUser.getTotal_gems_purchased());

                    //most recent coins.
                    aps_most_recent_coins_tv.setText(""+otherUser.getRecent_gems_purchase());

                    //times purchased.
                    aps_times_purchased_tv.setText(""+otherUser.getTimes_purchased());

                    //gems spent till.
                    aps_gems_spent_till_tv.setText(""+otherUser.getGems_spent());

                    //last most purchase amount.
                    aps_recent_gems_purchased_amt_tv.setText(""+otherUser.getRecent_purchase_amount());
                    //recent purchased date.
                    if (otherUser.getRecent_purchase_timestamp() != null)
                        aps_most_recent_date_tv.setText("" + TimeUtil.getFirebaseTimestampInDate(otherUser.getRecent_purchase_timestamp()));

                }
            }
        });




    }



}
