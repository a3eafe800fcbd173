/*
 * A fill carries no advertiser content: the headline and body come from the placement id, and the
 * call to action is the same for every ad.
 */
package com.facebook.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for the Audience Network class NativeAdBase: the shared part of NativeAd and
// NativeBannerAd, with placeholder texts made from the placement id.
public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private boolean destroyed;
    private List<View> clickViews;

    NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    // The answer is posted (see MainLooper.answerLoad); a fill is followed by onMediaDownloaded.
    public void loadAd(NativeLoadAdConfig config) {
        NativeAdListener l = config.listener;
        listener = l;
        if (MainLooper.answerLoad(this, placementId, l, () -> { })) {
            MainLooper.post(() -> l.onMediaDownloaded(this));
        }
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        unregisterView();
        destroyed = true;
    }

    public String getAdHeadline() {
        return "Test ad " + placementId;
    }

    public String getAdBodyText() {
        return "Placeholder text of the test ad " + placementId;
    }

    /**
     * Returns the same text as getAdBodyText, while the real SDK can give a longer untrimmed body.
     */
    public String getAdUntrimmedBodyText() {
        return getAdBodyText();
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    // Fills the media views with a plain colour, makes the clickable views (the container when
    // none are given) report onAdClicked, and posts the impression.
    void register(View container, MediaView media, MediaView icon, List<View> clickable) {
        unregisterView();
        if (media != null) {
            media.setBackground(new ColorDrawable(Color.LTGRAY));
        }
        if (icon != null) {
            icon.setBackground(new ColorDrawable(Color.GRAY));
        }
        NativeAdListener l = listener;
        clickViews = clickable != null ? new ArrayList<>(clickable) : Collections.singletonList(container);
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(v -> l.onAdClicked(this));
            }
        }
        // The impression is posted on every register call, whether or not the view is on screen,
        // unlike the real SDK, which logs an impression only once the ad is visible.
        MainLooper.post(() -> l.onLoggingImpression(this));
    }

    public void unregisterView() {
        if (clickViews == null) {
            return;
        }
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(null);
            }
        }
        clickViews = null;
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
