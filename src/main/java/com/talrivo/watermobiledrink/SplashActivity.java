package com.talrivo.watermobiledrink;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher screen. SplashDelayThread opens Masterfld after the delay.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new SplashDelayThread(this).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The splash is not kept on the back stack.
		finish();
	}
}
