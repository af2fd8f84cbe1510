/*
 * Wraps one rewarded video ad. The constructor starts the ads SDK and registers itself as the ad's
 * listener, setAdUnitId starts the first load, and setListener asks for one showing. The ad is
 * shown once it is both loaded and requested, and the reward amount is collected while it plays.
 * On close or on a failed load the listener gets one result and is then cleared, so each request
 * yields one callback.
 */
package com.telmenex.knuckles_snake.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.telmenex.knuckles_snake.R;

public class AdController implements RewardedVideoAdListener {
	private Activity activity;
	private String adUnitId;
	private String appId;
	private RewardListener listener;
	private RewardedVideoAd rewardedAd;
	/**
	 * Set by onRewarded and reported on close; it stays 0 when the ad closes before granting a
	 * reward.
	 */
	int rewardAmount = 0;

	public interface RewardListener {
		void onResult(int amount, String text);
	}

	public AdController(Activity activity, String appId) {
		this.appId=appId;
		this.activity = activity;
		MobileAds.initialize(this.activity, this.appId);
		rewardedAd = MobileAds.getRewardedVideoAdInstance(this.activity);
		rewardedAd.setRewardedVideoAdListener(this);
	}

	/**
	 * Maps ad load error codes to a suffix with a leading space and parentheses, to be appended to
	 * other text; unknown codes give an empty string.
	 */
	private String errorMessage(int errorCode) {
		switch (errorCode) {
			case 0:return " (CODE INTERNAL ERROR)";
			case 1:return " (CODE INVALID REQUEST)";
			case 2:return " (CODE NETWORK ERROR)";
			case 3:return " (" + activity.getString(R.string.no_ads_to_show) + ")";
			default:return "";
		}
	}

	private void reset() {
		this.listener = null;
		this.rewardAmount = 0;
	}

	private void loadAd() {
		AdRequest request = new AdRequest.Builder().build();
		rewardedAd.loadAd(adUnitId, request);
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		// Shows only while a request is pending, so a background preload just stays loaded until
		// setListener asks for it.
		if (this.listener != null) {
			rewardedAd.show();

		}
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		if (this.listener != null) {
			this.listener.onResult(0, errorMessage(errorCode));
		}
		reset();
	}

	@Override
	public void onRewarded(RewardItem reward) {
		this.rewardAmount = reward.getAmount();
	}

	public void setListener(RewardListener listener) {
		this.listener = listener;

		if (rewardedAd != null) {
			if (rewardedAd.isLoaded()) {
				rewardedAd.show();
			} else {
				loadAd();
			}
		}
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
		loadAd();
	}

	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {
		Log.d("","");
	}

	@Override
	public void onRewardedVideoAdClosed() {
		// Starts loading the next ad before reporting, so a later setListener can show it at once.
		loadAd();

		if (this.listener != null) {
			this.listener.onResult(this.rewardAmount, null);
		}

		reset();
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoCompleted() {

	}

	public void resume() {
		if (rewardedAd != null) {
			rewardedAd.resume(activity);
		}
	}

	public void destroy() {
		if (rewardedAd != null) {
			rewardedAd.destroy(activity);
		}
	}

	public void pause() {
		if (rewardedAd != null) {
			rewardedAd.pause(activity);
		}
	}
}
