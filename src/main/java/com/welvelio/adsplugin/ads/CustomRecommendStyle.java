/*
 * Two selectable styles for custom recommendations.
 */
package com.welvelio.adsplugin.ads;

public enum CustomRecommendStyle {
    /**
     * 风格1
     */
    Style1,
    /**
     * 风格2
     */
    Style2
}
