package com.facebook.ads;

import android.content.Context;

// Stand-in for the Audience Network class RewardedVideoAd: no network, no video; show() only
// plays the full-screen callbacks of a completed video.
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    // Starts a new load; the answer is posted (see MainLooper.answerLoad).
    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        loaded = false;
        shown = false;
        MainLooper.answerLoad(this, placementId, listener, () -> loaded = true);
    }

    // A shown ad is used up until the next load.
    public boolean isAdInvalidated() {
        return shown;
    }

    // Plays impression, completed, closed, each posted; false (and nothing) when not loaded.
    public boolean show() {
        if (!loaded || shown) {
            return false;
        }
        shown = true;
        RewardedVideoAdListener l = listener;
        MainLooper.post(() -> l.onLoggingImpression(this));
        MainLooper.post(l::onRewardedVideoCompleted);
        MainLooper.post(l::onRewardedVideoClosed);
        return true;
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }

    public static class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener listener;

        private RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
