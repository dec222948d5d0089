/*
 * Lets someone view and edit one user whose id arrives in the "user_id" extra. One server-only
 * read fills the text views from that user's audit summary document. A second server-only read
 * sets three switches and the priority field from the user's "Users" document, and only then
 * attaches the listeners that write every change back to it. The reset button deletes the audit
 * document and closes the screen. The history button opens GemsHistoryHostsActivity for the same
 * id.
 */
package xyz.talrolor.zingo.zingoapp.DashboardViewForPromotionalUsers;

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

import xyz.talrolor.zingo.zingoapp.DashboardFeature.AuditSummary.AuditSummaryItem;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.PromotionalAudit.AuditSummaryService;
import xyz.talrolor.zingo.zingoapp.R;

public class DashboardViewForPUs extends OnlineOfflineActivity {
    FirebaseFirestore db;
    TextView user_name, rounded_minutes_of_private_calls,
            seconds_of_private_calls,
            number_of_private_calls,
            number_of_random_matches,
            gems_for_messages,
            gems_for_gifts,
            gems_for_private_calls,
            gems_for_random_matches,
            gems_total;

    /**
     * Null until the audit read succeeds, and stays null when the document does not exist.
     */
    AuditSummaryItem auditSummaryItem;
    /**
     * Used as the document id in both the audit and "Users" collections, and passed on to the
     * history screen.
     */
    String user_id;
    Button reset_btn;
    Switch grid_switch, dashboard_switch, status_switch;
    Button setBtn;
    EditText priority_et;
    Button showHistoryBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_view_for_pus);
        db = FirebaseFirestore.getInstance();
        // Must run after setContentView, so findViewById can search the inflated layout, and
        // before any listener or callback touches the views.
        initUI();
        user_id = getIntent().getStringExtra("user_id");
        showHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardViewForPUs.this, GemsHistoryHostsActivity.class);
                // GemsHistoryHostsActivity reads its id from this same "id" key.
                intent.putExtra("id", user_id);
                startActivity(intent);
            }
        });

        // Source.SERVER skips the local cache, so when the device is offline the task fails and
        // the text views keep their layout defaults.
        db.collection(AuditSummaryService.AUDIT_DB).document(user_id).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    auditSummaryItem = task.getResult().toObject(AuditSummaryItem.class);
                    // The audit document may not exist yet
                    if (auditSummaryItem == null) {
                        return;
                    }

                    // Each field is checked on its own, so a missing value leaves only its own
                    // view unchanged; appending "" turns a number into text, e.g. 125 shows as
                    // "125".
                    if (auditSummaryItem.getUser() != null && auditSummaryItem.getUser().getName() != null) {
                        user_name.setText(auditSummaryItem.getUser().getName());
                    }
                    if (auditSummaryItem.getRounded_minutes_of_private_calls() != null) {
                        rounded_minutes_of_private_calls.setText(auditSummaryItem.getRounded_minutes_of_private_calls() + "");
                    }
                    if (auditSummaryItem.getSeconds_of_private_calls() != null) {
                        seconds_of_private_calls.setText(auditSummaryItem.getSeconds_of_private_calls() + "");
                    }
                    if (auditSummaryItem.getNumber_of_private_calls() != null) {
                        number_of_private_calls.setText(auditSummaryItem.getNumber_of_private_calls() + "");
                    }
                    if (auditSummaryItem.getNumber_of_random_matches() != null) {
                        number_of_random_matches.setText(auditSummaryItem.getNumber_of_random_matches() + "");
                    }
                    if (auditSummaryItem.getGems_for_messages() != null) {
                        gems_for_messages.setText(auditSummaryItem.getGems_for_messages() + "");
                    }
                    if (auditSummaryItem.getGems_for_gifts() != null) {
                        gems_for_gifts.setText(auditSummaryItem.getGems_for_gifts() + "");
                    }
                    if (auditSummaryItem.getGems_for_private_calls() != null) {
                        gems_for_private_calls.setText(auditSummaryItem.getGems_for_private_calls() + "");
                    }
                    if (auditSummaryItem.getGems_for_random_matches() != null) {
                        gems_for_random_matches.setText(auditSummaryItem.getGems_for_random_matches() + "");
                    }
                    if (auditSummaryItem.getGems_total() != null) {
                        gems_total.setText(auditSummaryItem.getGems_total() + "");
                    }
                }
            }
        });
        // The switches and priority show the stored flags before their listeners are attached,
        // so loading them writes nothing back.
        db.collection("Users").document(user_id).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    // Boolean.TRUE.equals turns a missing or null field into false, so the switch
                    // starts unchecked.
                    grid_switch.setChecked(Boolean.TRUE.equals(documentSnapshot.getBoolean("grid_enabled")));
                    dashboard_switch.setChecked(Boolean.TRUE.equals(documentSnapshot.getBoolean("dashboard_enabled")));
                    status_switch.setChecked(Boolean.TRUE.equals(documentSnapshot.getBoolean("status_enabled")));
                    // With no stored priority, the field keeps its layout default.
                    Long priority = documentSnapshot.getLong("priority");
                    if (priority != null)
                        priority_et.setText("" + priority);
                    // The listeners are attached only after a successful read, so if this read
                    // fails the switches and the Set button write nothing.
                    setGridSwitchListener();
                    setDashboardSwitchListener();
                    setStatusSwitchListener();
                    setSetPriorityBtn();
                }
            }
        });
        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() runs in the completion callback whether the delete succeeded or failed.
                db.collection(AuditSummaryService.AUDIT_DB).document(user_id).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        finish();
                    }
                });
            }
        });
    }

    private void setSetPriorityBtn() {
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, "15" is saved as 15 and "-3" as -3, while "", "1.5" or " 15" throw
                // and only show the toast.
                if (priority_et.getText() != null) {
                    Long priority;
                    try {
                        priority = Long.parseLong(priority_et.getText().toString());
                    } catch (NumberFormatException e) {
                        // empty or non-numeric input: nothing is saved
                        Toast.makeText(getApplicationContext(), "Priority must be a number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, Object> priority_map = new HashMap<>();
                    priority_map.put("priority", priority);
                    // update() changes only the priority field and leaves the other fields of the
                    // document as they are; its result is not observed.
                    db.collection("Users").document(user_id).update(priority_map);
                }
            }
        });
    }

    private void setGridSwitchListener() {
        // Every change of the checked state writes grid_enabled with the new value, and the toast
        // shows that value.
        grid_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Toast.makeText(getApplicationContext(),
                        "THe oolean is " + isChecked,
                        Toast.LENGTH_SHORT).show();
                // Both branches write the same key, the first with true and the second with false,
                // matching isChecked.
                if (isChecked) {
                    Map<String, Object> grid_enabled = new HashMap<>();
                    grid_enabled.put("grid_enabled", true);
                    db.collection("Users").document(user_id).update(grid_enabled);
                } else {
                    Map<String, Object> grid_enabled = new HashMap<>();
                    grid_enabled.put("grid_enabled", false);
                    db.collection("Users").document(user_id).update(grid_enabled);
                }
            }
        });
    }

    private void setDashboardSwitchListener() {
        dashboard_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes dashboard_enabled the same way, as true when checked and false when
                // unchecked.
                if (isChecked) {
                    Map<String, Object> dashboard_enabled = new HashMap<>();
                    dashboard_enabled.put("dashboard_enabled", true);
                    db.collection("Users").document(user_id).update(dashboard_enabled);
                } else {
                    Map<String, Object> dashboard_enabled = new HashMap<>();
                    dashboard_enabled.put("dashboard_enabled", false);
                    db.collection("Users").document(user_id).update(dashboard_enabled);
                }
            }
        });
    }

    private void setStatusSwitchListener() {
        status_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes status_enabled the same way, as true when checked and false when
                // unchecked.
                if (isChecked) {
                    Map<String, Object> status_enabled = new HashMap<>();
                    status_enabled.put("status_enabled", true);
                    db.collection("Users").document(user_id).update(status_enabled);
                } else {
                    Map<String, Object> status_enabled = new HashMap<>();
                    status_enabled.put("status_enabled", false);
                    db.collection("Users").document(user_id).update(status_enabled);
                }
            }
        });
    }

    /**
     * Each id must exist in activity_dashboard_view_for_pus, or the lookup returns null.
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
        status_switch = findViewById(R.id.status_switch);
        setBtn = findViewById(R.id.setBtn);
        priority_et = findViewById(R.id.priority_et);
        showHistoryBtn = findViewById(R.id.show_history_btn);
    }
}
