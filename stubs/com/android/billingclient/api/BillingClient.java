// Stand-in for Play Billing's BillingClient (com.android.billingclient): a client of BillingStore.current,
// which is unpaid. Every answer reaches its listener later on the main looper, as from the Play service.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always connects on the next looper turn with OK and no service, so
     * onBillingServiceDisconnected is never called, unlike Play Billing.
     */
    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No call here checks isReady; Play Billing answers SERVICE_DISCONNECTED when not connected,
     * while this stub goes ahead anyway.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> list = new ArrayList<>();
        int code = BillingResponseCode.OK;
        try {
            for (String sku : params.skusList) {
                list.add(BillingStore.current.skuDetails(sku, params.type));
            }
        } catch (JSONException e) {
            code = BillingResponseCode.ERROR;
        }
        final BillingResult result = new BillingResult(code, code == BillingResponseCode.OK ? "" : "bad SKU details");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, list);
            }
        });
    }

    /** Opens the store's purchase flow; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BillingStore store = BillingStore.current;
                List<Purchase> purchases = store.purchase(activity, params.skuDetails);
                if (purchases == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                    return;
                }
                for (Purchase purchase : purchases) {
                    store.owned.add(purchase.getPurchaseToken());
                }
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(
                        new BillingResult(BillingStore.current.acknowledge(params.purchaseToken), ""));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(
                        new BillingResult(BillingStore.current.consume(params.purchaseToken), ""), params.purchaseToken);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with a null listener and without enablePendingPurchases, which only returns
         * itself; Play Billing's build() throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
