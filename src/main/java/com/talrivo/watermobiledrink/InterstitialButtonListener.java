/*
 * Click handler for the NestActive button. It records an analytics event, then calls the
 * interstitial's b() when its a() returns true, and otherwise opens Masterfld directly.
 */
package com.talrivo.watermobiledrink;

import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.p;

class InterstitialButtonListener implements View.OnClickListener {
	final NestActive activity;

	InterstitialButtonListener(NestActive activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.tracker.a(new p().a("Action").b("Click").c("iChocolateFreeInterstitialButton").a());
		if (activity.interstitialAd.a()) {
			Log.i("InterstitialAd", "InterstitialAd Displayed");
			activity.interstitialAd.b();
		} else {
			Log.i("FluidActivity", "BeginFluidActivity");
			activity.launchFluidActivity();
		}
	}
}
