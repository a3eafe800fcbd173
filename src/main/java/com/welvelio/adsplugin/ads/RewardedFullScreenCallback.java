/*
 * Reacts to the full-screen events of a loaded AdMob rewarded interstitial. It reaches the owning
 * manager and slot through the load callback that created it. Open and close events go to the
 * manager's state listener, and show events are logged. On dismissal it resets the slot and the
 * manager counters and schedules a new load.
 */
package com.welvelio.adsplugin.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class RewardedFullScreenCallback extends FullScreenContentCallback {
    final RewardedLoadCallback loadCallback;

    RewardedFullScreenCallback(RewardedLoadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // 激励插页显示失败
        if (loadCallback.manager.stateListener != null) {
            // A failed show is reported to listeners as a close. Slot and manager state are left
            // as they were.
            loadCallback.manager.stateListener.onAdClosed(AdType.AdMobRewardedInterstitialAd, loadCallback.slot.position);
        }
        AdAppHelper.getInstance(loadCallback.manager.context).debugLog("显示激励全屏失败, " + adError.getMessage());
    }

    @Override
    public void onAdShowedFullScreenContent() {
        //广告已进入全屏幕内容。
        if (loadCallback.manager.stateListener != null) {
            loadCallback.manager.stateListener.onAdOpen(AdType.AdMobRewardedInterstitialAd, loadCallback.slot.position, loadCallback.manager.currentRewardedInterstitialPlacement);
        }
        AdAppHelper.getInstance(loadCallback.manager.context).logEvent("ADSDK_广告位_显示", "ADMOB_REWARDED_INTERSTITIAL_AD", loadCallback.slot.unitId);
        AdAppHelper.getInstance(loadCallback.manager.context).logEvent("ADSDK_广告位", loadCallback.slot.unitId, "显示_REWARDED_INTERSTITIAL");
        AdAppHelper.getInstance(loadCallback.manager.context).logEvent("ADSDK_广告位_激励全屏", "显示_"+ loadCallback.manager.currentRewardedInterstitialPlacement, loadCallback.slot.unitId);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        //广告已关闭全屏内容。
        loadCallback.manager.rewardedInterstitialState.loadedCount--;
        loadCallback.manager.rewardedInterstitialState.index = 0;
        AdAppHelper.getInstance(loadCallback.manager.context).debugLog("AdMob激励全屏关闭，重新请求");
        loadCallback.slot.loading = false;
        loadCallback.slot.loaded = false;
        if (loadCallback.manager.stateListener != null) {
            loadCallback.manager.stateListener.onAdClosed(AdType.AdMobRewardedInterstitialAd, loadCallback.slot.position);
        }
        // rewarded is reset to false on every load. If it is still false at dismissal, the reward
        // listener is told the reward was cancelled.
        if(!loadCallback.slot.rewarded && loadCallback.manager.interstitialRewardListener !=null){
            loadCallback.manager.interstitialRewardListener.onRewardCancel();
        }
        // 在主线程重新请求广告
        loadCallback.manager.mainHandler.post(new ReloadRunnable(this));
    }

}
