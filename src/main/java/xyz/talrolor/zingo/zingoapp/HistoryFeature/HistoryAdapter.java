/*
 * Binds each HistoryItem to a card showing name, region and avatar, and wires the card's actions:
 * open the other user's profile, start a chat, delete the entry, like and report. When each view
 * holder is created it reads the current user's Users document from the server. Only after that
 * read succeeds do the like and report buttons get listeners, because both need the fetched User.
 * Every click listener reads the holder's historyItem field at click time, so a recycled holder
 * acts on the entry it currently shows. Deleting only changes Firestore; the activity's snapshot
 * listener then supplies the refreshed list.
 */
package xyz.talrolor.zingo.zingoapp.HistoryFeature;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.squareup.picasso.Picasso;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.ChatFeature.ChatUser;
import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.Utils.CommonFunctionality;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private List<HistoryItem> historyItems;
    FirebaseFirestore db;
    String mCurrentUserId;
    CommonFunctionality commonFunctionality;



    /**
     * The list is held by reference and never changed here, because the activity replaces the
     * whole adapter on each snapshot.
     */
    public HistoryAdapter(List<HistoryItem> historyItems) {
        this.historyItems = historyItems;
        db = FirebaseFirestore.getInstance();

        mCurrentUserId = FirebaseAuth.getInstance().getUid();
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item_layout, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        // bind stores the item on the holder, which is where the listeners set up in the
        // constructor look for it.
        holder.bind(historyItems.get(position));
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bind before the card is shown and reread by each click listener.
         */
        HistoryItem historyItem;
        ImageView user_image_iv;
        ImageView delete_btn,like_btn,report_btn;
        TextView name_tv,country_tv;
        View message_rl;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            user_image_iv=itemView.findViewById(R.id.user_iv);
            name_tv=itemView.findViewById(R.id.name_tv);
            country_tv=itemView.findViewById(R.id.country_tv);
            message_rl=itemView.findViewById(R.id.message_rl);
            delete_btn=itemView.findViewById(R.id.delete_btn);

            like_btn=itemView.findViewById(R.id.like_iv);
            report_btn=itemView.findViewById(R.id.report_iv);


            user_image_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(view.getContext(), ProfileOthersActivity.class);
                    // The entry's id is passed as the other user's id, so history documents are
                    // keyed by that user.
                    intent.putExtra("other_user_id",historyItem.getId());
                    view.getContext().startActivity(intent);
                }
            });

            message_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("Screamo", "sendToChatActivity called 1");
                    // history_time fills the fifth ChatUser argument, and the last two arguments
                    // are left null.
                    ChatUser chatUser=new ChatUser(historyItem.getId(),historyItem.getThumb_image(),historyItem.getName()
                    ,historyItem.getRegion(),historyItem.getHistory_time(),null,null);

                    // the current user fetch may not have finished (or may have failed) yet
                    if(commonFunctionality==null) {
                        // Falls back to an instance built from the clicked view's context. The
                        // user fetch below replaces it with its own instance if it succeeds later.
                        commonFunctionality=new CommonFunctionality(view.getContext());
                    }
                    commonFunctionality.sendToChatActivity(chatUser,mCurrentUserId);
                }
            });
            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes History/<current uid>/History_Users/<entry id>, the same path the
                    // activity listens on, so the card vanishes on the next snapshot.
                    db.collection("History")
                            .document(mCurrentUserId)
                            .collection("History_Users")
                            .document(historyItem.getId())
                            .delete();
                }
            });

            // One server read per created holder. Source.SERVER bypasses the cache, so offline the
            // task fails and like and report stay without listeners.
            db.collection("Users").document(mCurrentUserId).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                    if(task.isSuccessful()) {
                        // The listeners below capture this User, so every like or report uses the
                        // state read here, not a fresh read per click.
                        User currentUser = task.getResult().toObject(User.class);


                        // Overwrites any instance the message click may have created earlier.
                        commonFunctionality=new CommonFunctionality(like_btn.getContext());

                        like_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                commonFunctionality.likeFunction(currentUser,historyItem.convertHistoryItemToUser());
                            }
                        });

                        report_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The cast requires the card's context to be an Activity.
                                commonFunctionality.showReportingDialog((Activity) view.getContext(),historyItem.convertHistoryItemToUser(),currentUser);

                            }
                        });

                    }
                }
            });
        }

        public void bind(HistoryItem historyItem) {
            this.historyItem = historyItem;
            name_tv.setText(historyItem.getName());
            country_tv.setText(historyItem.getRegion());


            // The avatar drawable shows until the image loads. This uses the full image, while
            // chat is given the thumbnail.
            Picasso.get().load(historyItem.getImage()).placeholder(R.drawable.avatar).into(user_image_iv);



            Log.d("HistoryFragmnet Image-",historyItem.getImage());
        }
    }

    private void checkForGemsAndShowDialog(Long gems){


    }


}
