// Stand-in for the AdMob SDK class RewardedInterstitialAd: loads and shows without any screen.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedInterstitialAd() {
    }

    /** Answers on the main looper: fails for an empty or blank unit id, else hands over a new ad. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedInterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = LoadAdError.forUnitId(adUnitId);
            if (error != null) {
                callback.onRewardedInterstitialAdFailedToLoad(error);
            } else {
                callback.onRewardedInterstitialAdLoaded(new RewardedInterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** Plays showed, the reward and dismissed, each posted on the main looper. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(fullScreenContentCallback::onAdShowedFullScreenContent);
        main.post(() -> listener.onUserEarnedReward(new RewardItem()));
        main.post(fullScreenContentCallback::onAdDismissedFullScreenContent);
    }
}
