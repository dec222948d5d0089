/*
 * Lists friends in a RecyclerView, each row showing name, country and a round thumbnail. Click
 * listeners are set once per holder when it is created, and they read the holder's friend field at
 * click time, so they follow whichever Friend bind last stored. Both the avatar and the whole row
 * open ProfileOthersActivity with that friend's id as other_user_id.
 */
package xyz.talrolor.zingo.zingoapp.FriendsFeature;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.R;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder>{
    private List<Friend> friends;

    public FriendsAdapter(List<Friend> friends){
        this.friends = friends;
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        holder.bind(friends.get(position));
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    class FriendViewHolder extends RecyclerView.ViewHolder {
        Friend friend;
        TextView name_tv;
        TextView country_tv;
        CircleImageView dp_cv;
        RelativeLayout item_friend_rl;

        public FriendViewHolder(View itemView) {
            super(itemView);

            name_tv = itemView.findViewById(R.id.name_tv);
            country_tv = itemView.findViewById(R.id.country_tv);
            dp_cv = itemView.findViewById(R.id.dp_cv);
            item_friend_rl = itemView.findViewById(R.id.friend_rl);


            // The avatar and the row share one target, so tapping either lands on the same
            // profile.
            dp_cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), ProfileOthersActivity.class);
                    i.putExtra("other_user_id", friend.getId());

                    v.getContext().startActivity(i);
                }
            });

            item_friend_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), ProfileOthersActivity.class);
                    i.putExtra("other_user_id", friend.getId());

                    v.getContext().startActivity(i);
                }
            });


        }

        /**
         * Stores the friend first, because the listeners created in the constructor read this
         * field when tapped.
         */
        public void bind(Friend friend) {
            this.friend = friend;
            name_tv.setText(friend.getName());
            country_tv.setText(friend.getCountry());

            // The avatar drawable shows while Picasso loads the thumbnail, which also replaces the
            // previous friend's image on a reused row.
            Picasso.get()
                    .load(friend.getThumb_image())
                    .placeholder(R.drawable.avatar)
                    .into(dp_cv);
        }
    }
}
