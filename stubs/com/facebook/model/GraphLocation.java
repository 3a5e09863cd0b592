// Stand-in for the Facebook SDK 3: a Graph location.
package com.facebook.model;

import org.json.JSONObject;

public class GraphLocation extends GraphObject {
	public GraphLocation(JSONObject json) {
		super(json);
	}

	public String getCountry() {
		return getString("country");
	}

	public String getState() {
		return getString("state");
	}
}
