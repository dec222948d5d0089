/*
 * Checks the gem store screen against a user with 30 gems and three seeded gem packs. Billing goes
 * through BillingStore.current. The default store leaves a tapped pack unpaid. PayingStore instead
 * buys whatever is asked for, records every consume and acknowledge token, and can mark its
 * purchases as already acknowledged. Each test opens the screen with open, which also checks the
 * shown balance, then taps a row, idles the main looper and reads Firestore back. tearDown
 * restores a fresh BillingStore because the field is static and shared between tests.
 */
package xyz.talrolor.zingo.zingoapp.PremiumFeature;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.R;

import static xyz.talrolor.zingo.zingoapp.TestSupport.doc;
import static xyz.talrolor.zingo.zingoapp.TestSupport.put;
import static xyz.talrolor.zingo.zingoapp.TestSupport.row;
import static xyz.talrolor.zingo.zingoapp.TestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class PurchaseGemsActivityTest {

    /**
     * Signed-in user's id; setUp gives this user 30 gems.
     */
    String me;

    @Before
    public void setUp() {
        me = FirebaseAuth.getInstance().getUid();
        put("Users/" + me, "id", me, "name", "Ann", "gems", 30L);
        // Three packs ordered by sr_no; only g1 has a discount, and g3 has an empty product id.
        put("gems/g1", "product_id", "gems_100", "number", 100L, "sr_no", 1L, "discount", "10% off");
        put("gems/g2", "product_id", "gems_500", "number", 500L, "sr_no", 2L);
        put("gems/g3", "product_id", "", "number", 9L, "sr_no", 3L);
    }

    @After
    public void tearDown() {
        // BillingStore.current is static, so a PayingStore set by one test would otherwise serve
        // the next.
        BillingStore.current = new BillingStore();
    }

    @Test
    public void packsShowAndTheUnpaidStoreCancelsLeavingTheGems() {
        RecyclerView packs = open().findViewById(R.id.gems_recycler_view);
        // Two rows from three packs: the pack with the empty product id is expected not to be
        // listed.
        assertEquals(2, packs.getAdapter().getItemCount());
        assertEquals("100 10% off", text(packs, 0, R.id.number_tv) + " " + text(packs, 0, R.id.discount_tv));
        // The pack without a discount hides the discount view but keeps its space.
        assertEquals(View.INVISIBLE, row(packs, 1).findViewById(R.id.discount_tv).getVisibility());

        row(packs, 0).performClick();
        ShadowLooper.idleMainLooper();
        // An unpaid purchase leaves the 30 gems and writes no audit.
        assertEquals(30L, (long) doc("Users/" + me).getLong("gems"));
        assertEquals(0, audits().size());
    }

    @Test
    public void aPaidPackIsConsumedAndAddsItsGemsToTheShownCountWithItsAuditFields() {
        // Earlier purchase counters: 2 purchases and 50 gems bought.
        put("Users/" + me, "times_purchased", 2L, "total_gems_purchased", 50L);
        PayingStore store = new PayingStore();
        BillingStore.current = store;
        RecyclerView packs = open().findViewById(R.id.gems_recycler_view);
        // The price text comes from the store's SkuDetails.
        assertEquals("$4.99", text(packs, 0, R.id.price_tv));
        row(packs, 0).performClick();
        ShadowLooper.idleMainLooper();

        // The pack is consumed with the token that PayingStore built from its product id.
        assertEquals(Collections.singletonList("token-gems_100"), store.consumed);
        DocumentSnapshot user = doc("Users/" + me);
        // 30 + 100 = 130 gems, 100 as the latest purchase, 2 + 1 = 3 purchases and 50 + 100 = 150
        // gems bought; the 4,990,000-micro price is stored as 4 followed by its currency.
        assertEquals(Arrays.asList(130L, 100L, 3L, 150L, "4USD"), Arrays.asList(user.getLong("gems"), user.getLong("recent_gems_purchase"),
                user.getLong("times_purchased"), user.getLong("total_gems_purchased"), user.getString("recent_purchase_amount")));
        DocumentSnapshot audit = audits().get(0);
        // The audit repeats the pack size, the new total and the price, and holds a map of the
        // buyer whose name is Ann.
        assertEquals(Arrays.asList(me, 100L, 130L, 4L, "USD", "Pack gems_100", "Ann"), Arrays.asList(audit.getString("id"), audit.getLong("gems"),
                audit.getLong("total_gems"), audit.getLong("priceAmount"), audit.getString("currency"),
                audit.getString("productName"), ((Map<?, ?>) audit.get("currentUser")).get("name")));
    }

    @Test
    public void theMonthlySubscriptionIsShownAndAcknowledged() {
        PayingStore store = new PayingStore();
        BillingStore.current = store;
        RecyclerView subs = open().findViewById(R.id.subs_recycler_view);
        assertEquals("Pack Zingo_monthly_subscription", text(subs, 0, R.id.substitle_tv));
        row(subs, 0).performClick();
        ShadowLooper.idleMainLooper();

        // A subscription is acknowledged rather than consumed, and adds no gems.
        assertEquals(Collections.singletonList("token-Zingo_monthly_subscription"), store.acknowledged);
        assertEquals(0, store.consumed.size());
        assertEquals(30L, (long) doc("Users/" + me).getLong("gems"));
    }

    @Test
    public void aPurchaseAlreadyAcknowledgedIsNeitherConsumedNorCounted() {
        PayingStore store = new PayingStore();
        store.acknowledgedBefore = true;
        BillingStore.current = store;
        row(open().findViewById(R.id.gems_recycler_view), 0).performClick();
        ShadowLooper.idleMainLooper();

        // An already acknowledged purchase gets no consume, no second acknowledge and no audit.
        assertEquals(0, store.consumed.size() + store.acknowledged.size() + audits().size());
        assertEquals(30L, (long) doc("Users/" + me).getLong("gems"));
    }

    /** A store that sells, for these tests only: each flow buys the asked product. */
    static class PayingStore extends BillingStore {
        /**
         * Tokens passed to consume, in call order.
         */
        final List<String> consumed = new ArrayList<>();
        final List<String> acknowledged = new ArrayList<>();
        /**
         * When true, every purchase this store returns is marked as already acknowledged.
         */
        boolean acknowledgedBefore;

        @Override
        public SkuDetails skuDetails(String sku, String skuType) throws JSONException {
            // Builds product details in the JSON form SkuDetails parses: $4.99, or 4,990,000
            // micros, in USD, titled "Pack " plus the product id.
            return new SkuDetails(new JSONObject().put("productId", sku).put("type", skuType).put("title", "Pack " + sku)
                    .put("price", "$4.99").put("price_amount_micros", 4990000L).put("price_currency_code", "USD").toString());
        }

        @Override
        public List<Purchase> purchase(Activity activity, SkuDetails skuDetails) {
            try {
                // One purchase per flow, whose token is "token-" plus the product id.
                return Collections.singletonList(new Purchase(new JSONObject().put("productId", skuDetails.getSku())
                        .put("purchaseToken", "token-" + skuDetails.getSku()).put("acknowledged", acknowledgedBefore).toString(), "sig"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public int acknowledge(String purchaseToken) {
            acknowledged.add(purchaseToken);
            // Records the token, then returns whatever the base store gives.
            return super.acknowledge(purchaseToken);
        }

        @Override
        public int consume(String purchaseToken) {
            consumed.add(purchaseToken);
            return super.consume(purchaseToken);
        }
    }

    private static PurchaseGemsActivity open() {
        PurchaseGemsActivity activity = Robolectric.buildActivity(PurchaseGemsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Fails early if the screen does not show the 30 gems from setUp.
        assertEquals("30", ((TextView) activity.findViewById(R.id.my_gems_count)).getText().toString());
        return activity;
    }

    private static List<DocumentSnapshot> audits() {
        // Reads all revenue audits from the server source; the idle lets the task finish.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("Revenue_Audit").get(Source.SERVER);
        ShadowLooper.idleMainLooper();
        return task.getResult().getDocuments();
    }
}
