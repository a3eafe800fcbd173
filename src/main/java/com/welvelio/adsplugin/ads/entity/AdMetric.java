/*
 * Mutable record of one ad unit's counters, earnings, fill rate, eCPM bounds, last update time and
 * priority, kept in public fields with no logic.
 */
package com.welvelio.adsplugin.ads.entity;

public class AdMetric {
    public String adUnitId;
    public String adType;
    public long requests;
    public long impressions;
    public long clicks;
    public long fills;
    public double ecpm;
    public double revenue;
    public double fillRate;
    public long lastUpdateTime;
    public double minEcpm;
    public double maxEcpm;
    public int priority;
}
