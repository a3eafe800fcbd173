package com.facebook.ads;

// Stand-in for the Audience Network interface NativeAdListener.
public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
