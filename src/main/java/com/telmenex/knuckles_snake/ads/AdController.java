package com.telmenex.knuckles_snake.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.reward.b_2;
import com.google.android.gms.ads.reward.c;
import com.telmenex.knuckles_snake.R;

public class AdController implements c {
	private Activity activity;
	private String adUnitId;
	private String appId;
	private RewardListener listener;
	private b_2 rewardedAd;
	int rewardAmount = 0;

	public interface RewardListener {
		void onResult(int amount, String text);
	}

	public AdController(Activity activity, String appId) {
		this.appId=appId;
		this.activity = activity;
		h.a(this.activity, this.appId);
		rewardedAd = h.a(this.activity);
		rewardedAd.a(this);
	}

	/**
	 * Codes 0 to 3 get a suffix; any other code gives an empty string.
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

	/**
	 * Every path that reports a result calls this, so a listener gets at most one onResult call.
	 */
	private void reset() {
		this.listener = null;
		this.rewardAmount = 0;
	}

	/**
	 * adUnitId must already be set, so setAdUnitId stores it before its first load.
	 */
	private void loadAd() {
		c_2 request = new c_2.a_2().a();
		rewardedAd.a(adUnitId, request);
	}

	@Override
	public void a() {
		if (this.listener != null) {
			rewardedAd.b();

		}
	}

	@Override
	public void a(int errorCode) {
		if (this.listener != null) {
			// A failure always reports an amount of 0, with the error text.
			this.listener.onResult(0, errorMessage(errorCode));
		}
		reset();
	}

	@Override
	public void a(com.google.android.gms.ads.reward.a_2 reward) {
		this.rewardAmount = reward.b();
	}

	/**
	 * Set the listener before the ad flow starts, because the callbacks only report while it is
	 * non-null.
	 */
	public void setListener(RewardListener rl) {
		this.listener = rl;

		if (rewardedAd != null) {
			if (rewardedAd.a()) {
				rewardedAd.b();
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
	public void b() {

	}

	@Override
	public void c() {
		Log.d("","");
	}

	@Override
	public void d() {
		// The next ad is requested before reporting. The amount is 0 unless a reward arrived since
		// the last reset.
		loadAd();

		if (this.listener != null) {
			this.listener.onResult(this.rewardAmount, null);
		}

		reset();
	}

	@Override
	public void e() {

	}

	@Override
	public void f() {

	}

	public void resume() {
		if (rewardedAd != null) {
			rewardedAd.b(activity);
		}
	}

	public void show() {
		if (rewardedAd != null) {
			rewardedAd.a(activity);
		}
	}

	public void pause() {
		if (rewardedAd != null) {
			rewardedAd.c(activity);
		}
	}
}
