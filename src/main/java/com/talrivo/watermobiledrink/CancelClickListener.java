/*
 * Dialog button handler that cancels whichever dialog delivered the click, as used for the Cancel
 * button of Masterfld's options-menu prompt.
 */
package com.talrivo.watermobiledrink;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final Masterfld activity;

	CancelClickListener(Masterfld activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}
}
