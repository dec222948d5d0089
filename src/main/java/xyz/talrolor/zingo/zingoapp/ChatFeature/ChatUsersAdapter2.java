/*
 * Turns a list of ChatUser entries into rows of the item_chat_user layout. The adapter keeps the
 * looked-up user, the caller's list and one CommonFunctionality built from the activity. Each
 * holder remembers the ChatUser it last bound, and its click listener hands that entry and the
 * looked-up user's id to CommonFunctionality.
 */
package xyz.talrolor.zingo.zingoapp.ChatFeature;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.CommonFunctionality;
import xyz.talrolor.zingo.zingoapp.Utils.TimeUtil;

/**
 * The chat list of the looked-up user, one row per chat partner. A tap marks the last message
 * read for that user and opens ChatActivity2 acting as them.
 */
public class ChatUsersAdapter2 extends RecyclerView.Adapter<ChatUsersAdapter2.ChatUserViewHolder> {
    /**
     * The user whose chats are listed; their id is passed as the acting user on every tap.
     */
    private User lookedUpUser;
    /**
     * Kept as given, so after changing it the caller has to notify the adapter for rows to match.
     */
    private List<ChatUser> chatUsers;
    private CommonFunctionality commonFunctionality;

    public ChatUsersAdapter2(User lookedUpUser, List<ChatUser> chatUsers, Activity activity) {
        this.lookedUpUser = lookedUpUser;
        this.chatUsers = chatUsers;
        // One instance serves every row's click, created once with the activity it needs.
        this.commonFunctionality = new CommonFunctionality(activity);
    }

    @Override
    public ChatUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_user, parent, false);
        return new ChatUserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatUserViewHolder holder, int position) {
        // Position indexes straight into the list, so it must hold at least getItemCount() entries
        // at bind time.
        holder.bind(chatUsers.get(position));
    }

    @Override
    public int getItemCount() {
        return chatUsers.size();
    }

    class ChatUserViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on every bind; a recycled holder's click therefore acts on the entry it shows
         * now, not the one it was created for.
         */
        ChatUser chatUser;
        CircleImageView dp_cv;
        TextView name_tv;
        TextView last_message_tv;
        TextView time_tv;
        View unread_v;

        public ChatUserViewHolder(View itemView) {
            super(itemView);
            dp_cv = itemView.findViewById(R.id.dp_cv);
            name_tv = itemView.findViewById(R.id.name_tv);
            last_message_tv = itemView.findViewById(R.id.last_message_tv);
            time_tv = itemView.findViewById(R.id.time_tv);
            unread_v = itemView.findViewById(R.id.unread_v);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The read mark is written before the chat opens, with the looked-up user as
                    // the reader.
                    commonFunctionality.updateReadStatusOfLastMessage(chatUser, lookedUpUser.getId());
                    commonFunctionality.sendToChatActivityWithoutCheck2(lookedUpUser, chatUser, lookedUpUser.getId());
                }
            });
        }

        public void bind(ChatUser chatUser) {
            this.chatUser = chatUser;
            name_tv.setText(chatUser.getName());
            last_message_tv.setText(chatUser.getLast_message());
            // With no last_time the text is blanked instead of calling TimeUtil; an empty string
            // also clears text left from a recycled row.
            time_tv.setText(chatUser.getLast_time() != null ? TimeUtil.getFirebaseTimestampInDate(chatUser.getLast_time()) : "");
            // Only an explicit false is unread; the writers merge false for the receiver.
            unread_v.setVisibility(Boolean.FALSE.equals(chatUser.getReadStatus()) ? View.VISIBLE : View.INVISIBLE);
            // The avatar drawable shows until the thumbnail has loaded.
            Picasso.get()
                    .load(chatUser.getThumb_image())
                    .placeholder(R.drawable.avatar)
                    .into(dp_cv);
        }
    }
}
