/*
 * Main menu with six buttons, each of which starts one fixed screen. These cover the audit
 * summary, new users, new purchases, advanced stats, adding initial video call users and the share
 * id chat lookup. No data is passed to the screens and nothing is returned. Each screen is simply
 * pushed on top of this one.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import xyz.talrolor.zingo.zingoapp.DashboardFeature.AuditSummary.AuditSummaryActivity;
import xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.AdvancedStatsActivity;
import xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.NewPurchasesActivity;
import xyz.talrolor.zingo.zingoapp.DashboardFeature.NewUserFeature.NewUserActivity;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;

public class DashboardMainActivity extends OnlineOfflineActivity {
    /**
     * Several of these are bound to ids ending in _tv. Each id must still name a Button in the
     * layout, or the assignment to a Button field fails with a class cast error.
     */
    Button audit_summary_btn,new_user_btn,new_purchases_btn,advanced_stats_btn,initial_call_user_add_btn,call_chat_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which search only the inflated layout.
        setContentView(R.layout.activity_dashboard_main);
        audit_summary_btn = findViewById(R.id.audit_summary_btn);
        new_user_btn = findViewById(R.id.new_user_btn);
        new_purchases_btn = findViewById(R.id.new_purchases_tv);
        advanced_stats_btn = findViewById(R.id.advanced_stats_tv2);
        initial_call_user_add_btn = findViewById(R.id.initial_call_tv);
        call_chat_btn = findViewById(R.id.call_chat_tv);
        audit_summary_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The application context only names the target class. startActivity is called on
                // this activity, so the new screen opens in the same task.
                Intent intent = new Intent(DashboardMainActivity.this.getApplicationContext(), AuditSummaryActivity.class);
                startActivity(intent);
            }
        });
        new_user_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardMainActivity.this.getApplicationContext(), NewUserActivity.class);
                startActivity(intent);
            }
        });
        new_purchases_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardMainActivity.this.getApplicationContext(), NewPurchasesActivity.class);
                startActivity(intent);
            }
        });
        advanced_stats_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashboardMainActivity.this.getApplicationContext(), AdvancedStatsActivity.class);
                startActivity(intent);
            }
        });
        initial_call_user_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs no import because it is in the same package as this menu.
                Intent intent = new Intent(DashboardMainActivity.this.getApplicationContext(), InitialVideoCallUsersAddActivity.class);
                startActivity(intent);
            }
        });
        call_chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike its siblings, this target does not extend OnlineOfflineActivity.
                Intent intent = new Intent(DashboardMainActivity.this.getApplicationContext(), CallChatActivity.class);
                startActivity(intent);
            }
        });

    }
}
