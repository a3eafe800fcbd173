package com.welvelio.adsplugin.ads.entity;

/**
 * Whether one unit's slot holds a loaded ad, as AdPicker reads it.
 */
public class AdStatusInfo {
    public String adUnitId;
    public boolean loaded;
}
