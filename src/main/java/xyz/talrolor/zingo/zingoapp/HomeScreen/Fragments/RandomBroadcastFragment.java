/*
 * Shows a screen with two ad-gated features: a button that opens the random broadcast screen after
 * one rewarded ad, and a free video call that unlocks after enough watched ads. Both ad buttons
 * set the shared isRandomBroadcast flag and then go through callAdRoulette, which shows a Unity
 * rewarded ad; a Unity error falls back to AdMob. Each network's reward callback reads the flag to
 * either open RandomBroadcastActivity or bump the watched-ads counter. Three counters, ads_number,
 * ads_watched and free_call, live in one SharedPrefUtil store, and every 30th watched ad adds one
 * free call. Spending a free call chains three Firestore server reads before handing a CallDetails
 * to CallService.
 */
package xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallService;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.RandomBroadcastFeature.RandomBroadcastActivity;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;
import xyz.talrolor.zingo.zingoapp.Utils.SaltString;

public class RandomBroadcastFragment extends Fragment {



    //Flag
    boolean isRandomBroadcast=false;


    //Firebase
    String mCurrentUserId;
    FirebaseFirestore db ;

    //Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    //Layout
    ConstraintLayout rewardedBtn_rl,free_call_btn_rl,freecallAds_rl;
    LottieAnimationView lottieAnimationView;
    VideoView videoView;
    ImageView free_call_iv;
    TextView free_call_tv,ads_tv;


    //Ads Number In Ads
    private final Long TOTAL_ADS_FOR_1_CALL = 30L;
    /**
     * Preference store, named ads_watched, that holds all three counters: ads_number, ads_watched
     * and free_call.
     */
    SharedPrefUtil ads_watched;



    /**
     * Divisor for the roulette in callAdRoulette. Any count modulo 1 is 0, so with this value
     * every tap goes to Unity.
     */
    private final int NO_OF_AD_NETWORKS_FOR_FREE_CALL = 1;




    //Admob
    public static String ADMOB_REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Current AdMob rewarded ad. It is swapped for a new, still-loading instance after each close,
     * so callAdMobAd must check isLoaded on whatever instance is current.
     */
    private RewardedAd rewardedAd;





    //FB Ads
    InterstitialAd fbInterstitialAd3,fbInterstitialAd4;


    //Unity
    private String unityGameID= "YOUR_UNITY_GAME_ID";
    /**
     * Passed to UnityAds.initialize together with the game ID.
     */
    private Boolean testMode = false;
    private String placementIdUnityBroadcast = "rewardedVideo";
    private String placementIdUnityFreeCall = "rewardedVideo";
    /**
     * One listener instance serves both flows; callUnityAds attaches it to UnityAds right before
     * each show.
     */
    UnityAdsListener unityBroadcastListener;



    private final String TAG = "Interstitial Ad";
    private final String FACEBOOK_INTERSTITIAL_PLACEMENT_ID =  "YOUR_FB_BROADCAST_PLACEMENT_ID";
    private final String FACEBOOK_INTERSTITIAL_FREE_CALL_PLACEMENT_ID =  "YOUR_FB_FREE_CALL_PLACEMENT_ID";


    //User info
    String mCurrentName, mCurrentThumbImage, mCurrentImage, mOtherUserId, mOtherName, mOtherImage, mOtherThumbImage;

    /**
     * The framework recreates fragments through this no-argument constructor, so all setup happens
     * in onCreateView rather than here.
     */
    public RandomBroadcastFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_random_broadcast, container, false);

        // Turns on automatic app event logging and advertiser ID collection in the Facebook SDK
        // before the Audience Network is initialized below.
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);

        //Firebase
        db = FirebaseFirestore.getInstance();
        // Kept for the Users profile lookup when a free call is spent.
        mCurrentUserId = FirebaseAuth.getInstance().getUid();
        // All counter reads and writes below go through this store, so it must exist before any
        // listener can fire.
        ads_watched = new SharedPrefUtil("ads_watched",getContext());

        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());




        rewardedBtn_rl = v.findViewById(R.id.rewardedBtn_rl);
        freecallAds_rl = v.findViewById(R.id.freecallAds_rl);
        free_call_btn_rl = v.findViewById(R.id.free_call_btn_rl);
        lottieAnimationView = v.findViewById(R.id.lottieAnimationView);
        free_call_iv = v.findViewById(R.id.free_call_iv);
        free_call_tv = v.findViewById(R.id.free_call_tv);
        ads_tv = v.findViewById(R.id.ads_tv);
        videoView = v.findViewById(R.id.videoView);







        // The crown animation starts once here; the background video starts in onResume instead.
        setUpCrownAnimation();



        // Ad networks are initialized and their ads preloaded before any click listener is
        // attached, so the first tap finds the ad objects already created.
        setFBAds();
        setUpUnityAds();
        setUpFbAdsForFreeCalls();
        setUpAdMobAdsForFreeCall();




        // Both ad buttons share callAdRoulette and differ only in the flag value they set.
        setListenerOnRandomBroadcastBtn();
        setUpFreeCallButtons();
        setUpShowAdForFreeCallBtn();

        // The free call button spends a call rather than earning one, so it does not go through
        // the ad roulette.
        setUpSendToFreeCallActivityButtonListener();


        return v;

    }


    /**
     * Preloads the first AdMob rewarded ad so that the Unity error fallback in callAdMobAd has
     * something ready. A load failure is only logged, and callAdMobAd then shows its not-loaded
     * toast.
     */
    private void setUpAdMobAdsForFreeCall() {
        rewardedAd = new RewardedAd(getContext(),ADMOB_REWARDED_AD_UNIT_ID);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {

            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.d("TAG","Error Code : "+errorCode);
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }


    private void setUpShowAdForFreeCallBtn(){
        freecallAds_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False makes any reward from the ad that follows add to ads_watched instead of
                // opening the broadcast screen.
                isRandomBroadcast = false;
                callAdRoulette();
            }
        });
    }

    /**
     * Picks the ad network from the persisted ads_number counter. For example, ads_number 7 gives
     * 7 % 1 = 0, so Unity is shown; no other branch exists. The two Log lines only print the
     * counters.
     */
    private void callAdRoulette(){
        Log.d("Hellop",""+(getAdsWatched().intValue()/NO_OF_AD_NETWORKS_FOR_FREE_CALL));
        Log.d("Hellop 2",""+(getAdsWatched().intValue()));

        if(getAdsNumber().intValue() % NO_OF_AD_NETWORKS_FOR_FREE_CALL == 0){
            callUnityAds();

            Log.d("blehh", "callAdMobAdForFreeCall");
        }

    }

    //AdMob
    private void callAdMobAd(){
        // Shows the AdMob ad only if the current instance has finished loading; otherwise the user
        // is asked to retry.
        if(rewardedAd.isLoaded()){
            FragmentActivity activityContext = getActivity();
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    //Ad must be loaded again

                    rewardedAd = createAndLoadRewardedAd();



                }

                // ads_number advances for both flows, but only the free-call flow adds to
                // ads_watched.
                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.


                    incrementAdsNumber();
                    if(isRandomBroadcast){
                        sendToRandomBroadcastActivity();
                    }else{
                        incrementAdsWatched();
                    }

                }

                // A failed show still advances ads_number but grants no reward, and the same
                // instance is kept for the next try.
                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display.
                    incrementAdsNumber();



                }
            };
            rewardedAd.show(activityContext, adCallback);
        }
        else {
            Toast.makeText(getContext(),"Ad not loaded. Try after 3 seconds.",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns the new instance at once while its load continues in the background, so a show right
     * after a close usually hits the not-loaded branch.
     */
    public RewardedAd createAndLoadRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(getContext(),ADMOB_REWARDED_AD_UNIT_ID);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.

            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }


    //FACEBOOK
    private void setUpFbAdsForFreeCalls(){
        // Both interstitials use the free-call placement. Ad3 is loaded now, while ad4 is loaded
        // only on demand from callFacebookAds.
        fbInterstitialAd3 = new InterstitialAd(getContext(),FACEBOOK_INTERSTITIAL_FREE_CALL_PLACEMENT_ID);
        fbInterstitialAd4 = new InterstitialAd(getContext(),FACEBOOK_INTERSTITIAL_FREE_CALL_PLACEMENT_ID);
        fbInterstitialAd3.loadAd();
        fbInterstitialAd3.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");

                // Interstitials have no reward event, so dismissal is treated as the reward.
                incrementAdsNumber();
                if(isRandomBroadcast){
                    sendToRandomBroadcastActivity();
                }else{
                    incrementAdsWatched();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                callAdMobAd();
                // Any Facebook error falls back to AdMob, which still uses the current
                // isRandomBroadcast value.
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
                // A click is also counted. A clicked ad that is then dismissed therefore adds to
                // the counters twice: once here and once in onInterstitialDismissed.
                incrementAdsNumber();
                if(!isRandomBroadcast){
                    incrementAdsWatched();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });


        fbInterstitialAd4.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                incrementAdsNumber();
                if(isRandomBroadcast){
                    sendToRandomBroadcastActivity();
                }else{
                    incrementAdsWatched();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                callAdMobAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Ad4 is shown as soon as it loads, because callFacebookAds starts its load only
                // when the user has already asked for an ad.
                fbInterstitialAd4.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                incrementAdsNumber();
                if(!isRandomBroadcast){
                    incrementAdsWatched();
                }
                Log.d(TAG, "Interstitial ad clicked!");
            }


            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
    }

    /**
     * Shows the preloaded ad3 if it is ready; otherwise starts loading ad4, whose listener shows
     * it on load.
     */
    private void callFacebookAds() {
        if(fbInterstitialAd3.isAdLoaded()){
            fbInterstitialAd3.show();
        }else{
            fbInterstitialAd4.loadAd();
        }
    }




    /**
     * The listener is only created here; it is registered per show in callUnityAds.
     */
    private void setUpUnityAds() {
        unityBroadcastListener = new UnityAdsListener();
        UnityAds.initialize(getActivity(),unityGameID,testMode);
    }

    private void setFBAds() {
        AudienceNetworkAds.initialize(getContext());
    }






    ///Broadcast Related Methods
    private void setListenerOnRandomBroadcastBtn(){
        // True makes the next rewarded ad open the broadcast screen instead of counting toward
        // free calls.
        rewardedBtn_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRandomBroadcast =  true;
                callAdRoulette();
            }
        });
    }
    /**
     * Uses the broadcast placement for both flows. If the placement is not ready, the user only
     * sees a toast; the AdMob fallback runs only from onUnityAdsError.
     */
    private void callUnityAds(){
        if (UnityAds.isReady(placementIdUnityBroadcast)) {
            UnityAds.setListener(unityBroadcastListener);
            UnityAds.show(getActivity(), placementIdUnityBroadcast);
        } else {
            Toast.makeText(getContext(),"Ad not available. Try after 3 seconds.",Toast.LENGTH_LONG).show();

        }
    }
    /**
     * Logs the analytics event before starting the activity, so the event is recorded even if the
     * launch fails.
     */
    private void sendToRandomBroadcastActivity(){
        mFirebaseAnalytics.logEvent("GO_TO_RANDOM_BROADCAST_CLICKED", null);
        startActivity(new Intent(getContext(), RandomBroadcastActivity.class));
    }





    ////Animation Scenes
    private void setUpCrownAnimation() {
        // Loads the animation from the crown.json asset and plays it once per view creation.
        lottieAnimationView.setAnimation("crown.json");
        lottieAnimationView.playAnimation();
    }

    private void setUpVideo(){
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video plays from inside the APK.
        final String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.background_demo_2;
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
        // Looping is set in onPrepared because the MediaPlayer is only available once the video is
        // prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
    }


    private void setGreenColorOfFreeCall(){
        // Colour and text updates are posted to the UI thread, which needs the fragment to be
        // attached so that getActivity is not null.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                free_call_tv.setTextColor(Color.parseColor("#7FC67A"));
                free_call_iv.setColorFilter(Color.parseColor("#7FC67A"));
            }
        });
    }
    private void setRedColorOfFreeCall(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                free_call_tv.setTextColor(Color.parseColor("#D95252"));
                free_call_iv.setColorFilter(Color.parseColor("#D95252"));
            }
        });

    }
    private void setTextOnFreeCall(String text){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                free_call_tv.setText(text);
            }
        });

    }

    //Ads Watched
    private void setUpFreeCallButtons(){
        // The colour depends on the total ads_watched count reaching 30, not on free_call. For
        // example, 45 watched ads is green even after calls have been spent.
        if(getAdsWatched() >= TOTAL_ADS_FOR_1_CALL ){
            setGreenColorOfFreeCall();
        }else{
            setRedColorOfFreeCall();
        }
        Long ads_left = 0L;
        // Only zero and positive counts set the label; any other value leaves the text unchanged.
        if(getAdsWatched() == 0){
            setTextOnFreeCall("0 Free Call");
        }
        else if (getAdsWatched() > 0){
            Long freeCallLeft = getFreeCalls();
            // The ads still needed for the next call. For example, with 45 watched, 30 - 45 % 30 =
            // 15 is shown; with exactly 30, 30 - 0 = 30 is shown.
            ads_left = TOTAL_ADS_FOR_1_CALL - (getAdsWatched().intValue()%TOTAL_ADS_FOR_1_CALL.intValue());
            setTextOnFreeCall(freeCallLeft+" Free Call"+"\n"+ads_left+" Ads Left");
        }
    }
    /**
     * Reads the stored count, writes it plus one, and grants a free call when the new value is a
     * multiple of 30. For example, a stored 29 becomes 30, 30 % 30 == 0, and free_call goes up by
     * one.
     */
    private void incrementAdsWatched(){
        Log.d("Bella","incrementAdsWatched Called");
        Long ads = ads_watched.getLongFromCustomPreference("ads_watched");
        ads_watched.addLongToCustomPreference("ads_watched",ads+1);
        if(((ads+1)%TOTAL_ADS_FOR_1_CALL)==0){
            Long freeCalls = ads_watched.getLongFromCustomPreference("free_call");
            ads_watched.addLongToCustomPreference("free_call",freeCalls+1);
        }
    }
    /**
     * ads_number counts every reward in both flows plus AdMob show failures; only callAdRoulette
     * reads it.
     */
    private Long getAdsNumber(){
        return  ads_watched.getLongFromCustomPreference("ads_number");
    }
    /**
     * The log text names incrementAdsWatched, but this method writes only ads_number.
     */
    private void incrementAdsNumber(){
        Log.d("Bella","incrementAdsWatched Called");
        Long ads = ads_watched.getLongFromCustomPreference("ads_number");
        ads_watched.addLongToCustomPreference("ads_number",ads+1);
    }
    /**
     * Lifetime count of ads credited toward free calls; it is never reduced here.
     */
    private Long getAdsWatched(){
        return  ads_watched.getLongFromCustomPreference("ads_watched");
    }
    private Long getFreeCalls(){
        return  ads_watched.getLongFromCustomPreference("free_call");
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.d("My_Ads","onStart");
    }

    @Override
    public void onResume() {
        // Both the video and the free-call label are refreshed on every resume, so counters
        // changed while an ad activity was in front appear on return.
        super.onResume();
        Log.d("My_Ads","onResume");
        setUpVideo();
        setUpFreeCallButtons();
    }

    private void setUpSendToFreeCallActivityButtonListener(){
        free_call_btn_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only checks the stored free_call count; the count is not decreased in
                // this fragment.
                if(getFreeCalls() > 0){
                    //Send to free video call activity
                    sentToFreePrivateCallActivity();
                }else{
                    Toast.makeText(getContext(), "Click on Watch Ads to Unlock Free Call", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void sentToFreePrivateCallActivity() {
        // Source.SERVER skips the local cache, so each read fails when offline rather than using
        // stale data. Any failed or missing document ends the chain silently.
        db.collection("Free_Call").document("1")
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult().exists() ) {
                            // The other party's id comes from the id field of the Free_Call/1
                            // document.
                            mOtherUserId = task.getResult().getString("id");
                            //Load both users' profiles before starting the call
                            db.collection("Users")
                                    .document(mCurrentUserId)
                                    .get(Source.SERVER)
                                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            // The current user's profile must load before the
                                            // other user's is requested, because the second read
                                            // runs inside this callback.
                                            if (task.isSuccessful() && task.getResult().exists() ) {
                                                DocumentSnapshot document = task.getResult();
                                                mCurrentName = document.getString("name");
                                                mCurrentThumbImage = document.getString("thumb_image");
                                                mCurrentImage = document.getString("image");

                                                db.collection("Users")
                                                        .document(mOtherUserId)
                                                        .get(Source.SERVER)
                                                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                                // Stops without building a call if the other user's
                                                                // profile is missing or unreadable.
                                                                if (!task.isSuccessful() || !task.getResult().exists()) { return; }
                                                                DocumentSnapshot document = task.getResult();
                                                                mOtherName = document.getString("name");
                                                                mOtherThumbImage = document.getString("thumb_image");
                                                                mOtherImage= document.getString("image");

                                                                // Passes both users' full images, not the thumbnails
                                                                // read above, together with
                                                                // SaltString.getSaltString() and the current
                                                                // server-independent timestamp.
                                                                CallDetails callDetails = new CallDetails(mCurrentName,mCurrentImage,mCurrentUserId,
                                                                        mOtherName,mOtherImage,mOtherUserId, SaltString.getSaltString(), Timestamp.now());
                                                                CallService callService = new CallService(getContext(),callDetails);
                                                                // Hands the call to CallService with the value 120L.
                                                                callService.sendToFreePrivateVideoCallActivityWhileCheckingInCall(120L);

                                                            }
                                                        });





                                            }

                                        }
                                    });


                        }



                    }
                });


    }


    /**
     * Receives UnityAds callbacks for both flows and routes each finished ad through the same
     * reward handling as the other networks.
     */
    private class UnityAdsListener implements IUnityAdsListener{
        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            // Only a completed video is rewarded; a skipped or errored finish just shows a toast
            // and changes no counter.
            if (result.equals(UnityAds.FinishState.COMPLETED)) {
                incrementAdsNumber();
                if(isRandomBroadcast){
                    sendToRandomBroadcastActivity();
                }else{
                    incrementAdsWatched();
                }
            } else {
                Toast.makeText(getContext(),"Please complete rewarded video!",Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // A Unity error falls back to AdMob, which keeps the same isRandomBroadcast value.
            Log.d("UnityAds Error", error.toString()+"\t"+"Message " +message);

            //Switch to admob in case of error
            callAdMobAd();
        }

    }

}
