// Stand-in for the ad service's interstitial: a request loads it at once, and showing it closes it
// at once. The ad service is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public String unitId;
	public int loadRequests;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/** Sets the ad unit id. */
	public void a(String unitId) {
		this.unitId = unitId;
	}

	/** Sets the listener. */
	public void a(AdListener listener) {
		this.listener = listener;
	}

	/** Loads an interstitial for the request. */
	public void a(f request) {
		loadRequests++;
		loaded = true;
	}

	/** Whether one is loaded. */
	public boolean a() {
		return loaded;
	}

	/** Shows the loaded interstitial, which the user closes at once. */
	public void b() {
		if (loaded) {
			loaded = false;
			if (listener != null) {
				listener.a();
			}
		}
	}
}
