// Stand-in for Google Mobile Ads' RewardItem: the reward a watched rewarded ad earns.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
