/*
 * Handles the result of loading one AdMob rewarded interstitial slot and updates both the slot and
 * the manager's shared rewardedInterstitialState. On success it registers the slot, stores the ad,
 * attaches a RewardedFullScreenCallback and resets the rotation index. On failure it advances the
 * index to the next slot and posts another load on the main handler. The round ends once the index
 * reaches the slot count.
 */
package com.welvelio.adsplugin.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

class RewardedLoadCallback extends RewardedInterstitialAdLoadCallback {
    final AdMobManager manager;

    final AdMobManager.RewardedInterstitialSlot slot;  // 请求的广告位

    RewardedLoadCallback(AdMobManager manager, AdMobManager.RewardedInterstitialSlot slot) {
        this.manager = manager;
        this.slot = slot;
    }

    @Override
    public void onRewardedInterstitialAdLoaded(@NonNull RewardedInterstitialAd rewardedAd) {
        // The slot is added only once, so repeated successful loads do not duplicate it in the
        // rotation list.
        if(manager.rewardedInterstitialSlots.indexOf(slot) == -1) {
            manager.rewardedInterstitialSlots.add(slot);
        }

        slot.rewardedInterstitialAd = rewardedAd;
        // A fresh ad starts unrewarded; the full-screen callback reads this flag when the ad is
        // dismissed.
        slot.rewarded = false;
        rewardedAd.setFullScreenContentCallback(new RewardedFullScreenCallback(this));
        slot.loaded = true;
        slot.loading = false;
        slot.failCount = 0;

        if (manager.stateListener != null) {
            manager.stateListener.onAdLoaded(AdType.AdMobRewardedInterstitialAd, slot.position);
        }
        AdAppHelper.getInstance(manager.context).logEvent("ADSDK_广告位_加载成功", "ADMOB_REWARDED_INTERSTITIAL_AD", slot.unitId);
        manager.rewardedInterstitialState.loadedCount++;
        manager.rewardedInterstitialState.loading = false;
        manager.rewardedInterstitialState.index = 0;
        AdAppHelper.getInstance(manager.context).debugLog("AdMobRewardedInterstitialAd请求成功，重置");
    }

    @Override
    public void onRewardedInterstitialAdFailedToLoad(LoadAdError loadAdError) {
        slot.loaded = false;
        slot.loading = false;
        if (manager.stateListener != null) {
            manager.stateListener.onAdLoadFailed(AdType.AdMobRewardedInterstitialAd, slot.position, loadAdError.getMessage());
            // The failure is reported twice, once keyed by slot position and once by unit id.
            manager.stateListener.onAdLoadFailed(AdType.AdMobRewardedInterstitialAd, slot.unitId, loadAdError.getMessage());
        }

        manager.rewardedInterstitialState.loading = false;
        manager.rewardedInterstitialState.index++;
        // Example with three slots: failures at index 0 and 1 move the index to 1 and 2 and retry.
        // A failure at index 2 makes it 3, which ends the round and adds one to failedRounds.
        if (manager.rewardedInterstitialState.index < manager.rewardedInterstitialSlots.size()) {
            AdAppHelper.getInstance(manager.context).debugLog("AdMobRewardedInterstitialAd请求失败，请求下一个");
            manager.mainHandler.post(this::retryNextLoad);
        } else {
            manager.rewardedInterstitialState.failedRounds += 1;
            AdAppHelper.getInstance(manager.context).debugLog("AdMobRewardedInterstitialAd请求一轮结束");
        }
    }

    private void retryNextLoad() {
        manager.loadRewardedInterstitial();
    }
}
