// Stand-in for the Kakao AdFit SDK (not served here): an empty banner view, no network; it logs each call.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {
	private String clientId;

	public BannerAdView(Context context) {
		super(context);
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void loadAd() {
		Log.i("BannerAdView", "loadAd " + clientId);
	}

	public void resume() {
		Log.i("BannerAdView", "resume " + clientId);
	}

	public void pause() {
		Log.i("BannerAdView", "pause " + clientId);
	}

	public void destroy() {
		Log.i("BannerAdView", "destroy " + clientId);
	}
}
