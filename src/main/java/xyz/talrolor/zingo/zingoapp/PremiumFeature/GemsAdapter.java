/*
 * Lists purchasable gem packs, pairing each Gems entry with the SkuDetails at the same index. The
 * Gems entry supplies the count, pack number and discount, and the SkuDetails supplies the store
 * price. Tapping a row builds BillingFlowParams from that row's SkuDetails and launches the Play
 * Billing purchase flow on the hosting PurchaseGemsActivity.
 */
package xyz.talrolor.zingo.zingoapp.PremiumFeature;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import xyz.talrolor.zingo.zingoapp.R;

public class GemsAdapter extends RecyclerView.Adapter<GemsAdapter.GemsViewHolder> {
    private List<Gems> gems;
    /**
     * Kept in step with gems by index. It sets the item count, so gems must hold at least as many
     * entries.
     */
    List<SkuDetails> skuDetailsList;
    BillingClient billingClient;
    PurchaseGemsActivity purchaseGemsActivity;

    static final String TAG = "GemsAdapter";

    /**
     * All four arguments are kept as given; the activity reference is needed later to launch the
     * billing flow.
     */
    public GemsAdapter(List<Gems> gems,List<SkuDetails> skuDetailsList,BillingClient billingClient,PurchaseGemsActivity purchaseGemsActivity) {
    this.skuDetailsList = skuDetailsList;
        this.billingClient = billingClient;
        this.purchaseGemsActivity = purchaseGemsActivity;
        this.gems = gems;
    }

    @NonNull
    @Override
    public GemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gems_item_layout, parent, false);
        return new GemsViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull GemsViewHolder holder, int position) {

        // Both lists are read at the same position, so reordering either one moves prices onto the
        // wrong gem packs.
        holder.bind(gems.get(position),skuDetailsList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when this row was bound picks which SkuDetails is
                // purchased.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(position))
                                                .build();

                // launchBillingFlow needs an Activity, which is why the adapter holds
                // PurchaseGemsActivity; the purchase outcome is not handled in this listener.
                billingClient.launchBillingFlow(purchaseGemsActivity, billingFlowParams);

                Log.d(TAG, "position"+ position + "Product Price  " + skuDetailsList.get(position).getPrice() + "Product title  " + skuDetailsList.get(position).getTitle());

                Log.d(TAG, "position"+ position + "Product Price  " + gems.get(position).getPrice() + "Product title  " + gems.get(position).getProduct_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows skuDetailsList, not gems.
        return skuDetailsList.size();
    }

    class GemsViewHolder extends RecyclerView.ViewHolder {
        TextView number_tv, price_tv, discount_tv;
        ImageView gems_iv;

        public GemsViewHolder(View view) {
            super(view);
            number_tv = view.findViewById(R.id.number_tv);
            price_tv = view.findViewById(R.id.price_tv);
            gems_iv = view.findViewById(R.id.gems_iv);
            discount_tv = view.findViewById(R.id.discount_tv);
        }

        public void bind(Gems gems, SkuDetails skuDetails) {
            number_tv.setText(gems.getNumber() + "");
            price_tv.setText(skuDetails.getPrice() + "");
            // Pack numbers are matched on the string form of getSr_no, which must be non-null. For
            // example, a value of 3 becomes "3" and selects diamond3.
            String sr_no = gems.getSr_no().toString();
            switch (sr_no) {
                case "1":

                    gems_iv.setImageResource(R.drawable.diamond1);
                    break;
                case "2":
                    gems_iv.setImageResource(R.drawable.diamond2);
                    break;
                case "3":
                    gems_iv.setImageResource(R.drawable.diamond3);
                    break;
                case "4":
                    gems_iv.setImageResource(R.drawable.diamond4);
                    break;
                case "5":
                    gems_iv.setImageResource(R.drawable.diamond5);
                    break;
                case "6":
                    gems_iv.setImageResource(R.drawable.diamond6);
                    break;
                // Any pack number outside 1 to 6 reuses the first diamond image.
                default:
                    gems_iv.setImageResource(R.drawable.diamond1);
            }
            // A null discount hides the label with INVISIBLE, which keeps its space in the layout.
            if (gems.getDiscount() != null) {
                discount_tv.setText(gems.getDiscount());
            } else {
                discount_tv.setVisibility(View.INVISIBLE);
            }

            Log.d(TAG, "bind: Sku details " + skuDetails );
        }
    }
}
