package com.welvelio.adsplugin.ads.listener;

import com.welvelio.adsplugin.ads.AdType;

/**
 * Ad events of both managers. position is the slot's group in the config; unitId is the ad unit
 * (AdMob) or placement (Facebook) id.
 */
public interface AdStateListener {
    void onAdRequest(AdType type, String unitId);

    void onAdLoaded(AdType type, int position);

    void onAdLoaded(AdType type, String unitId);

    void onAdLoadFailed(AdType type, int position, String reason);

    void onAdLoadFailed(AdType type, String unitId, String reason);

    void onAdClick(AdType type, int position);

    void onAdOpen(AdType type, int position);

    void onAdOpen(AdType type, int position, String placement);

    // Also sent when a full-screen ad fails to show.
    void onAdClosed(AdType type, int position);
}
