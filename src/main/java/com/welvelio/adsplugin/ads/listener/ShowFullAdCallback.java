package com.welvelio.adsplugin.ads.listener;

public interface ShowFullAdCallback {
    // success: an ad was shown and has closed.
    void finish(boolean success);
}
