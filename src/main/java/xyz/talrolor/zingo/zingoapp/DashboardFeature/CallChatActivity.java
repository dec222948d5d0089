/*
 * Lets the user type a share id, finds the one user stored with that share id on the server, and
 * then lists that user's chat partners live, newest first. The lookup is a one-shot server query.
 * The chat list is a Firestore snapshot listener whose registration is kept in a field, so only
 * one listener is active at a time. That listener is removed when a new lookup starts and when the
 * activity is destroyed. Other icons open the settings, profile and user search screens, and a
 * saved preference can hide the list.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.List;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatUser;
import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatUsersAdapter2;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SearchUsersFeature.SearchUsersActivity;
import xyz.talrolor.zingo.zingoapp.Settings.SettingsActivity;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

public class CallChatActivity extends AppCompatActivity {
    EditText share_id_et;
    TextView search_users_tv;
    String mCurrentUserId;
    FirebaseFirestore db;
    RecyclerView chatUsers_recycler_view;
    ChatUsersAdapter2 chatUsersAdapter;
    /**
     * Holds the listener of the latest lookup, or null before any lookup has matched a user.
     */
    ListenerRegistration chatUsersRegistration;
    ImageView settings_iv, history_iv;
    Button show_chats_btn;

    Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_chat);
        db = FirebaseFirestore.getInstance();
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Log.d("MessageFragment", "1");
        settings_iv = findViewById(R.id.settings_iv);
        history_iv = findViewById(R.id.history_iv);
        search_users_tv = findViewById(R.id.find_users_tv);
        share_id_et = findViewById(R.id.getId_tv);
        show_chats_btn = findViewById(R.id.button);
        chatUsers_recycler_view = findViewById(R.id.chat_user_recycler_view);
        // A RecyclerView shows nothing without a layout manager, so it is set here, before any
        // adapter arrives from a lookup.
        chatUsers_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        goToSettingsActivity();
        goToProfileActivity();
        goToSearchActivity();
        // Only hides the list. A lookup still fills an adapter, but it stays invisible.
        setVisibleInvisibleChats();
        show_chats_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChatUsersBasedOnShareId(share_id_et.getText().toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops Firestore from delivering snapshots to this destroyed
        // activity and its views.
        if (chatUsersRegistration != null) {
            chatUsersRegistration.remove();
        }
    }

    private void setVisibleInvisibleChats() {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("chats_invisible",this);
        long val =  sharedPrefUtil.getLongFromCustomPreference("visibility");
        // Only the stored value 1 hides the list; any other value leaves it visible.
        if(val == 1){
            chatUsers_recycler_view.setVisibility(View.INVISIBLE);
        }
    }

    private void goToSearchActivity() {
        search_users_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CallChatActivity.this, SearchUsersActivity.class);
                startActivity(intent);
            }
        });
    }

    private void goToSettingsActivity() {
        settings_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CallChatActivity.this, SettingsActivity.class);
                startActivity(intent);

            }
        });

    }

    private void goToProfileActivity() {
        history_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CallChatActivity.this, ProfileActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Two steps. First, a server query maps the share id to a user. Then a live listener on that
     * user's chat partners rebuilds the list on every change. An empty or unknown share id matches
     * no user and only shows "User Not Found".
     */
    private void getChatUsersBasedOnShareId(final String shareId) {
        db.collection("Users")
                .whereEqualTo("share_id",shareId)
                .limit(1)
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Lookup failed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (task!=null && task.getResult()!=null && !task.getResult().isEmpty()) {
                            // Because of limit(1), the result holds at most one document, even if
                            // several users have the same share id.
                            DocumentSnapshot documentSnapshot = task.getResult().getDocuments().get(0);
                            final User user = documentSnapshot.toObject(User.class);
                            final String id = user.getId();
                            // Only the last looked-up user's chats are followed: the listener of
                            // the lookup before is removed.
                            if (chatUsersRegistration != null) {
                                chatUsersRegistration.remove();
                            }
                            // The partners are read from Chat_Users/{id}/Users and sorted by
                            // last_time, largest first. The query also reads again whenever one of
                            // those documents changes.
                            chatUsersRegistration = db.collection("Chat_Users")
                                    .document(id)
                                    .collection("Users")
                                    .orderBy("last_time", Query.Direction.DESCENDING)
                                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                                        @Override
                                        public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                                            // On a listener error the current adapter stays as it
                                            // is, so the list keeps its last contents.
                                            if (error != null) {
                                                Log.d("MessageFragment", "10");
                                                return;
                                            }
                                            // The list is rebuilt from the whole snapshot on each
                                            // event, not patched, so removed partners disappear
                                            // too.
                                            List<ChatUser> chatUsers = new ArrayList<>();
                                            for (QueryDocumentSnapshot doc : value) {
                                                Log.d("MessageFragment", "100");
                                                ChatUser chatUser = doc.toObject(ChatUser.class);
                                                chatUsers.add(chatUser);
                                            }
                                            // A new adapter is made per event, and each gets the
                                            // looked-up user.
                                            chatUsersAdapter = new ChatUsersAdapter2(user,chatUsers, CallChatActivity.this);
                                            chatUsers_recycler_view.setAdapter(chatUsersAdapter);
                                            Log.d("MessageFragment", "1000");


                                        }
                                    });
                        }
                        else{
                            Toast.makeText(getApplicationContext(),"User Not Found", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

}
