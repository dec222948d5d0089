/*
 * Shows feed comments in a RecyclerView, each row with the commenter's avatar, name and comment
 * text. The adapter inflates one item_feed_comment row per holder and passes the comment at each
 * position to the holder's bind. Because rows are reused, bind fills every view and resets any
 * whose field is missing. Tapping the name or avatar opens the signed-in user's own profile when
 * the comment's author id matches their uid; otherwise it opens the other user's profile, passing
 * that id as an extra.
 */
package xyz.talrolor.zingo.zingoapp.FeedFeature.CommentInFeedPostFeature;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivity;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;

public class FeedCommentAdapter extends RecyclerView.Adapter<FeedCommentAdapter.FeedCommentViewHolder> {
    /**
     * The adapter reads comments by position at bind time and keeps a reference to the caller's
     * list, so changes to that list appear only after the caller notifies the adapter.
     */
    private List<FeedComment> feedComments;

    FirebaseFirestore db;

    public FeedCommentAdapter(List<FeedComment> feedComments) {
        this.feedComments = feedComments;
        db = FirebaseFirestore.getInstance();
    }

    @Override
    public FeedCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feed_comment, parent, false);
        return new FeedCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeedCommentViewHolder holder, int position) {
        holder.bind(feedComments.get(position));
    }

    @Override
    public int getItemCount() {
        return feedComments.size();
    }

    class FeedCommentViewHolder extends RecyclerView.ViewHolder{
        FeedComment feedComment;
        CircleImageView dp_comment;
        TextView comment_tv;
        TextView user_name_tv;

        public FeedCommentViewHolder(View itemView){
            super(itemView);

            dp_comment = itemView.findViewById(R.id.comment_dp);
            comment_tv = itemView.findViewById(R.id.comment_tv);
            user_name_tv = itemView.findViewById(R.id.username_tv);

        }

        /**
         * Fills all three views from the comment and replaces both click listeners, so a recycled
         * holder carries nothing over from its previous row. The anonymous listeners read the
         * feedComment parameter, so each one is fixed to the comment bound here.
         */
        public void bind(FeedComment feedComment){
            this.feedComment = feedComment;
            if(feedComment != null) {
                // A recycled row is cleared where the comment lacks a field, so nothing of the
                // comment it showed before stays.
                if(feedComment.getComment() != null) comment_tv.setText(feedComment.getComment());
                else comment_tv.setText("");

                if(feedComment.getUser() != null){
                    if(feedComment.getUser().getName() != null) user_name_tv.setText(feedComment.getUser().getName());
                    else user_name_tv.setText("");

                    // With no thumbnail the stock avatar is set; otherwise a reused row would keep
                    // the previous commenter's picture.
                    if(feedComment.getUser().getThumb_image() != null){
                        Picasso
                                .get()
                                .load(feedComment.getUser().getThumb_image())
                                .into(dp_comment);
                    }
                    else dp_comment.setImageResource(R.drawable.avatar);
                }
                else{
                    // With no user at all, the name is blanked and the stock avatar is shown.
                    user_name_tv.setText("");
                    dp_comment.setImageResource(R.drawable.avatar);
                }

                // Listeners are attached only when an author id exists, because the id decides
                // which profile screen opens and is passed on to it.
                if(feedComment.getUser() != null && feedComment.getUser().getId() != null){
                    user_name_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String uid = FirebaseAuth.getInstance().getUid();
                            // Example: a signed-in uid "u1" and an author id "u2" differ, so
                            // ProfileOthersActivity opens with other_user_id "u2". An author id of
                            // "u1" opens the own ProfileActivity with no extra.
                            if(!uid.equals(feedComment.getUser().getId())){
                                Intent i = new Intent(v.getContext(), ProfileOthersActivity.class);
                                i.putExtra("other_user_id", feedComment.getUser().getId());

                                v.getContext().startActivity(i);
                            }
                            else{
                                Intent i = new Intent(v.getContext(), ProfileActivity.class);
                                v.getContext().startActivity(i);
                            }
                        }
                    });

                    // Uses the same routing as the name, so a tap on either the avatar or the name
                    // leads to the same profile.
                    dp_comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String uid = FirebaseAuth.getInstance().getUid();

                            if (feedComment.getUser().getId() != null) {
                                if (!uid.equals(feedComment.getUser().getId())) {
                                    Intent i = new Intent(v.getContext(), ProfileOthersActivity.class);
                                    i.putExtra("other_user_id", feedComment.getUser().getId());

                                    v.getContext().startActivity(i);
                                } else {
                                    Intent i = new Intent(v.getContext(), ProfileActivity.class);
                                    v.getContext().startActivity(i);
                                }
                            }
                        }
                    });
                }
                else{
                    // Cleared so that a row reused for an authorless comment cannot open the
                    // previous comment's author.
                    user_name_tv.setOnClickListener(null);
                    dp_comment.setOnClickListener(null);
                }

            }
        }
    }
}
