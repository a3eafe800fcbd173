package com.facebook.ads;

import android.content.Context;

// Stand-in for the Audience Network class InterstitialAd: no network, no activity; show() only
// plays the full-screen callbacks.
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    // Starts a new load; the answer is posted (see MainLooper.answerLoad).
    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        loaded = false;
        shown = false;
        MainLooper.answerLoad(this, placementId, listener, () -> loaded = true);
    }

    // A shown ad is used up until the next load.
    public boolean isAdInvalidated() {
        return shown;
    }

    // Plays displayed, impression, dismissed, each posted; false (and nothing) when not loaded.
    public boolean show() {
        if (!loaded || shown) {
            return false;
        }
        shown = true;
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
