/*
 * Ad listener for NestActive whose a() override logs, requests the next interstitial through
 * loadInterstitial, and then opens Masterfld.
 */
package com.talrivo.watermobiledrink;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
	final NestActive activity;
	
	InterstitialAdListener(NestActive activity) {
		this.activity = activity;
	}
	
	@Override
	public void a() {
		Log.i("InterstitialAd", "InterstitialAd Listener");
		activity.loadInterstitial();
		activity.launchFluidActivity();
	}
}
