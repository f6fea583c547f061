// Stand-in for the analytics service's event hit builder; the service is not rebuilt here.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class p {
	private final Map<String, String> hit = new LinkedHashMap<String, String>();

	public p() {
		hit.put("&t", "event");
	}

	/** Sets the category. */
	public p a(String category) {
		hit.put("&ec", category);
		return this;
	}

	/** Sets the action. */
	public p b(String action) {
		hit.put("&ea", action);
		return this;
	}

	/** Sets the label. */
	public p c(String label) {
		hit.put("&el", label);
		return this;
	}

	/** Builds the hit. */
	public Map<String, String> a() {
		return new LinkedHashMap<String, String>(hit);
	}
}
