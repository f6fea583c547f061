package com.talrivo.watermobiledrink;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store search, as the Drinks menu item does. Nothing is unlocked here.
 */
class BuyNowClickListener implements DialogInterface.OnClickListener {
	final Masterfld activity;

	BuyNowClickListener(Masterfld activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/search?q=examplestudio")));
	}
}
