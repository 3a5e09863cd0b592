package com.drabeto.incredigame.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.model.GraphUser;

/**
 * Facebook invite screen: the friend picker fills app.selectedFacebookUsers, then each picked
 * friend gets a feed dialog in turn.
 */
public class FacebookLeaderboardsViewerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.facebook_leaderboards);
		findViewById(ViewIds.invite_friends_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (app.fbHelper == null) {
					app.fbHelper = new FacebookManager(FacebookLeaderboardsViewerActivity.this, app.linkForFacebookShare);
				}
				app.fbHelper.openFriendPicker(FacebookLeaderboardsViewerActivity.this);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 88921 && resultCode == RESULT_OK) {
			inviteNextFriend(0);
		}
	}

	/**
	 * Shows the feed dialog for the picked friend at index; its completion asks for the next.
	 */
	public void inviteNextFriend(int index) {
		if (app.selectedFacebookUsers == null || index >= app.selectedFacebookUsers.size()) {
			return;
		}
		GraphUser friend = app.selectedFacebookUsers.get(index);
		Bundle params = AppUtils.createFacebookShareParams(this, app.linkForFacebookShare);
		params.putString("to", friend.getId());
		app.fbHelper.showFeedDialog(this, params, index);
	}
}
