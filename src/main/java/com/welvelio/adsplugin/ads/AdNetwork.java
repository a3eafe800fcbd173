/*
 * Names the two ad networks, AdMob and Facebook, as enum constants.
 */
package com.welvelio.adsplugin.ads;

public enum AdNetwork {
    AdMob,
    Facebook
}
