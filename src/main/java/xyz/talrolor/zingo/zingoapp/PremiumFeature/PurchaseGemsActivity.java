/*
 * Runs the gem store screen: shows the signed-in user's gem balance live from their Firestore user
 * document, lists gem packs and a monthly subscription priced through Play Billing, and credits
 * bought gems back to Firestore. onCreate loads the user record, starts the billing connection and
 * attaches the balance listener. Only after the connection reports OK are the gem grid and
 * subscription list built. Gem packs come from the Firestore "gems" collection, get matched by
 * product id to store SKU details, and are kept index-aligned in gemsList and skuDetails2.
 * Finished purchases arrive in onPurchasesUpdated, which hands each one to handlepurchase to
 * acknowledge or consume it.
 */
package xyz.talrolor.zingo.zingoapp.PremiumFeature;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.kochava.base.Tracker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import xyz.talrolor.zingo.zingoapp.LoginandRegister.User;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;

/**
 * Registered as the billing client's purchase listener in setUpBillingClient, so every purchase
 * flow launched by the adapters reports back here.
 */
public class PurchaseGemsActivity extends OnlineOfflineActivity implements PurchasesUpdatedListener {
    RecyclerView gemsRecyclerView;
    GemsAdapter gemsAdapter;

    /**
     * Gem packs in Firestore sr_no order, rebuilt on each load; handlepurchase finds a bought pack
     * here by product id and reads skuDetails2 at the same index.
     */
    List<Gems> gemsList;
    TextView my_gems_count_tv;
    FirebaseFirestore db;
    String mCurrentUserId;
    BillingClient billingClient;
    static final String TAG="GemsActivity";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Store details in the same order as gemsList, filled by loadgems so that index i in both
     * lists describes the same pack.
     */
    List<SkuDetails> skuDetails2;
    List<Subs> subsList;
    List<Subs> subsList2;
    SubsAdapter subsAdapter;
    RecyclerView subsRecyclerView;
    AppEventsLogger logger;
    boolean visiblesubs=false;
    User currentUser;

    /**
     * First result of the subscription SKU query; set only when that query returns a non-empty
     * list.
     */
    SkuDetails subsmonthly;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_gems);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        db = FirebaseFirestore.getInstance();
        // Assumes a signed-in user; every Firestore read and write on this screen targets the
        // Users document with this id.
        mCurrentUserId = FirebaseAuth.getInstance().getUid().toString();
        // Loads currentUser asynchronously; handlepurchase later copies it and its id into the
        // revenue record, so this load has to finish before a purchase completes.
        getCurrentUser();

        // The store lists are built only from the connection callback, once billing is ready.
        setUpBillingClient();

        logger = AppEventsLogger.newLogger(this);
        logger.logEvent("openedPurchaseActivity");
        // Attaches the live balance listener, whose displayed text handlepurchase later reads back
        // as the current balance.
        setMyGemsCount();
    }

    /**
     * Copies the user document into currentUser only when the read succeeds and the document
     * exists; otherwise currentUser stays unset.
     */
    private void getCurrentUser() {
        db.collection("Users").document(mCurrentUserId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful()&&task.getResult().exists()){
                            DocumentSnapshot documentSnapshot= task.getResult();
                            currentUser=documentSnapshot.toObject(User.class);
                        }
                    }
                });
    }

    private void dontAllowScreenShot() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Pending purchases are enabled, and this activity receives purchase results through
     * onPurchasesUpdated.
     */
    private void setUpBillingClient() {
        billingClient =BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Store lists are built only on an OK setup result; a disconnect is ignored and
                // nothing reconnects.
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                    setGemsRecyclerView();
                    setSubsImageView();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * The snapshot listener fires at attach time and again on every change to the user document,
     * including the merge that handlepurchase writes.
     */
    private void setMyGemsCount() {
        my_gems_count_tv=findViewById(R.id.my_gems_count);
        db.collection("Users").document(mCurrentUserId)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                        if (value == null) {
                            return;
                        }
                        Long myTotalGems = value.getLong("gems");
                        // A missing or zero "gems" field both display as "0", so the text view
                        // always holds a number that Long.parseLong can read.
                        if (myTotalGems == null||myTotalGems == 0) {
                            my_gems_count_tv.setText("0");
                        } else {
                            my_gems_count_tv.setText(myTotalGems+"");
                        }

                    }
                });
    }


    private void setGemsRecyclerView() {
        gemsRecyclerView=findViewById(R.id.gems_recycler_view);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,2);
        gemsRecyclerView.setLayoutManager(gridLayoutManager);
        // Two columns with 50 px of spacing, edges included; see getItemOffsets for how the
        // spacing is split.
        gemsRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2,50,true));
        // Normally true, because this runs from the OK setup callback; the log branch is reached
        // only if the client dropped in between.
        if(billingClient.isReady()){
            getGems();

        }else{
            Log.d(TAG, "setGemsRecyclerView: notready");
        }

    }

    /**
     * Builds the gem grid in two async steps: read packs from Firestore, then ask Play Billing for
     * their SKU details, then align both in loadgems.
     */
    private void getGems() {
        List<String> skuList2=new ArrayList<>();
        // Source.SERVER skips the local cache, so pack lists and prices always come fresh from the
        // server, or the failure listener logs the error.
        db.collection("gems").orderBy("sr_no").get(Source.SERVER)
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        gemsList =new ArrayList<>();
                        if(!queryDocumentSnapshots.isEmpty()){
                            for (DocumentSnapshot queryDocumentSnapshot:queryDocumentSnapshots.getDocuments()){
                                // Documents with an empty product_id are skipped, so they never
                                // reach the grid or the SKU query.
                                if(queryDocumentSnapshot!=null&&!"".equals(queryDocumentSnapshot.get("product_id")))
                                {
                                    Gems newGem= queryDocumentSnapshot.toObject(Gems.class);
                                    gemsList.add(newGem);
                                    skuList2.add(newGem.getProduct_id());

                                }
                            }
                            // Only in-app product ids go into this query; the subscription is
                            // queried separately in setSubsImageView.
                            SkuDetailsParams params2= SkuDetailsParams.newBuilder().setSkusList(skuList2)
                                    .setType(BillingClient.SkuType.INAPP)
                                    .build();
                            billingClient.querySkuDetailsAsync(params2, new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                                    if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                        // The store may return its details in any order, so
                                        // loadgems re-sorts them to follow gemsList.
                                        loadgems(list,gemsList);
                                    }
                                }
                            });
                        }else{
                            // With no pack documents the grid gets no adapter and stays empty.
                            Log.d(TAG, "onSuccess: no gems xyz db");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "onFailure: get failed to get gems list from fb due to "+e.getMessage());
            }
        });




    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only OK results with a non-null list are processed; a cancel or any other code is just
        // logged, and nothing is granted.
        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK&&purchases!=null){
            for(Purchase purchase:purchases){
                handlepurchase(purchase);
            }
        }else if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.USER_CANCELED){
            Log.d(TAG, "onPurchasescancel: "+billingResult.getResponseCode()+" \n"+billingResult.getDebugMessage());
        }else{
            Log.d(TAG, "onPurchasesUpdated: "+billingResult.getResponseCode()+" \n"+billingResult.getDebugMessage());
        }

    }

    /**
     * Reorders the store details to follow the Firestore pack order. Example: packs [A, B] with
     * details returned as [B, A] give skuDetails2 = [A, B].
     */
    private void loadgems(List<SkuDetails> skuDetails, List<Gems> gemsList1) {
        skuDetails2 =new ArrayList<>();
        for (int i = 0; i< gemsList1.size(); i++){
            // SKU of this gem pack in Firestore
            String sku = gemsList1.get(i).getProduct_id();
            // Find the SkuDetail having this SKU
            int j = 0;
            // Linear search for the detail whose SKU equals this pack's product id; it assumes the
            // store returned a detail for every listed pack.
            while (!sku.equals(skuDetails.get(j).getSku())) {
                j++;
            }
            skuDetails2.add(skuDetails.get(j));
        }
        // The adapter gets both aligned lists and the billing client, so tapping a pack can start
        // its purchase flow.
        gemsAdapter = new GemsAdapter(gemsList1,skuDetails2, billingClient,PurchaseGemsActivity.this);
        gemsRecyclerView.setAdapter(gemsAdapter);

    }

    /**
     * Runs once per purchase in the update list; a purchase that is already acknowledged is only
     * logged.
     */
    public void handlepurchase(Purchase purchase){
            Log.d("herebefore","handlepurchase: "+purchase.getOriginalJson()+"  .... ");
        if(!purchase.isAcknowledged()){
            // Any SKU containing "subscription" is acknowledged and kept; every other SKU is
            // treated as consumable gems, consumed so it can be bought again, and credited.
            if(purchase.getSku().contains("subscription")){
                AcknowledgePurchaseParams params= AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                            Log.d(TAG, " Purchase subscription acknowledged"+billingResult.getResponseCode()+" meaning "+billingResult.getDebugMessage());
                        }else{
                            Log.d(TAG, "Failed purchase "+billingResult.getResponseCode()+" meaning "+billingResult.getDebugMessage());
                        }
                    }
                });
            }else{
                // Gems are credited only inside the consume callback on an OK result, so a failed
                // consume grants nothing.
                ConsumeParams consumeParams=ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                            Log.d(TAG, " Purchase consumable acknowledged"+billingResult.getResponseCode()+" meaning "+billingResult.getDebugMessage());

                            String sku = purchase.getSku();
                            Log.d("Mf options",purchase.getOriginalJson());
                            SkuDetails skuDetails = null;
                            Gems gems= new Gems();
                            // Finds the bought pack by product id; the matching index also picks
                            // its store details from skuDetails2.
                            for (int i = 0; i< gemsList.size(); i++){
                                // Found the matching SKU in Firestore
                                if (gemsList.get(i).getProduct_id().equals(sku)){
                                    gems =gemsList.get(i);
                                    skuDetails = skuDetails2.get(i);
                                    break;
                                }


                            }
                            Long gems_count = gems.getNumber();
                            // New balance is the pack size plus the balance currently shown on
                            // screen. Example: showing "120" and buying a 50 pack writes 170.
                            long total = (gems.getNumber()+Long.parseLong(my_gems_count_tv.getText()+""));
                            Map<String, Object> gems_pojo=new HashMap<>();
                            gems_pojo.put("gems",total);
                            // priceAmountMicros is millionths of the currency unit, and long
                            // division drops the fraction: 4,990,000 micros becomes 4.
                            Long actualPriceAmount = Long.valueOf(skuDetails.getPriceAmountMicros())/(long)1e6;
                            String productName = skuDetails.getTitle();
                            String currency = skuDetails.getPriceCurrencyCode();
                            Log.d("qwertyuiop", "actualPriceAmount   " + actualPriceAmount +"productName   "  + productName + "currency  " +currency );
                            Log.d("qwertyuiop", skuDetails.toString());
                            // The merge write changes only the "gems" field, and the balance
                            // listener then shows the new total.
                            db.collection("Users").document(mCurrentUserId)
                                    .set(gems_pojo, SetOptions.merge())
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful()){
                                                Log.d(TAG, "onComplete: purchase update on firebase"+total);
                                            }else{
                                                Log.d(TAG, "Coins not updated Db failure"+total);
                                            }
                                        }
                                    });

                            // Every credited purchase adds one new auto-id document to
                            // Revenue_Audit, holding the user record, pack size, new total,
                            // whole-unit price, product title and currency.
                            Map<String, Object> trasactionMap=new HashMap<>();
                            trasactionMap.put("currentUser",currentUser);
                            trasactionMap.put("gems",gems_count);
                            trasactionMap.put("total_gems",total);
                            trasactionMap.put("timestamp", Timestamp.now());
                            // Uses the user loaded by getCurrentUser, so that load must have
                            // finished by now.
                            trasactionMap.put("id",currentUser.getId());
                            trasactionMap.put("priceAmount", actualPriceAmount);
                            trasactionMap.put("productName", productName);
                            trasactionMap.put("currency", currency);
                            db.collection("Revenue_Audit").document().set(trasactionMap);


                            // Per-user purchase stats: FieldValue.increment adds to the stored
                            // counters on the server rather than overwriting them.
                            Map<String, Object> analyticPojo=new HashMap<>();
                            analyticPojo.put("recent_gems_purchase",gems_count);
                            analyticPojo.put("times_purchased", FieldValue.increment(1));
                            analyticPojo.put("total_gems_purchased",FieldValue.increment(gems_count));
                            analyticPojo.put("recent_purchase_timestamp",Timestamp.now());

                            // Stored as the whole-unit amount followed by the currency code, e.g.
                            // 4 and "USD" give "4USD".
                            analyticPojo.put("recent_purchase_amount",actualPriceAmount+currency);
                            // Reports the same truncated amount and currency code to the
                            // app-events logger and to the tracker event below, with the Play
                            // receipt JSON and signature attached.
                            logger.logPurchase(BigDecimal.valueOf(actualPriceAmount),Currency.getInstance(currency));
                            Tracker.sendEvent(new Tracker.Event(6)
                                    .setPrice(actualPriceAmount)
                                    .setName(productName)
                                    .setCurrency(currency)
                                    .setGooglePlayReceipt(purchase.getOriginalJson(), purchase.getSignature()));

                            // update, unlike set, needs the user document to already exist.
                            db.collection("Users").document(mCurrentUserId)
                                    .update(analyticPojo)
                                    .addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(@NonNull Task task) {

                                        }
                                    });


                        }else{
                            Log.d(TAG, "Failed purchase "+billingResult.getResponseCode()+" meaning "+billingResult.getDebugMessage());
                        }
                    }
                });
            }

        }else{
            Log.d(TAG, "handlepurchase: is acknowledged");
        }

    }

/**
 * Queries the one fixed subscription SKU and, if the store knows it, shows a single subscription
 * row.
 */
public void setSubsImageView(){
    List<String> subsSkuList = new ArrayList<>();
    subsSkuList.add("Zingo_monthly_subscription");
    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(subsSkuList).setType(BillingClient.SkuType.SUBS).build();
    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            // Nothing is shown on a failed query or an empty result, and visiblesubs stays false.
            if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && list!=null){
                if(!list.isEmpty()){
                    subsmonthly=list.get(0);
                    visiblesubs=true;
                    subsList = new ArrayList<>();
                    Subs subs = new Subs();
                    subs.setTitle(subsmonthly.getTitle());
                    subsList.add(subs);
                    subsRecyclerView = findViewById(R.id.subs_recycler_view);
                    subsRecyclerView.setLayoutManager(new LinearLayoutManager(PurchaseGemsActivity.this));
                    // The adapter gets one Subs title row plus the full detail list; it counts
                    // rows from the detail list and launches the flow for the detail at the tapped
                    // position.
                    subsAdapter = new SubsAdapter(subsList, list, billingClient, PurchaseGemsActivity.this);
                    subsRecyclerView.setAdapter(subsAdapter);


            }
            }
        }
    });
}

    /**
     * Splits spacing across grid columns so that all gaps, edges included, come out equal.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Item position modulo span count gives its column, e.g. position 3 in two columns is
            // column 1.
            int column = position % spanCount;

            if (includeEdge) {
                // With two columns and 50 px: column 0 gets left 50, right 25, and column 1 gets
                // left 25, right 50, so the edges are 50 and the middle gap is 25 + 25 = 50.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing; every row gets bottom spacing, so the rows
                // end up 50 apart.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges: column 0 gets left 0, right 25, and column 1 gets left 25, right
                // 0, leaving only the 50 px inner gap.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Top spacing goes on every row after the first, which separates the rows without
                // adding a top edge.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }




}
