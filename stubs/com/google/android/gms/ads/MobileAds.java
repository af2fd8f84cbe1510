package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for the entry point of Google Mobile Ads, which no registry here serves. There is no
 * ad network here: every rewarded-video load answers "no fill" (error code 3) later on the main
 * thread, as a network answer would. Only a test's call to RewardedVideoAd.deliverTestAd makes
 * an ad ready to show.
 */
public class MobileAds {
    private static final int ERROR_CODE_NO_FILL = 3;

    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        // Nothing to set up without an ad network.
    }

    /**
     * Gives the one rewarded-video ad of the process.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new LocalRewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    private static class LocalRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;
        private int rewardAmount;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        /**
         * Keeps an ad that is already loaded. Otherwise the failed load is reported to the
         * listener later, from the main looper.
         */
        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            if (loaded) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Plays the loaded ad to its end and hands out its reward. Does nothing when no ad is
         * loaded.
         */
        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            int amount = rewardAmount;
            RewardItem reward = () -> amount;
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(reward);
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void destroy(Context context) {
            listener = null;
            loaded = false;
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void deliverTestAd(int amount) {
            loaded = true;
            rewardAmount = amount;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        }
    }
}
