package com.facebook.ads;

// Not an Audience Network class: the load and show state that the stand-ins of InterstitialAd and
// RewardedVideoAd share.
abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    L listener;
    private boolean loaded;
    private boolean shown;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    // Starts a new load; the answer is posted (see MainLooper.answerLoad).
    void load(L listener) {
        this.listener = listener;
        loaded = false;
        shown = false;
        MainLooper.answerLoad(this, placementId, listener, () -> loaded = true);
    }

    // A shown ad is used up until the next load.
    public boolean isAdInvalidated() {
        return shown;
    }

    // Marks the ad shown; false when it is not loaded or already shown.
    boolean markShown() {
        if (!loaded || shown) {
            return false;
        }
        shown = true;
        return true;
    }
}
