// Stand-in for the analytics service's entry point; the analytics service is not rebuilt here.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	/** The instance for the application. */
	public static synchronized GoogleAnalytics a(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** A new tracker configured by the given xml resource. */
	public Tracker a(int configResId) {
		return new Tracker();
	}
}
