package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the rewarded video of Google Mobile Ads, which no registry here serves. Get it
 * from MobileAds.getRewardedVideoAdInstance. There is no ad network here: a load answers "no
 * fill" later on the main thread, and only deliverTestAd makes an ad ready.
 */
public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    /**
     * Plays the loaded ad: the listener hears onRewardedVideoAdOpened, onRewardedVideoStarted,
     * onRewarded, onRewardedVideoCompleted and onRewardedVideoAdClosed, in that order, and the ad
     * is no longer loaded.
     */
    void show();

    void destroy(Context context);

    void resume(Context context);

    void pause(Context context);

    /**
     * For tests only; the game never calls it. Makes an ad paying the given amount ready, as if
     * the network had filled a request, and tells the listener onRewardedVideoAdLoaded() at once.
     */
    void deliverTestAd(int amount);
}
