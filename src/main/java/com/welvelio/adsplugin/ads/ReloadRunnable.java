/*
 * Asks the manager, through its callback chain, for another rewarded interstitial load when run.
 */
package com.welvelio.adsplugin.ads;

class ReloadRunnable implements Runnable {
    final RewardedFullScreenCallback fullScreenCallback;

    ReloadRunnable(RewardedFullScreenCallback fullScreenCallback) {
        this.fullScreenCallback = fullScreenCallback;
    }

    @Override
    public void run() {
        // 刷新广告
        fullScreenCallback.loadCallback.manager.loadRewardedInterstitial();
    }
}
