// Stand-in for the AdMob SDK class InterstitialAd (19.x): loads and shows without any screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers on the main looper: fails for an empty or blank unit id, else loads. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = LoadAdError.forUnitId(adUnitId);
            if (error != null) {
                adListener.onAdFailedToLoad(error);
            } else {
                adListener.onAdLoaded();
            }
        });
    }

    /** Plays opened, impression and closed, each posted on the main looper. */
    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(adListener::onAdOpened);
        main.post(adListener::onAdImpression);
        main.post(adListener::onAdClosed);
    }
}
