package com.welvelio.adsplugin.ads;

/**
 * Request-round bookkeeping of one ad format. Both managers share the class, each under its own
 * field names: AdMobManager uses index, loading, requestTime, loadedCount, failedRounds and
 * roundEndTime; FacebookAdManager uses index, requesting, requestTime, size, failures and
 * lastRoundTime.
 */
public class AdLoadState {
    // Slot of the current or next request in the round.
    public int index;
    // When the request in flight was made (ms).
    public long requestTime;

    // AdMobManager
    public boolean loading;
    public int loadedCount;
    public int failedRounds;
    public long roundEndTime;

    // FacebookAdManager
    public boolean requesting;
    public int size;
    public int failures;
    public long lastRoundTime;
}
