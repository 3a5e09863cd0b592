// Stand-in for Urban Airship's push client: keeps the device's tags.
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
	private static final PushManager SHARED = new PushManager();
	private final Set<String> tags = new HashSet<String>();

	public static PushManager shared() {
		return SHARED;
	}

	public Set<String> getTags() {
		return tags;
	}
}
