/*
 * Opens this app's store details page by sending an ACTION_VIEW intent whose id is the running
 * activity's package name, so the link follows the package without hard-coding it.
 */
package com.talrivo.watermobiledrink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's store page.
 */
class RateButtonListener implements View.OnClickListener {
	final Activity activity;

	RateButtonListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
	}
}
