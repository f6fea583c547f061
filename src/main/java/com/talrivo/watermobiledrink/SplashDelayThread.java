/*
 * Background thread that waits three seconds and then starts Masterfld from the given
 * SplashActivity.
 */
package com.talrivo.watermobiledrink;

import android.content.Intent;

class SplashDelayThread extends Thread{
	final SplashActivity activity;
	SplashDelayThread(SplashActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run(){
		try {
			Thread.sleep(3000);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		} finally {
			Intent openStartingPoint = new Intent(activity, Masterfld.class);
            activity.startActivity(openStartingPoint);
		}
	}
}
