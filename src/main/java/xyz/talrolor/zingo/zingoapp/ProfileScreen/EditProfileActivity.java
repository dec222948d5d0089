/*
 * Fills the two boxes from the launching intent. Save merges both texts into the signed-in user's
 * Users document and then closes the screen, while the inherited online tracking runs as long as
 * it is shown.
 */
package xyz.talrolor.zingo.zingoapp.ProfileScreen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.OnlineOfflineActivity;
import xyz.talrolor.zingo.zingoapp.R;

/**
 * Edits the own name and bio that ProfileActivity passes in (either may be null).
 */
public class EditProfileActivity extends OnlineOfflineActivity {

    EditText name_et, bio_et;
    Button save_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        name_et = findViewById(R.id.name_et);
        bio_et = findViewById(R.id.bio_et);
        save_btn = findViewById(R.id.save_btn);
        // A missing extra gives null, which leaves the box empty.
        name_et.setText(getIntent().getStringExtra("name"));
        bio_et.setText(getIntent().getStringExtra("bio"));
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are written on every save, even when unchanged; an empty box stores
                // an empty string and does not remove the field.
                Map<String, Object> profile = new HashMap<>();
                profile.put("name", name_et.getText().toString());
                profile.put("bio", bio_et.getText().toString());
                // Needs a signed-in user, because the uid is the document id. The merge keeps the
                // document's other fields, such as online.
                FirebaseFirestore.getInstance().collection("Users").document(FirebaseAuth.getInstance().getUid())
                        .set(profile, SetOptions.merge());
                // finish does not wait for the write to complete.
                finish();
            }
        });
    }
}
