// Stand-in for Google Mobile Ads' AdRequest: an ad request carries nothing for the stand-in ads.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
