package com.google.android.gms.ads.reward;

/**
 * Stand-in for the reward of a rewarded video of Google Mobile Ads, which no registry here
 * serves: it gives the amount earned.
 */
public interface RewardItem {
    int getAmount();
}
