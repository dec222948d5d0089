/*
 * Lists subscription rows for the gem store, showing titles from subsList. Tapping row i launches
 * the Play Billing purchase flow for the SkuDetails at index i, in the store activity. Because
 * that activity is the billing client's purchase listener, the result comes back through its
 * onPurchasesUpdated.
 */
package xyz.talrolor.zingo.zingoapp.PremiumFeature;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.R;

public class SubsAdapter extends RecyclerView.Adapter<SubsAdapter.SubsViewHolder> {
    List<SkuDetails> skuDetailsList;
    BillingClient billingClient;
    List<Subs> subsList;
    PurchaseGemsActivity purchaseGemsActivity;
    static final String TAG="SubsAdapter";


    public SubsAdapter(List<Subs> subsList, List<SkuDetails> skuDetailsList, BillingClient billingClient, PurchaseGemsActivity purchaseGemsActivity){
        this.skuDetailsList = skuDetailsList;
        this.billingClient = billingClient;
        this.purchaseGemsActivity=purchaseGemsActivity;
        this.subsList=subsList;
    }
    @NonNull
    @Override
    public SubsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.subs_layout,parent,false);

        return new SubsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubsViewHolder holder, int position) {
        // Titles come from subsList while the row count comes from skuDetailsList, so subsList
        // must hold at least as many entries, in the same order.
        holder.bind(subsList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time, so rows are assumed not to move while
                // shown.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(position))
                        .build();
                // Passes the store activity as the host of the purchase screen.
                billingClient.launchBillingFlow(purchaseGemsActivity, billingFlowParams);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Rows are counted from the store details, not the titles.
        return skuDetailsList.size();
    }
    class SubsViewHolder extends RecyclerView.ViewHolder{
        TextView title_tv;




        public SubsViewHolder(View itemView){
            super(itemView);
            title_tv=itemView.findViewById(R.id.substitle_tv);


        }

        public void bind(Subs subscription){
            title_tv.setText(subscription.getTitle());
        }

    }
}
