package xyz.talrolor.zingo.zingoapp.TranslationService;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.cloud.translate.Translate;
import com.google.cloud.translate.Translation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import xyz.talrolor.zingo.zingoapp.R;
import xyz.talrolor.zingo.zingoapp.SharedPreferenceUtil.SharedPrefUtil;

/**
 * Translates message texts with the given client and keeps the language the user reads in: in
 * the "language" preferences of this device and in the user's Users document, where other users'
 * screens read it.
 */
public class TranslationService {

    /**
     * The offered languages, as Locale.getLanguage() gives their codes.
     */
    public static String[] langCodeArray = {"en", "hi", "bn", "ur", "ta", "te", "mr", "es", "pt", "fr",
            "de", "it", "nl", "pl", "ru", "uk", "tr", "ar", "fa", "zh", "ja", "ko", "vi", "th", "ms"};

    Translate translate;

    public TranslationService(Translate translate) {
        this.translate = translate;
    }

    /**
     * The text in the language of the code, or the text itself when there is no client or the
     * client gives no translation.
     */
    public String translate(String text, String languageCode) {
        if (translate == null) {
            return text;
        }
        try {
            Translation translation = translate.translate(text, Translate.TranslateOption.targetLanguage(languageCode));
            if (translation != null && translation.getTranslatedText() != null) {
                return translation.getTranslatedText();
            }
        } catch (Exception e) {
            Log.d("TranslationService", "translate failed: " + e.getMessage());
        }
        return text;
    }

    /**
     * Null while the user has chosen no language.
     */
    public String getChosenLanguageCode(View view) {
        String code = new SharedPrefUtil("language", view.getContext()).getStringFromCustomPreference("lang_code");
        return code.equals("default") ? null : code;
    }

    public void goToChooseLanguageDialog(final View view) {
        Context context = view.getContext();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_location_pref);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        List<TranslationPref> translationPrefs = new ArrayList<>();
        for (String code : langCodeArray) {
            translationPrefs.add(new TranslationPref(new Locale(code).getDisplayLanguage(), code));
        }
        final TranslationPrefAdapter adapter = new TranslationPrefAdapter(translationPrefs);
        RecyclerView recyclerView = dialog.findViewById(R.id.location_pref_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getSelectedLanguage() != null) {
                    putLanguageInSharedPreferenceAndDatabase(view, adapter.getSelectedLanguage());
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Senders read language/language_code of the receiver, the scripted call reads
     * trans_lang/trans_lang_code of the viewer, so both pairs are written.
     */
    public void putLanguageInSharedPreferenceAndDatabase(View view, TranslationPref translationPref) {
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("language", view.getContext());
        sharedPrefUtil.addStringToCustomPreference("lang", translationPref.getLang());
        sharedPrefUtil.addStringToCustomPreference("lang_code", translationPref.getLang_code());

        String uid = FirebaseAuth.getInstance().getUid();
        if (uid != null) {
            Map<String, Object> languageMap = new HashMap<>();
            languageMap.put("language", translationPref.getLang());
            languageMap.put("language_code", translationPref.getLang_code());
            languageMap.put("trans_lang", translationPref.getLang());
            languageMap.put("trans_lang_code", translationPref.getLang_code());
            FirebaseFirestore.getInstance().collection("Users").document(uid).set(languageMap, SetOptions.merge());
        }
    }
}
