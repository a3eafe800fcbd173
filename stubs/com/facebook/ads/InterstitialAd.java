/*
 * Loading never contacts a network, and show() posts displayed, impression and dismissed back to
 * back, so the ad is dismissed with no user action, unlike the real ad, which is dismissed when
 * the user closes it.
 */
package com.facebook.ads;

import android.content.Context;

// Stand-in for the Audience Network class InterstitialAd: no network, no activity; show() only
// plays the full-screen callbacks.
public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        load(config.listener);
    }

    // Plays displayed, impression, dismissed, each posted; false (and nothing) when not loaded.
    public boolean show() {
        if (!markShown()) {
            return false;
        }
        InterstitialAdListener l = listener;
        MainLooper.post(() -> l.onInterstitialDisplayed(this));
        MainLooper.post(() -> l.onLoggingImpression(this));
        MainLooper.post(() -> l.onInterstitialDismissed(this));
        return true;
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
