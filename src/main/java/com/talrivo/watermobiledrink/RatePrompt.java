/*
 * Counts launches in a private "ratePrompt" prefs file and shows a three-button rating dialog once
 * the launch and time thresholds are both met. onLaunch bumps the count, stamps the first launch
 * time, decides whether to prompt, and commits every edit at the end. Once "dontshowagain" is
 * true, onLaunch returns before counting or prompting. The same editor is passed on to the
 * dialog's "No, thanks" listener.
 */
package com.talrivo.watermobiledrink;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Counts launches in its own prefs and asks for a rating from the third launch on, once a day has
 * passed since the first.
 */
final class RatePrompt {
	static final int LAUNCHES_UNTIL_PROMPT = 3;
	static final long MILLIS_UNTIL_PROMPT = 86400000;

	private RatePrompt() {
	}

	static void onLaunch(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ratePrompt", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first-launch time is stored yet, so the first counted launch records it.
		// Example: launches 1 and 2 never prompt; launch 3 prompts only if at least 86400000 ms
		// (24 h) have passed since launch 1, otherwise a later launch tries again.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + MILLIS_UNTIL_PROMPT) {
			// The cast requires the context to be an Activity whenever the prompt is due.
			showRateDialog((Activity) context, editor);
		}
		editor.commit();
	}

	static void showRateDialog(Activity activity, SharedPreferences.Editor editor) {
		Dialog dialog = new Dialog(activity);
		dialog.setTitle("Rate this app");
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		addButton(layout, "Rate", new RateButtonListener(activity));
		addButton(layout, "Remind me later", new DismissClickListener(dialog));
		addButton(layout, "No, thanks", new DontShowAgainClickListener(editor, dialog));
		dialog.setContentView(layout);
		dialog.show();
	}

	private static void addButton(LinearLayout layout, String text, android.view.View.OnClickListener listener) {
		Button button = new Button(layout.getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button);
	}
}
