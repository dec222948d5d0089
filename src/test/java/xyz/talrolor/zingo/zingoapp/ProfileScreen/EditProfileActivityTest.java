/*
 * Opens the profile editor with a name passed in the intent and checks that the name field starts
 * with it. It then edits the name and bio, saves, and reads the signed-in user's Firestore
 * document back. The read is issued right after the save tap, and a single idle of the main looper
 * lets both complete before the asserts. The screen is also expected to close.
 */
package xyz.talrolor.zingo.zingoapp.ProfileScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import xyz.talrolor.zingo.zingoapp.R;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Test
    public void savesNameAndBio() {
        // The "name" extra is the value the name field is expected to start with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class).putExtra("name", "Ann");
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.name_et);
        assertEquals("Ann", name.getText().toString());

        name.setText("Anna");
        ((EditText) activity.findViewById(R.id.bio_et)).setText("Hi there");
        activity.findViewById(R.id.save_btn).performClick();
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("Users").document(FirebaseAuth.getInstance().getUid()).get();
        ShadowLooper.idleMainLooper();

        assertEquals("Anna", task.getResult().getString("name"));
        assertEquals("Hi there", task.getResult().getString("bio"));
        assertTrue(activity.isFinishing());
    }
}
