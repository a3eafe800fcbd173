/*
 * Holds a list of ad unit metrics plus a flag marking whether anything changed.
 */
package com.welvelio.adsplugin.ads.entity;

import java.util.List;

public class AdConfigResult {
    public List<AdMetric> adUnits;
    public boolean changed;
}
