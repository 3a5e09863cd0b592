// Stand-in for the Facebook SDK 3: a Graph user.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class in this stub, where the Facebook SDK's GraphUser is an interface.
 */
public class GraphUser extends GraphObject {
	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getString("id");
	}

	public String getName() {
		return getString("name");
	}

	public String getFirstName() {
		return getString("first_name");
	}

	public String getMiddleName() {
		return getString("middle_name");
	}

	public String getLastName() {
		return getString("last_name");
	}

	public String getUsername() {
		return getString("username");
	}

	public String getBirthday() {
		return getString("birthday");
	}

	public GraphLocation getLocation() {
		JSONObject location = getInnerJSONObject().optJSONObject("location");
		return location == null ? null : new GraphLocation(location);
	}
}
