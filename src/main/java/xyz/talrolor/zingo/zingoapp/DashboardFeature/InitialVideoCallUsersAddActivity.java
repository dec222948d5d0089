/*
 * Admin form that turns an existing user, found by share id, into a stored initial video call
 * entry. One click runs a chain of steps. A server query finds the user, whose id, images and name
 * are copied, along with the three typed messages and video URL, into an InitialPrivateCallUser.
 * That object is written to Static_Call_Videos/{times}/videos/{number}. After the write succeeds,
 * all entries under that times value are counted. The count is merged into a single summary
 * document as the field "number" plus times.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;

import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.InitialPrivateVideoCall.InitialPrivateCallUser;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;

public class InitialVideoCallUsersAddActivity extends OnlineOfflineActivity {
    EditText times_et, number_et, name_et, share_id_et, video_url_et, message1_et, message2_et, message3_et;
    Button addToDatabaseBtn;
    FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_video_call_users_add);
        initUI();
        // Set before the click listener is attached, so a click always finds db ready.
        db = FirebaseFirestore.getInstance();
        setBtnClickListener();

    }

    /**
     * There are no failure listeners anywhere in the chain, so a failed lookup, write or count
     * stops silently.
     */
    private void setBtnClickListener() {
        addToDatabaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (share_id_et.getText() != null) {
                    String shareId = share_id_et.getText().toString();

                    db.collection("Users")
                            .whereEqualTo("share_id",shareId)
                            .limit(1)
                            .get(Source.SERVER)
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    // When the query fails or no user has this share id, nothing is
                                    // written and no message is shown.
                                    if( task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty())
                                    {
                                        DocumentSnapshot documentSnapshot = task.getResult().getDocuments().get(0);
                                        User user = documentSnapshot.toObject(User.class);
                                        addToStaticVideoCallDb(user);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * The user comes from the lookup's toObject and is expected to be non-null. The typed messages
     * and URL are read at the moment the lookup completes, not when the button was clicked.
     */
    public void addToStaticVideoCallDb(User user) {

        InitialPrivateCallUser call_user = new InitialPrivateCallUser();
        call_user.setId(user.getId());
        call_user.setImage(user.getImage());
        call_user.setThumb_image(user.getThumb_image());
        call_user.setName(user.getName());
        if(message1_et.getText() != null) {
            call_user.setMessage1(message1_et.getText().toString());
        }
        if(message2_et.getText() != null) {
            call_user.setMessage2(message2_et.getText().toString());
        }
        if(message3_et.getText() != null) {
            call_user.setMessage3(message3_et.getText().toString());
        }
        if(video_url_et.getText() != null) {
            call_user.setVideo_url(video_url_et.getText().toString());
        }
        // The times and number texts become document ids. An empty value would make an invalid
        // path, which throws, so nothing is saved then. set() replaces any document already at
        // that path; once it is stored, the entries stored for that time are counted.
        final String times = times_et.getText().toString();
        if (times.isEmpty() || number_et.getText().toString().isEmpty()) {
            return;
        }
        // The times text names a parent document, and the number text names the entry inside its
        // videos subcollection.
        final CollectionReference videos = db.collection("Static_Call_Videos").document(times).collection("videos");
        // The count is started only in the success callback of the write. This ordering makes it
        // include the entry just written.
        videos.document(number_et.getText().toString()).set(call_user).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Reading from the server means the count reflects stored documents, not cached
                // ones.
                videos.get(Source.SERVER).addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // InitialPrivateVideoCall picks one of the first number{times} entries
                        Map<String, Object> count = new HashMap<>();
                        // size counts every document in the subcollection, whatever its id. For
                        // example, with times "3" and entries "1", "2" and "5", the stored value
                        // is number3 = 3.
                        count.put("number" + times, (long) queryDocumentSnapshots.size());
                        // merge keeps the counts of other times values. For example, an existing
                        // {number1: 4} becomes {number1: 4, number3: 3} rather than being
                        // replaced.
                        db.collection("Static_Number_Of_Call_Videos").document("number_of_videos").set(count, SetOptions.merge());
                    }
                });
            }
        });
    }

    private void initUI() {
        // Must run before setBtnClickListener, which attaches to addToDatabaseBtn, and before any
        // click reads these fields.
        times_et = findViewById(R.id.times_et);
        number_et = findViewById(R.id.number_et);
        name_et = findViewById(R.id.name_et);
        share_id_et = findViewById(R.id.share_id_et);
        video_url_et = findViewById(R.id.video_url_et);
        addToDatabaseBtn = findViewById(R.id.addToDatabaseBtn);
        message1_et = findViewById(R.id.message1_et);
        message2_et = findViewById(R.id.message2_et);
        message3_et = findViewById(R.id.message3_et);


    }
}
