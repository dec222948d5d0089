// Stand-in for Audience Network's AudienceNetworkAds: nothing to set up for the stand-in ads.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
