// Stand-in for the AdMob SDK class LoadAdError: the error a failed load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    // Not an SDK member: the one load rule of every stand-in. An empty or blank unit id gets the
    // invalid-request error; any other id fills (null).
    public static LoadAdError forUnitId(String adUnitId) {
        return adUnitId == null || adUnitId.trim().isEmpty()
                ? new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id") : null;
    }
}
