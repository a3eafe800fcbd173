package com.welvelio.adsplugin.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds one banner or native ad view. The managers hand it out and look it up again by the ad id
 * stored with setNativeId.
 */
public class AdContainerView extends FrameLayout {
    private String nativeId;

    public AdContainerView(Context context) {
        super(context);
    }

    public void setNativeId(String nativeId) {
        this.nativeId = nativeId;
    }

    public String getNativeId() {
        return nativeId;
    }

    /**
     * True while the container is attached to a window, that is while the app is showing it.
     * The managers pair it with isShown() to tell a banner on screen from one held in reserve.
     */
    public boolean isActive() {
        return isAttachedToWindow();
    }
}
