/*
 * Application subclass that holds one analytics Tracker for the whole app, which Masterfld and
 * NestActive share.
 */
package com.talrivo.watermobiledrink;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class WaterMobileAna extends Application{
	  private Tracker tracker;
	  /**
	   * Synchronized, so concurrent first calls build the tracker only once from
	   * R.xml.global_tracker; later calls return the cached tracker.
	   */
	  synchronized public Tracker getTracker(){
		    if(tracker == null) {
		      GoogleAnalytics analytics = GoogleAnalytics.a(this);
		      tracker = analytics.a(R.xml.global_tracker);
		    }
		    return tracker;
		  }
}
