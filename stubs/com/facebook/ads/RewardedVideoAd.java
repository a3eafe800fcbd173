package com.facebook.ads;

import android.content.Context;

// Stand-in for the Audience Network class RewardedVideoAd: no network, no video; show() only
// plays the full-screen callbacks of a completed video.
public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        load(config.listener);
    }

    // Plays impression, completed, closed, each posted; false (and nothing) when not loaded.
    public boolean show() {
        if (!markShown()) {
            return false;
        }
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
