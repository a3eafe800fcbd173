package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

// Package-private helper of the Audience Network stand-in (no SDK class of this name): posts the
// ads' callbacks on the main looper.
final class MainLooper {
    private MainLooper() {
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    // Answers a load: a non-empty placement id fills (onFill, then onAdLoaded); an empty or blank one fails
    // with the internal-error code. Returns whether it fills.
    static boolean answerLoad(Ad ad, String placementId, AdListener listener, Runnable onFill) {
        if (TextUtils.isEmpty(placementId) || placementId.trim().isEmpty()) {
            post(() -> listener.onError(ad, new AdError(AdError.INTERNAL_ERROR_CODE, "Internal error: empty placement id")));
            return false;
        }
        post(() -> {
            onFill.run();
            listener.onAdLoaded(ad);
        });
        return true;
    }
}
