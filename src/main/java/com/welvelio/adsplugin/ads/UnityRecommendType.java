/*
 * Five layout types, each carrying a fixed integer code from 1 to 5.
 */
package com.welvelio.adsplugin.ads;

public enum UnityRecommendType {
    SmallSquareType(1),
    LogoType(2),
    SmallRectangleType(3),
    NormalRectangleType(4),
    BigRectangleType(5);
    public int value;

    UnityRecommendType(int value) {
        this.value = value;
    }
}
