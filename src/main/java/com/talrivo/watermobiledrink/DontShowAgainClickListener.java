/*
 * View click handler that stores a true "dontshowagain" preference when it was given an editor,
 * and then dismisses the dialog.
 */
package com.talrivo.watermobiledrink;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class DontShowAgainClickListener implements 
View.OnClickListener {
	final SharedPreferences.Editor editor;
	final Dialog dialog;

	DontShowAgainClickListener(SharedPreferences.Editor editor, Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// A null editor skips the write, but the dialog still closes; commit writes synchronously
		// before the dismissal.
		if (editor != null) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		dialog.dismiss();
	}
}
