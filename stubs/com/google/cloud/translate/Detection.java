// Stand-in for Google Cloud Translation's Detection (a type of the Translate interface; never made here).
package com.google.cloud.translate;

public class Detection {
    private Detection() {
    }
}
