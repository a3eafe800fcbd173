package com.welvelio.adsplugin.ads.listener;

public interface LoadingFinishListener {
    // The loading screen is closing.
    void onFinished();
}
