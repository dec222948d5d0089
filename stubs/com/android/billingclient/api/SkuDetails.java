// Stand-in for Play Billing's SkuDetails: read from the store's JSON of one product.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject details;

    /**
     * Accepts JSON lacking productId; Play Billing's SkuDetails constructor rejects an empty SKU.
     */
    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.details = new JSONObject(json);
    }

    public String getSku() {
        return details.optString("productId");
    }

    public String getTitle() {
        return details.optString("title");
    }

    public String getPrice() {
        return details.optString("price");
    }

    public long getPriceAmountMicros() {
        return details.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return details.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
