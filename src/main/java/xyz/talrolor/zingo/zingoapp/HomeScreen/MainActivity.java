/*
 * Builds the home screen: four tab fragments in a ViewPager, an options menu and two Firestore
 * listeners on the current user's documents. onCreate writes the gem prices to preferences, sets
 * up the pager and tabs, then starts the initial video call check. onStart registers a listener on
 * the Users document, which fills the two dashboard flags that onPrepareOptionsMenu reads after
 * invalidateOptionsMenu, and one on Private_Call, which opens the incoming call screen. Menu
 * choices each start one activity.
 */
package xyz.talrolor.zingo.zingoapp.HomeScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import xyz.talrolor.zingo.zingoapp.ComplianceFeature.CommunityGuidelinesActivity;
import xyz.talrolor.zingo.zingoapp.ComplianceFeature.PrivacyPolicyActivity;
import xyz.talrolor.zingo.zingoapp.ComplianceFeature.TermsOfUseActivity;
import xyz.talrolor.zingo.zingoapp.DashboardFeature.DashboardMainActivity;
import xyz.talrolor.zingo.zingoapp.DashboardFeature.OnlineUsersActivity;
import xyz.talrolor.zingo.zingoapp.DashboardViewForPromotionalUsers.DashboardViewForPUs;
import xyz.talrolor.zingo.zingoapp.HistoryFeature.HistoryActivity;
import xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments.DiscoverFragment;
import xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments.FeedFragment;
import xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments.RandomBroadcastFragment;
import xyz.talrolor.zingo.zingoapp.HomeScreen.Fragments.RandomFragment;
import xyz.talrolor.zingo.zingoapp.InitialPrivateVideoCall.InitialVideoCallService;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallDetails;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.CallService;
import xyz.talrolor.zingo.zingoapp.PersonalChatVideoCall.TimeValidityCheckerUtil;
import xyz.talrolor.zingo.zingoapp.ProfileScreen.ProfileActivity;
import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SearchUsersFeature.SearchUsersActivity;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

/**
 * Home screen and launcher: the four home tabs, the menu to the other screens, the gem prices and
 * the incoming private calls.
 */
public class MainActivity extends OnlineOfflineActivity {

    /**
     * Its length sets the page count and the offscreen limit, and its order must match the cases
     * in getItem.
     */
    static final String[] TAB_TITLES = {"Random", "Discover", "Feed", "Broadcast"};

    FirebaseFirestore db;
    String mCurrentUserId;
    /**
     * False until the first Users snapshot arrives, so the staff items stay hidden at first.
     */
    boolean dashboardEnabled, dashboardPuEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        db = FirebaseFirestore.getInstance();
        // This id names both the Users and the Private_Call documents listened to in onStart.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Written on every onCreate, before any tab is built.
        putGemsPricesInSharedPreference();

        // All four tabs stay attached (RandomFragment sends an unregistered user on), and only the
        // tab in front is resumed, so only it holds the camera or plays its video.
        ViewPager viewPager = findViewById(R.id.view_pager);
        // Derived from the title count, so a fifth tab would still keep every page attached.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        // In this mode the pages not in front are held at STARTED, never RESUMED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new RandomFragment();
                    case 1:
                        return new DiscoverFragment();
                    case 2:
                        return new FeedFragment();
                    // Any position past 2 lands here; getCount limits positions to 0–3, so only 3
                    // does.
                    default:
                        return new RandomBroadcastFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);

        new InitialVideoCallService(this).callInitialVideoCallWithDateCheck();
    }

    /**
     * The prices ship as settings in res/values; the screens read them from "gems_static".
     */
    private void putGemsPricesInSharedPreference() {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("gems_static", this);
        // The integer resources are widened to long because the preference is written with
        // addLongToCustomPreference.
        sharedPrefUtil.addLongToCustomPreference("gems_call", (long) getResources().getInteger(R.integer.gems_call));
        sharedPrefUtil.addLongToCustomPreference("gems_princess", (long) getResources().getInteger(R.integer.gems_princess));
        sharedPrefUtil.addLongToCustomPreference("gems_gender", (long) getResources().getInteger(R.integer.gems_gender));
        sharedPrefUtil.addLongToCustomPreference("gems_message", (long) getResources().getInteger(R.integer.gems_message));
    }

    /**
     * Both listeners belong to this screen: they stop with it and start again when it comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Both listeners are tied to this activity, and registering them in onStart rather than
        // onCreate brings them back after every stop without duplicates.
        db.collection("Users").document(mCurrentUserId).addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // A null snapshot comes with an error, and the flags then keep their last values.
                if (documentSnapshot != null) {
                    // getBoolean gives null for a missing field, and Boolean.TRUE.equals turns
                    // that into false.
                    dashboardEnabled = Boolean.TRUE.equals(documentSnapshot.getBoolean("dashboard_enabled"));
                    dashboardPuEnabled = Boolean.TRUE.equals(documentSnapshot.getBoolean("dashboard_pu_enabled"));
                    // Makes the menu call onPrepareOptionsMenu again with the new flags.
                    invalidateOptionsMenu();
                }
            }
        });

        // A caller writes Private_Call/{receiver}; a call more than 30 s old is not answered.
        db.collection("Private_Call").document(mCurrentUserId).addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // A missing document gives a non-null snapshot that does not exist, and toObject
                // would have nothing to map.
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    CallDetails callDetails = documentSnapshot.toObject(CallDetails.class);
                    // A call without a timestamp is ignored.
                    if (callDetails.getTimestamp() != null
                            && TimeValidityCheckerUtil.checkIfTimeValid(System.currentTimeMillis(), callDetails.getTimestamp())) {
                        // The first snapshot after each onStart also arrives here, so a call
                        // written shortly before the screen came back is still answered.
                        new CallService(MainActivity.this, callDetails).sendToPrivateVideoCallActivityToReceiveIncomingCall();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true is what makes the menu show.
        return true;
    }

    /**
     * The staff screens are offered only to a user whose Users document enables them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The dashboard and the online users list both depend on dashboard_enabled; the
        // promotional dashboard depends on dashboard_pu_enabled.
        menu.findItem(R.id.dashboard_item).setVisible(dashboardEnabled);
        menu.findItem(R.id.online_users_item).setVisible(dashboardEnabled);
        menu.findItem(R.id.dashboard_pu_item).setVisible(dashboardPuEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.profile_item) {
            intent = new Intent(this, ProfileActivity.class);
        } else if (id == R.id.history_item) {
            intent = new Intent(this, HistoryActivity.class);
        } else if (id == R.id.friends_item) {
            intent = new Intent(this, SearchUsersActivity.class);
        } else if (id == R.id.terms_item) {
            intent = new Intent(this, TermsOfUseActivity.class);
        } else if (id == R.id.privacy_item) {
            intent = new Intent(this, PrivacyPolicyActivity.class);
        } else if (id == R.id.guidelines_item) {
            intent = new Intent(this, CommunityGuidelinesActivity.class);
        } else if (id == R.id.dashboard_item) {
            intent = new Intent(this, DashboardMainActivity.class);
        } else if (id == R.id.online_users_item) {
            intent = new Intent(this, OnlineUsersActivity.class);
        } else if (id == R.id.dashboard_pu_item) {
            intent = new Intent(this, DashboardViewForPUs.class);
            // The screen is opened for the current user's own id.
            intent.putExtra("user_id", mCurrentUserId);
        } else {
            // Items not handled here, such as the up button, go to the superclass.
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        // Returning true marks the item as handled.
        return true;
    }
}
