/*
 * Reads the name, age and chosen gender label from the form when Continue is tapped, then writes
 * one profile map to both the Realtime Database and Firestore. The map is first copied into the
 * Realtime Database under Users, then joined is added and it is merged into the Firestore Users
 * document. After the two writes are started, the initial video call service runs and the screen
 * closes.
 */
package xyz.talrolor.zingo.zingoapp.LoginandRegister;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.InitialPrivateVideoCall.InitialVideoCallService;
import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;

/**
 * Second registration step, opened by RandomFragment while the user's gender or age is missing:
 * name, gender and age become the user's profile, with every feature flag off.
 */
public class Register2Activity extends OnlineOfflineActivity {

    EditText name_et, age_et;
    RadioGroup gender_rg;
    Button continue_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        name_et = findViewById(R.id.name_et);
        age_et = findViewById(R.id.age_et);
        gender_rg = findViewById(R.id.gender_rg);
        continue_btn = findViewById(R.id.continue_btn);
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
    }

    private void saveProfile() {
        String name = name_et.getText().toString().trim();
        String age = age_et.getText().toString().trim();
        // Both fields are checked before anything is written; on failure the user stays on the
        // form with a toast.
        if (name.isEmpty() || age.isEmpty()) {
            Toast.makeText(this, "Please enter your name and age", Toast.LENGTH_LONG).show();
            return;
        }
        String uid = FirebaseAuth.getInstance().getUid();
        // The label is stored as it is, "Male" or "Female": random matching compares it exactly.
        String gender = ((RadioButton) findViewById(gender_rg.getCheckedRadioButtonId())).getText().toString();
        // The age is stored as a number, not as the typed text.
        long ageValue = Long.parseLong(age);

        Map<String, Object> profile = new HashMap<>();
        profile.put("id", uid);
        profile.put("name", name);
        profile.put("gender", gender);
        profile.put("age", ageValue);
        // Derived from the current year, so an age of 25 gives the current year minus 25.
        profile.put("birth_year", Calendar.getInstance().get(Calendar.YEAR) - ageValue);
        // Every feature flag starts off, and priority starts at 0, stored as a long.
        profile.put("promotion_enabled", false);
        profile.put("grid_enabled", false);
        profile.put("status_enabled", false);
        profile.put("content_creation_enabled", false);
        profile.put("dashboard_enabled", false);
        profile.put("dashboard_pu_enabled", false);
        profile.put("new_users_enabled", false);
        profile.put("priority", 0L);
        // The Realtime Database copy is what OnlineOfflineUtil.goOnline puts under Online.
        FirebaseDatabase.getInstance().getReference().child("Users").child(uid).setValue(new HashMap<>(profile));
        profile.put("joined", Timestamp.now());
        // Merging keeps any fields already in the Users document that this map does not name.
        FirebaseFirestore.getInstance().collection("Users").document(uid).set(profile, SetOptions.merge());

        // Runs after both writes are started and before finish(), so this screen closes straight
        // away and does not wait for them.
        new InitialVideoCallService(this).justInitialVideoCallWhenTutsEnd();
        finish();
    }
}
