package xyz.talrolor.zingo.zingoapp.ChatFeature;

import static org.junit.Assert.assertEquals;
import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.find;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.started;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import xyz.talrolor.zingo.zingoapp.DashboardFeature.CallChatActivity;
import xyz.talrolor.zingo.zingoapp.R;

/** Staff tool: a user's chats found by share id, and chatting as that user. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivity2Test {

    @Test
    public void staffOpensAUsersChatAndSendsAsThatUser() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseAuth.setUid("staff");
        put("Users/ann", "id", "ann", "name", "Ann", "share_id", "123456");
        put("Users/bob", "id", "bob", "name", "Bob", "image", "http://x/bob.png");
        put("Chat_Users/ann/Users/bob", "id", "bob", "name", "Bob", "last_message", "hi", "last_time", Timestamp.now(), "readStatus", false);

        CallChatActivity staff = Robolectric.buildActivity(CallChatActivity.class).setup().get();
        ((EditText) staff.findViewById(R.id.getId_tv)).setText("123456");
        staff.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView chats = staff.findViewById(R.id.chat_user_recycler_view);
        chats.measure(0, 0);
        chats.layout(0, 0, 480, 800);
        assertEquals("hi", ((TextView) chats.getChildAt(0).findViewById(R.id.last_message_tv)).getText().toString());
        chats.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, doc("Chat_Users/ann/Users/bob").getBoolean("readStatus"));

        Intent intent = find(started(), ChatActivity2.class);
        assertEquals("ann", intent.getStringExtra("current_id"));
        ChatActivity2 chat = Robolectric.buildActivity(ChatActivity2.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        EditText box = chat.findViewById(R.id.messageEditText);
        box.setText("hello bob");
        chat.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", box.getText().toString());
        chat.findViewById(R.id.sendBtn).performClick();
        ShadowLooper.idleMainLooper();

        Task<QuerySnapshot> messages = FirebaseFirestore.getInstance().collection("Chats").document("annbob").collection("Messages").get(Source.SERVER);
        ShadowLooper.idleMainLooper();
        assertEquals(1, messages.getResult().size());
        assertEquals("ann", messages.getResult().getDocuments().get(0).getString("sent_by_id"));
        assertEquals("hello bob", doc("Chat_Users/bob/Users/ann").getString("last_message"));
        assertEquals(false, doc("Chat_Users/bob/Users/ann").getBoolean("readStatus"));
        RecyclerView list = chat.findViewById(R.id.message_recycler_view);
        assertEquals("hello bob", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_tv)).getText().toString());
    }
}
