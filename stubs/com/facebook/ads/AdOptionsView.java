package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

// Stand-in for the Audience Network class AdOptionsView: a plain "Ad" label for the ad-choices
// corner of a native ad.
public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        setText("Ad");
    }
}
