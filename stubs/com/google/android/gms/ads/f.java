// Stand-in for the ad service's request builder; the ad service is not rebuilt here.
package com.google.android.gms.ads;

public final class f {
	/** Builds the request; this stand-in's request is the builder itself. */
	public f a() {
		return this;
	}
}
