/*
 * Shows one user's audit counters and edits that user's feature flags and priority, for the id
 * passed in the launching Intent's "user_id" extra. onCreate starts two independent server reads:
 * one from the Users collection fills the switches and the priority field, and one from the audit
 * collection fills the counter text views. Both callbacks run later and in either order. The
 * switch listeners and the set-button handler are attached only inside the Users callback, after
 * each control has been given its stored value. Every later toggle or tap then writes a single
 * field back to that Users document.
 */
package xyz.talrolor.zingo.zingoapp.DashboardFeature.AuditSummary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.DashboardViewForPromotionalUsers.GemsHistoryHostsActivity;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.AuditSummaryService;
import xyz.talrolor.zingo.zingoapp.R;

public class UserStatsSummaryActivity extends OnlineOfflineActivity {
    /**
     * Shared Firestore handle, set in onCreate and used by every read, update and delete on this
     * screen.
     */
    FirebaseFirestore db;
    /**
     * Counter views filled only from the audit document; a view whose field is null or absent
     * keeps the layout's text.
     */
    TextView user_name, rounded_minutes_of_private_calls, seconds_of_private_calls, number_of_private_calls, number_of_random_matches, gems_for_messages, gems_for_gifts, gems_for_private_calls, gems_for_random_matches, gems_total;
    Button reset_btn;
    /**
     * Key of both the Users document and the audit document, so every read and write on this
     * screen targets the same id.
     */
    String user_id;
    /**
     * Holds the audit document as mapped by the latest read; it is null when that document does
     * not exist.
     */
    AuditSummaryItem auditSummaryItem;
    /**
     * Each switch mirrors one boolean field of the Users document: grid_enabled,
     * dashboard_pu_enabled, dashboard_enabled, status_enabled, content_creation_enabled and
     * new_users_enabled.
     */
    Switch grid_switch, dashboard_for_pu_switch, dashboard_switch, status_switch, content_creation_switch,new_users_switch;
    Button setBtn,showHistoryBtn;
    /**
     * Priority input, prefilled from the Users document's priority field and saved only through
     * setBtn.
     */
    EditText priority_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initUI, because findViewById returns null for views
        // that are not yet in the content view.
        setContentView(R.layout.activity_user_stats_summary);
        db = FirebaseFirestore.getInstance();
        initUI();
        // Every Firestore path below is built from this value, so the launching Intent must carry
        // the extra.
        user_id = getIntent().getStringExtra("user_id");

        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting the audit document clears every counter for this user; the screen
                // closes in onComplete, which fires on both success and failure.
                db.collection(AuditSummaryService.AUDIT_DB).document(user_id).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        finish();
                    }
                });
            }
        });
        showHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The history screen receives the same id under the key "id", not "user_id".
                Intent intent = new Intent(UserStatsSummaryActivity.this, GemsHistoryHostsActivity.class);
                intent.putExtra("id", user_id);
                startActivity(intent);
            }
        });
        // Source.SERVER skips the local cache, so the task fails when offline instead of showing
        // stale flags; on failure or a null result no listeners are attached and the controls do
        // not write anything.
        db.collection("Users").document(user_id).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() != null) {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        // A missing field reads as null and is shown as off, so an absent flag and
                        // false look the same.
                        Boolean grid_enabled = documentSnapshot.getBoolean("grid_enabled");
                        if (grid_enabled != null && grid_enabled)
                            grid_switch.setChecked(true);
                        else
                            grid_switch.setChecked(false);

                        // The listener is attached only after setChecked, so loading the stored
                        // value does not fire a write of that same value back to Firestore.
                        setGridSwitchListener();

                        Boolean dashboard_enabled = documentSnapshot.getBoolean("dashboard_enabled");
                        if (dashboard_enabled != null && dashboard_enabled)
                            dashboard_switch.setChecked(true);
                        else
                            dashboard_switch.setChecked(false);

                        setDashboardSwitchListener();

                        Boolean dashboard_pu_enabled = documentSnapshot.getBoolean("dashboard_pu_enabled");
                        if (dashboard_pu_enabled != null && dashboard_pu_enabled)
                            dashboard_for_pu_switch.setChecked(true);
                        else
                            dashboard_for_pu_switch.setChecked(false);

                        setDashboardForPUSwitchListener();

                        Boolean status_enabled = documentSnapshot.getBoolean("status_enabled");
                        if (status_enabled != null && status_enabled)
                            status_switch.setChecked(true);
                        else
                            status_switch.setChecked(false);

                        setStatusSwitchListener();
                        Boolean content_creation_enabled = documentSnapshot.getBoolean("content_creation_enabled");
                        if (content_creation_enabled != null && content_creation_enabled)
                            content_creation_switch.setChecked(true);
                        else
                            content_creation_switch.setChecked(false);

                        setContentCreationSwitchListener();

                        Boolean new_users_enabled = documentSnapshot.getBoolean("new_users_enabled");
                        if (new_users_enabled != null && new_users_enabled)
                            new_users_switch.setChecked(true);
                        else
                            new_users_switch.setChecked(false);

                        setNewUsersSwitchListener();

                        // Priority is read as a whole number; if it is absent, the field keeps the
                        // layout's text, but the set button is still enabled below.
                        Long priority = documentSnapshot.getLong("priority");
                        if (priority != null)
                            priority_et.setText("" + priority);
                        setSetPriorityBtn();
                    }
                }
            }
        });
        // Runs in parallel with the Users read; Source.SERVER again forces a fresh copy of the
        // counters.
        db.collection(AuditSummaryService.AUDIT_DB).document(user_id).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() != null) {
                        // toObject maps document fields onto the item's properties and returns
                        // null when the document does not exist.
                        auditSummaryItem = task.getResult().toObject(AuditSummaryItem.class);
                        // The audit document may not exist yet, e.g. for a new user or after a
                        // reset; the counters then keep the layout's default text.
                        if (auditSummaryItem == null) {
                            return;
                        }
                        // Each counter is null-checked on its own, so a partly filled audit
                        // document updates only the fields it has.
                        if(auditSummaryItem.getUser()!=null&&auditSummaryItem.getUser().getName()!=null)
                        user_name.setText(auditSummaryItem.getUser().getName());
                        if(auditSummaryItem.getRounded_minutes_of_private_calls()!=null)
                        rounded_minutes_of_private_calls.setText("" + auditSummaryItem.getRounded_minutes_of_private_calls());
                        if(auditSummaryItem.getSeconds_of_private_calls()!=null)
                        seconds_of_private_calls.setText("" + auditSummaryItem.getSeconds_of_private_calls());
                        if(auditSummaryItem.getNumber_of_private_calls()!=null)
                        number_of_private_calls.setText("" + auditSummaryItem.getNumber_of_private_calls());
                        if(auditSummaryItem.getNumber_of_random_matches()!=null)
                        number_of_random_matches.setText("" + auditSummaryItem.getNumber_of_random_matches());
                        if(auditSummaryItem.getGems_for_messages()!=null)
                        gems_for_messages.setText("" + auditSummaryItem.getGems_for_messages());
                        if(auditSummaryItem.getGems_for_gifts()!=null)
                        gems_for_gifts.setText("" + auditSummaryItem.getGems_for_gifts());
                        if(auditSummaryItem.getGems_for_private_calls()!=null)
                        gems_for_private_calls.setText("" + auditSummaryItem.getGems_for_private_calls());
                        if(auditSummaryItem.getGems_for_random_matches()!=null)
                        gems_for_random_matches.setText("" + auditSummaryItem.getGems_for_random_matches());
                        if(auditSummaryItem.getGems_total()!=null)
                        gems_total.setText("" + auditSummaryItem.getGems_total());

                    }
                }
            }
        });

    }

    /**
     * Only reached from the Users callback, so the button does nothing until that read has
     * succeeded.
     */
    private void setSetPriorityBtn() {
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (priority_et.getText() != null) {
                    Long priority;
                    try {
                        // The text is parsed as a signed long, e.g. "25" gives 25, while "", "2.5"
                        // or " 25" throw and fall into the catch.
                        priority = Long.parseLong(priority_et.getText().toString());
                    } catch (NumberFormatException e) {
                        // empty or non-numeric input: nothing to save
                        return;
                    }
                    // update changes only the priority field and leaves the rest of the Users
                    // document as is; it fails if that document does not exist.
                    Map<String, Object> priority_map = new HashMap<>();
                    priority_map.put("priority", priority);
                    db.collection("Users").document(user_id).update(priority_map);

                }
            }
        });
    }

    private void setGridSwitchListener() {
        grid_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Shows the new checked state each time the grid switch is toggled, before the
                // write is sent.
                Toast.makeText(getApplicationContext(),""+"THe oolean is "+b,Toast.LENGTH_SHORT).show();
                // b is the new checked state; the written value always equals it, e.g. switching
                // on writes grid_enabled = true.
                if (b) {
                    Map<String, Object> grid_map = new HashMap<>();
                    grid_map.put("grid_enabled", true);
                    db.collection("Users").document(user_id).update(grid_map);
                } else {
                    Map<String, Object> grid_map = new HashMap<>();
                    grid_map.put("grid_enabled", false);
                    db.collection("Users").document(user_id).update(grid_map);
                }
            }
        });
    }

    /**
     * Same pattern as the grid switch, for dashboard_enabled, without the toast.
     */
    private void setDashboardSwitchListener() {
        dashboard_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle sends one update; quick repeated toggles queue several writes, and
                // the last one sent decides the stored value.
                if (b) {
                    Map<String, Object> dashboard_map = new HashMap<>();
                    dashboard_map.put("dashboard_enabled", true);
                    db.collection("Users").document(user_id).update(dashboard_map);
                } else {
                    Map<String, Object> dashboard_map = new HashMap<>();
                    dashboard_map.put("dashboard_enabled", false);
                    db.collection("Users").document(user_id).update(dashboard_map);
                }
            }
        });
    }

    /**
     * Writes dashboard_pu_enabled, the flag loaded into dashboard_for_pu_switch.
     */
    private void setDashboardForPUSwitchListener() {
        dashboard_for_pu_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch off writes an explicit false rather than removing the field;
                // the loader reads either one as off.
                if (b) {
                    Map<String, Object> dashboard_pu_map = new HashMap<>();
                    dashboard_pu_map.put("dashboard_pu_enabled", true);
                    db.collection("Users").document(user_id).update(dashboard_pu_map);
                } else {
                    Map<String, Object> dashboard_pu_map = new HashMap<>();
                    dashboard_pu_map.put("dashboard_pu_enabled", false);
                    db.collection("Users").document(user_id).update(dashboard_pu_map);
                }
            }
        });
    }

    /**
     * Writes status_enabled, the flag loaded into status_switch.
     */
    private void setStatusSwitchListener() {
        status_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Map<String, Object> status_map = new HashMap<>();
                    status_map.put("status_enabled", true);
                    db.collection("Users").document(user_id).update(status_map);
                } else {
                    Map<String, Object> status_map = new HashMap<>();
                    status_map.put("status_enabled", false);
                    db.collection("Users").document(user_id).update(status_map);
                }
            }
        });
    }

    /**
     * Writes content_creation_enabled, the flag loaded into content_creation_switch.
     */
    private void setContentCreationSwitchListener() {
        content_creation_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Map<String, Object> content_creation_map = new HashMap<>();
                    content_creation_map.put("content_creation_enabled", true);
                    db.collection("Users").document(user_id).update(content_creation_map);
                } else {
                    Map<String, Object> content_creation_map = new HashMap<>();
                    content_creation_map.put("content_creation_enabled", false);
                    db.collection("Users").document(user_id).update(content_creation_map);
                }
            }
        });
    }

    /**
     * Writes new_users_enabled, the flag loaded into new_users_switch.
     */
    private void setNewUsersSwitchListener() {
        // Attached only after the Users read has set the switch, like every other flag listener
        // here.
        new_users_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Map<String, Object> new_users_map = new HashMap<>();
                    new_users_map.put("new_users_enabled", true);
                    db.collection("Users").document(user_id).update(new_users_map);
                } else {
                    Map<String, Object> new_users_map = new HashMap<>();
                    new_users_map.put("new_users_enabled", false);
                    db.collection("Users").document(user_id).update(new_users_map);
                }
            }
        });
    }

    /**
     * Binds every view field once; it must run after setContentView and before onCreate attaches
     * the button listeners.
     */
    private void initUI() {
        reset_btn = findViewById(R.id.reset_btn);
        user_name = findViewById(R.id.username_tv);
        rounded_minutes_of_private_calls = findViewById(R.id.rounded_minutes_of_private_calls_tv);
        seconds_of_private_calls = findViewById(R.id.seconds_of_private_calls_tv);
        number_of_private_calls = findViewById(R.id.number_of_private_calls_tv);
        number_of_random_matches = findViewById(R.id.number_of_random_matches_tv);
        gems_for_messages = findViewById(R.id.gems_for_messages_tv);
        gems_for_gifts = findViewById(R.id.gems_for_gifts_tv);
        gems_for_private_calls = findViewById(R.id.gems_for_private_calls_tv);
        gems_for_random_matches = findViewById(R.id.gems_for_random_matches);
        gems_total = findViewById(R.id.gems_total_tv);
        grid_switch = findViewById(R.id.grid_switch);
        dashboard_switch = findViewById(R.id.dashboard_switch);
        dashboard_for_pu_switch = findViewById(R.id.dashboard_for_pu_switch);
        content_creation_switch = findViewById(R.id.content_creation_switch);
        new_users_switch = findViewById(R.id.new_users_switch);
        status_switch = findViewById(R.id.status_switch);
        setBtn = findViewById(R.id.setBtn);
        priority_et = findViewById(R.id.priority_et);
        showHistoryBtn=findViewById(R.id.show_history_btn);
    }
}
