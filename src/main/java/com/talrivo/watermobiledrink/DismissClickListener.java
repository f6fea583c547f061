/*
 * View click handler that dismisses the dialog given at construction, so a button inside a custom
 * dialog can close it.
 */
package com.talrivo.watermobiledrink;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements 
View.OnClickListener {
	final Dialog dialog;
	
	DismissClickListener(Dialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
