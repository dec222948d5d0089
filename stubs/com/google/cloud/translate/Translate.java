// Stand-in for Google Cloud Translation's Translate (v2 client): its methods and options as the app uses them.
package com.google.cloud.translate;

import java.util.List;

public interface Translate {

    Translation translate(String text, TranslateOption... options);

    List<Translation> translate(List<String> texts, TranslateOption... options);

    Detection detect(String text);

    List<Detection> detect(List<String> texts);

    List<Detection> detect(String... texts);

    List<Language> listSupportedLanguages(LanguageListOption... options);

    TranslateOptions getOptions();

    /**
     * Only targetLanguage options exist here; the library's TranslateOption also offers
     * sourceLanguage, model and format.
     */
    class TranslateOption {
        final String targetLanguage;

        private TranslateOption(String targetLanguage) {
            this.targetLanguage = targetLanguage;
        }

        public static TranslateOption targetLanguage(String targetLanguage) {
            return new TranslateOption(targetLanguage);
        }
    }

    class LanguageListOption {
        private LanguageListOption() {
        }
    }
}
