package com.welvelio.adsplugin.ads.listener;

public interface RewardedListener {
    void onReward();

    // The ad closed without the reward being earned.
    void onRewardCancel();
}
