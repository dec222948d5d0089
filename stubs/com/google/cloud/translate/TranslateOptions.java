// Stand-in for Google Cloud Translation's TranslateOptions (its server cannot be had): the service it gives
// answers each text marked with the target language code, e.g. "[fr] hello"; without a target, English.
// Detection and the language list are not offered.
package com.google.cloud.translate;

import com.google.auth.Credentials;

import java.util.ArrayList;
import java.util.List;

public class TranslateOptions {
    private TranslateOptions() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A new local service is made on each call, where the library builds its service once and
     * reuses it.
     */
    public Translate getService() {
        return new Translate() {
            @Override
            public Translation translate(String text, TranslateOption... options) {
                String target = "en";
                for (TranslateOption option : options) {
                    target = option.targetLanguage;
                }
                return new Translation("[" + target + "] " + text);
            }

            @Override
            public List<Translation> translate(List<String> texts, TranslateOption... options) {
                List<Translation> translations = new ArrayList<>();
                for (String text : texts) {
                    translations.add(translate(text, options));
                }
                return translations;
            }

            @Override
            public Detection detect(String text) {
                throw new UnsupportedOperationException("no language detection in this stand-in");
            }

            @Override
            public List<Detection> detect(List<String> texts) {
                throw new UnsupportedOperationException("no language detection in this stand-in");
            }

            @Override
            public List<Detection> detect(String... texts) {
                throw new UnsupportedOperationException("no language detection in this stand-in");
            }

            @Override
            public List<Language> listSupportedLanguages(LanguageListOption... options) {
                throw new UnsupportedOperationException("no language list in this stand-in");
            }

            @Override
            public TranslateOptions getOptions() {
                return TranslateOptions.this;
            }
        };
    }

    public static class Builder {
        /**
         * The credentials are ignored, while the library uses them to authorize its requests to
         * the translation server.
         */
        public Builder setCredentials(Credentials credentials) {
            return this;
        }

        public TranslateOptions build() {
            return new TranslateOptions();
        }
    }
}
