// Stand-in for the analytics service's tracker: each hit is logged under the tag "Tracker" with
// the current screen name. The analytics service is not rebuilt here.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String screenName;

	/** Sets the screen name sent with later hits. */
	public void a(String screenName) {
		this.screenName = screenName;
	}

	/** Sends a hit. */
	public void a(Map<String, String> hit) {
		Log.i("Tracker", screenName + " " + hit);
	}
}
