// Stand-in for the AdMob SDK class RewardedAd (19.x): loads and shows without any screen.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    private final String adUnitId;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Answers on the main looper: fails for an empty or blank unit id, else loads. */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = LoadAdError.forUnitId(adUnitId);
            if (error != null) {
                callback.onRewardedAdFailedToLoad(error);
            } else {
                callback.onRewardedAdLoaded();
            }
        });
    }

    /** Plays opened, the reward and closed, each posted on the main looper. */
    public void show(Activity activity, RewardedAdCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onRewardedAdOpened);
        main.post(() -> callback.onUserEarnedReward(new RewardItem()));
        main.post(callback::onRewardedAdClosed);
    }
}
