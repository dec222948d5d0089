/*
 * Checks TranslationService constructed with null. translate returns its input unchanged, and no
 * language is chosen until putLanguageInSharedPreferenceAndDatabase saves French. After that, the
 * chosen code reads fr, and the signed-in user's Users document holds fr in both language fields.
 */
package xyz.talrolor.zingo.zingoapp.TranslationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TranslationServiceTest {

    @Test
    public void fallsBackToTheTextAndKnowsNoLanguageUntilOneIsSaved() {
        TranslationService translationService = new TranslationService(null);
        View view = new View(RuntimeEnvironment.getApplication());
        assertEquals("hello", translationService.translate("hello", "fr"));
        // getChosenLanguageCode returns null before any save.
        assertNull(translationService.getChosenLanguageCode(view));

        translationService.putLanguageInSharedPreferenceAndDatabase(view, new TranslationPref("French", "fr"));
        // The read task starts after the save, so once the looper runs it sees the written fields.
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("Users").document(FirebaseAuth.getInstance().getUid()).get();
        ShadowLooper.idleMainLooper();

        assertEquals("fr", translationService.getChosenLanguageCode(view));
        assertEquals("fr", task.getResult().getString("language_code"));
        assertEquals("fr", task.getResult().getString("trans_lang_code"));
    }
}
