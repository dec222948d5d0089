/*
 * Binds each AuditSummaryItem to a row showing the user's name, total gems, thumbnail and a P/N
 * promotion label. The view holder keeps the item it last bound, and its click handlers read that
 * field, so a recycled row acts on its current user. Tapping the thumbnail opens the user's
 * profile, and tapping the rest of the row opens the user's stats. Tapping the label flips
 * promotion_enabled in Firestore, and the activity's snapshot listener then shows the change.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature.AuditSummary;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileOthersActivity;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.AuditSummaryService;
import xyz.talrolor.zingo.zingoapp.R;

public class AuditSummaryAdapter extends RecyclerView.Adapter<AuditSummaryAdapter.PCSummaryItemViewHolder> {


    /**
     * Used as given and never changed here, since the activity builds a new adapter for each
     * snapshot instead.
     */
    private List<AuditSummaryItem> auditSummaryItems;
    FirebaseFirestore db;
    String mCurrentUserId;
    /**
     * Runs once per snapshot, because the activity makes a new adapter every time. It fetches the
     * Firestore instance that the label toggle writes through.
     */
    public AuditSummaryAdapter(List<AuditSummaryItem> auditSummaryItems) {
        this.auditSummaryItems = auditSummaryItems;
        db = FirebaseFirestore.getInstance();
        mCurrentUserId  = FirebaseAuth.getInstance().getUid().toString();
    }

    @Override
    public PCSummaryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pc_summary, parent, false);
        return new PCSummaryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PCSummaryItemViewHolder holder, int position) {

        holder.bind(auditSummaryItems.get(position));

    }

    @Override
    public int getItemCount() {
        return auditSummaryItems.size();
    }

    class PCSummaryItemViewHolder extends RecyclerView.ViewHolder {

        TextView name_tv, number_tv, promo_enabled_tv;
        CircleImageView dp_cv;
        RelativeLayout pc_summary_rl;
        /**
         * Set by bind before the row is shown. The listeners below read it at click time rather
         * than capturing a value when the holder is created.
         */
        AuditSummaryItem auditSummaryItem;

        public PCSummaryItemViewHolder(View itemView) {
            super(itemView);


            name_tv = itemView.findViewById(R.id.name_tv);
            number_tv = itemView.findViewById(R.id.number_tv);
            dp_cv = itemView.findViewById(R.id.dp_cv);
            pc_summary_rl = itemView.findViewById(R.id.pc_summary_item);
            promo_enabled_tv = itemView.findViewById(R.id.promo_enabled_tv);

            // The thumbnail handles its own clicks, so tapping it opens the profile instead of the
            // stats screen that the rest of the row opens.
            dp_cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ProfileOthersActivity.class);
                    // Each screen takes the id under its own extra key: other_user_id here, and
                    // user_id for the stats screen.
                    intent.putExtra("other_user_id", auditSummaryItem.getUser().getId());
                    v.getContext().startActivity(intent);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), UserStatsSummaryActivity.class);
                    intent.putExtra("user_id", auditSummaryItem.getUser().getId());
                    v.getContext().startActivity(intent);

                }
            });

        }


        public void bind(AuditSummaryItem auditSummaryItem){
            this.auditSummaryItem = auditSummaryItem;
            Log.d("PRINTING" , auditSummaryItem.toString());
            // If gems_total, the name or the thumbnail is missing, the row is not filled in: its
            // views are cleared and its flag does nothing, so nothing of the item shown before
            // stays.
            if(auditSummaryItem==null|| auditSummaryItem.getGems_total()== null|| auditSummaryItem.getUser().getName()== null|| auditSummaryItem.getUser().getThumb_image()== null ){
                name_tv.setText("");
                number_tv.setText("");
                // Cancelling first stops an earlier Picasso load from filling this recycled view
                // after the avatar has been set.
                Picasso.get().cancelRequest(dp_cv);
                dp_cv.setImageResource(R.drawable.avatar);
                promo_enabled_tv.setText("");
                promo_enabled_tv.setOnClickListener(null);
                return;
            }
            name_tv.setText(auditSummaryItem.getUser().getName());
            number_tv.setText("Total Gems : "+auditSummaryItem.getGems_total());
            // The avatar shows while the thumbnail loads. Picasso ties the request to dp_cv, so a
            // later bind of this view replaces it.
            Picasso.get().load(auditSummaryItem.getUser().getThumb_image()).placeholder(R.drawable.avatar).into(dp_cv);
            // When the flag is absent the P/N label is empty.
            if(auditSummaryItem.getPromotion_enabled()!=null){
                // Example: true shows P and false shows N.
                String promo = (auditSummaryItem.getPromotion_enabled())?"P":"N";
                promo_enabled_tv.setText(promo);
            } else {
                promo_enabled_tv.setText("");
            }
            // Toggles the user's promotion flag in the audit collection and in Users
            promo_enabled_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Reads the flag the row was built with. The item is not updated here; the new
                    // value arrives with the listener's next snapshot and a new adapter.
                    Boolean promo = auditSummaryItem.getPromotion_enabled();
                    // null or false becomes true, and true becomes false.
                    if (promo == null) {
                        map.put("promotion_enabled", true);
                    }
                    else{
                        if(!promo) {
                            map.put("promotion_enabled", true);
                        }
                        else if(promo){
                            map.put("promotion_enabled", false);
                        }
                    }
                    // Merge writes only promotion_enabled and leaves the other fields of both
                    // documents as they are. Both documents are keyed by the user id.
                    db.collection(AuditSummaryService.AUDIT_DB).document(auditSummaryItem.getUser().getId()).set(map, SetOptions.merge());
                    db.collection("Users").document(auditSummaryItem.getUser().getId()).set(map, SetOptions.merge());
                }
            });
        }
    }
}
