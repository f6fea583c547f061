/*
 * Secondary activity with a banner ad, an interstitial ad and two buttons. onCreate builds the
 * interstitial with its ad unit id and attaches InterstitialAdListener. The interstitial button
 * goes through InterstitialButtonListener, which either calls the interstitial or opens Masterfld,
 * and the rate button uses RateButtonListener. onResume calls loadInterstitial whenever
 * interstitialAd.a() returns false, and the ad listener calls it again before opening Masterfld.
 */
package com.talrivo.watermobiledrink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.s;

public class NestActive extends Activity{

	private AdView adView;
	InterstitialAd interstitialAd;
	private ImageButton interstitialButton;
	private Button rateButton;
	Tracker tracker;

	/**
	 * Called from onResume and from InterstitialAdListener; each call builds a new argument
	 * instead of reusing one.
	 */
	final void loadInterstitial(){
		interstitialAd.a(new com.google.android.gms.ads.f().a());
	}

	/**
	 * Opens Masterfld; both the button listener and the ad listener use this.
	 */
	final void launchFluidActivity(){
		Intent intent = new Intent(this, Masterfld.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        tracker = ((WaterMobileAna) getApplication()).getTracker();
        tracker.a("iChocolateFreeSecondActivity");
        tracker.a(new s().a());
		setContentView(R.layout.activity_main);
		adView = this.findViewById(R.id.adView);
		adView.a(new com.google.android.gms.ads.f().a());
		// The interstitial and its listener must exist before onResume, which calls
		// interstitialAd.a() without a null check.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.a(getString(R.string.interstitial_ad_unit_id));
		Log.i("InterstitialAd", "InterstitialAd Created");
		interstitialAd.a(new InterstitialAdListener(this));
		interstitialButton = findViewById(R.id.load_interstitial_button);
		interstitialButton.setOnClickListener(new InterstitialButtonListener(this));
		rateButton = findViewById(R.id.ratebutton);
		rateButton.setOnClickListener(new RateButtonListener(this));
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.c();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Pause the AdView.
		if (adView != null) {
			adView.b();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume the AdView.
		if (adView != null) {
			adView.a();
		}
		if (!interstitialAd.a()) {
			loadInterstitial();
		}
	}
}
