package com.facebook.ads;

// Stand-in for the Audience Network interface RewardedVideoAdListener.
public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
