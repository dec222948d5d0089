// Stand-in for Google Cloud Translation's Language (a type of the Translate interface; never made here).
package com.google.cloud.translate;

public class Language {
    private Language() {
    }
}
