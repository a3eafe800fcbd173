// Stand-in for the AdMob SDK type RewardItem: the reward handed to the earned-reward callbacks.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
