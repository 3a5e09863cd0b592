// Stand-in for Google Analytics v2: a tracker that sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {
	public void sendEvent(String category, String action, String label, Long value) {
	}

	public void sendView(String page) {
	}
}
