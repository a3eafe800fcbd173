package com.facebook.ads;

// Stand-in for the Audience Network interface InterstitialAdListener.
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
