package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

// Stand-in for the Audience Network class NativeBannerAd: a native ad with an icon view only.
public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View view, MediaView iconView) {
        register(view, null, iconView, null);
    }

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        register(view, null, iconView, clickableViews);
    }
}
