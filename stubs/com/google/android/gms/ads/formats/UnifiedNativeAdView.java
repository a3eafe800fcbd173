// Stand-in for the AdMob SDK class UnifiedNativeAdView: the root of a native ad layout. Binding
// an ad reports its impression; a click on the registered call-to-action view reports a click.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View callToActionView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    // The other asset views are only registered; the stand-in makes the call to action the click target.
    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setMediaView(MediaView view) {
    }

    public void setImageView(View view) {
    }

    /** Posts onAdImpression; set the call-to-action view before, so its clicks reach the ad's listener. */
    public void setNativeAd(UnifiedNativeAd ad) {
        new Handler(Looper.getMainLooper()).post(ad.adListener::onAdImpression);
        if (callToActionView != null) {
            callToActionView.setOnClickListener(v -> {
                ad.adListener.onAdClicked();
                ad.adListener.onAdOpened();
            });
        }
    }
}
