/*
 * Static helpers for the app's three ads, with their state kept in static fields that every screen
 * shares. settingAdEx adds a tagged AdFit banner to an activity's content, and the resume, pause
 * and destroy calls find it again by that tag and do nothing when it is absent. initRectangleAd
 * builds and loads the single AdMob rectangle that getRectangleAd hands out.
 * loadAdmobInterstitialAd must run before displayInterstitial can show anything.
 */
package com.rallevio.korea100.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kakao.adfit.ads.ba.BannerAdView;

/**
 * Ads: the AdFit banner at the bottom of each screen, the AdMob rectangle of the exit dialog and
 * the AdMob interstitial.
 */
public class ADHelper {

	static String adfitClientId = "YOUR_ADFIT_CLIENT_ID";
	static String rectangleAdUnitId = "YOUR_RECTANGLE_AD_UNIT_ID";
	static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	static AdView rectangleAd = null;
	static InterstitialAd interstitialAd = null;

	public static void settingAdEx(Activity activity) {
		BannerAdView banner = new BannerAdView(activity);
		// The client id doubles as the view tag, so getBanner can find this banner later with
		// findViewWithTag.
		banner.setTag(adfitClientId);
		banner.setClientId(adfitClientId);
		activity.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		banner.loadAd();
	}

	static BannerAdView getBanner(Activity activity) {
		return activity.getWindow().getDecorView().findViewWithTag(adfitClientId);
	}

	public static void adfitResume(Activity activity) {
		BannerAdView banner = getBanner(activity);
		if ( banner != null ) banner.resume();
	}

	public static void adfitPause(Activity activity) {
		BannerAdView banner = getBanner(activity);
		if ( banner != null ) banner.pause();
	}

	public static void adfitDestroy(Activity activity) {
		BannerAdView banner = getBanner(activity);
		if ( banner != null ) banner.destroy();
	}

	public static void initRectangleAd(Activity activity) {
		rectangleAd = new AdView(activity);
		rectangleAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
		rectangleAd.setAdUnitId(rectangleAdUnitId);
		rectangleAd.loadAd(new AdRequest.Builder().build());
	}

	/** The rectangle ad, taken out of the dialog that held it before. */
	public static AdView getRectangleAd(Activity activity) {
		// Needs initRectangleAd to have run first. A view that still has a parent cannot be added
		// to another, so the ad is detached from the dialog that showed it last before it is
		// reused.
		if ( rectangleAd.getParent() != null ) ((ViewGroup) rectangleAd.getParent()).removeView(rectangleAd);
		return rectangleAd;
	}

	public static void loadAdmobInterstitialAd(Activity activity) {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(interstitialAdUnitId);
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public static void displayInterstitial() {
		// Does nothing before loadAdmobInterstitialAd has run or while the ad is still loading.
		if ( interstitialAd != null && interstitialAd.isLoaded() ) interstitialAd.show();
	}
}
