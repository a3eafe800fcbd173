package com.welvelio.adsplugin.ads;

/**
 * Ad formats of both networks. getType() is the int code that the managers' switches read
 * (AdMobManager.isAdLimitReached, FacebookAdManager.isCacheFull); Gson stores the constant by name.
 */
public enum AdType {
    AdMobBanner(1),
    AdMobBannerNative(2),
    AdMobFull(4),
    AdMobNativeAN(15),
    AdMobVideo(16),
    AdMobNativeFull(18),
    AdMobNativeBanner(19),
    AdMobRewardedInterstitialAd(40),
    AdMobOpenAd(41),
    FacebookBanner(5),
    FacebookNative(6),
    FacebookFull(7),
    FacebookNativeFull(8),
    FacebookNativeBanner(9),
    FacebookVideo(20);

    private final int type;

    AdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
