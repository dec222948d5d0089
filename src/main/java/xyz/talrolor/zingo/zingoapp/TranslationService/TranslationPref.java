package xyz.talrolor.zingo.zingoapp.TranslationService;

/**
 * A language the user can have messages translated into: its display name and its code.
 */
public class TranslationPref {

    String lang;
    String lang_code;

    public TranslationPref(String lang, String lang_code) {
        this.lang = lang;
        this.lang_code = lang_code;
    }

    public String getLang() {
        return lang;
    }

    public String getLang_code() {
        return lang_code;
    }

    @Override
    public String toString() {
        return "TranslationPref{" +
                "lang='" + lang + '\'' +
                ", lang_code='" + lang_code + '\'' +
                '}';
    }
}
