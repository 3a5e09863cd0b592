// Stand-in for the Facebook SDK 3 friend picker: the local user has two local friends.
package com.facebook.widget;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FriendPickerFragment extends PickerFragment<GraphUser> {
	public FriendPickerFragment(Bundle args) {
		super(args);
	}

	/**
	 * Always the same two fixed friends here; the SDK requests them from the Graph API.
	 */
	@Override
	List<GraphUser> fetch() {
		List<GraphUser> friends = new ArrayList<GraphUser>();
		try {
			friends.add(new GraphUser(new JSONObject().put("id", "100002").put("name", "Local Friend One")));
			friends.add(new GraphUser(new JSONObject().put("id", "100003").put("name", "Local Friend Two")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return friends;
	}

	@Override
	String label(GraphUser item) {
		return item.getName();
	}

	public List<GraphUser> getSelection() {
		return selected();
	}
}
