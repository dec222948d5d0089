// Stand-in for the Play Store behind Play Billing: what the BillingClient stand-in asks. It sells nothing:
// asked SKUs come back with their ids, a launched flow ends as the user cancelling, no purchase is returned.
// The seam: BillingStore.current may be replaced (by test code only) with a subclass that sells.
package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingStore {

    public static BillingStore current = new BillingStore();

    /** Tokens of the purchases this store made and that are not consumed yet. */
    final Set<String> owned = new HashSet<>();

    /** The details of one asked SKU: this store knows only its id and type. */
    public SkuDetails skuDetails(String sku, String skuType) throws JSONException {
        return new SkuDetails(new JSONObject().put("productId", sku).put("type", skuType).put("title", sku).toString());
    }

    /** The purchases a launched flow ends with, or null when the user cancels it. */
    public List<Purchase> purchase(Activity activity, SkuDetails skuDetails) {
        return null;
    }

    public int acknowledge(String purchaseToken) {
        return owned.contains(purchaseToken) ? BillingClient.BillingResponseCode.OK
                : BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }

    public int consume(String purchaseToken) {
        return owned.remove(purchaseToken) ? BillingClient.BillingResponseCode.OK
                : BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }
}
