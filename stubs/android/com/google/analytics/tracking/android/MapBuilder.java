package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's hit builder (see EasyTracker): an event hit as a map.
 */
public class MapBuilder {
	private final Map<String, String> hit = new LinkedHashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		// The real builder stores these under &ec, &ea, &el and &ev, and sets &t to event.
		builder.hit.put("category", category);
		builder.hit.put("action", action);
		builder.hit.put("label", label);
		builder.hit.put("value", value == null ? null : value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return hit;
	}
}
