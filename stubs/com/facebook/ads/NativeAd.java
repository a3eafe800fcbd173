package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

// Stand-in for the Audience Network class NativeAd: a native ad with media and icon views.
public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView) {
        register(view, mediaView, iconView, null);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
        register(view, mediaView, iconView, clickableViews);
    }
}
