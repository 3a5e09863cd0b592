package com.drabeto.incredigame.library;

import android.app.ProgressDialog;
import android.content.Intent;

/**
 * Screen that can connect the player's Facebook account; FacebookManager sends the connect
 * request once the profile is read.
 */
public class BaseFacebookConnectActivity extends BaseActivity {
	private ProgressDialog progressDialog;

	protected void startFacebookConnect(boolean connectMode) {
		progressDialog = ProgressDialog.show(this, "", getString(StringResources.pleaseWait), true);
		app.fbHelper = new FacebookManager(this, connectMode);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (app.fbHelper != null) {
			app.fbHelper.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
