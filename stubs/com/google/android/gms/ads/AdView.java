// Stand-in for the ad service's banner view: an empty View that keeps its load, pause and destroy
// state. The ad service is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public int loadRequests;
	public boolean paused;
	public boolean destroyed;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads a banner for the request. */
	public void a(f request) {
		loadRequests++;
	}

	/** Resumes. */
	public void a() {
		paused = false;
	}

	/** Pauses. */
	public void b() {
		paused = true;
	}

	/** Destroys. */
	public void c() {
		destroyed = true;
	}
}
