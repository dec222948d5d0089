// Stand-in for Audience Network's AdOptionsView (the AdChoices icon): a plain view of an icon's size.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        // Added from code without size: a plain view would take all the room its parent offers.
        int side = (int) (20 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(side, side));
    }
}
