/*
 * Shows the splash layout, copies any C2dmInfo passed in the launching Intent onto the
 * application, then branches on the application's isAppConnected flag. When it is set, it posts an
 * Entry.action request with the app version and device id and starts Tapjoy. Otherwise it waits 2
 * seconds and opens the fallback activity configured on the application. goToWelcome opens
 * WelcomeActivity and closes the splash, and onConnectionFailed shows an alert and exits.
 */
package com.drabeto.incredigame.library;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends BaseActivity implements LoginCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Android requires window features to be requested before content is set, so this precedes
	    // setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    if(app.forceLandscapeInMultiplayerScreens){
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    
	    setContentView(AppResources.LayoutResources.splash);

		//Check the extras for c2dm info
		Bundle b = getIntent().getExtras();
		if(b != null){
			// The extra's key is the package name followed by ".c2dmInfo"; a value of any other
			// type would fail the cast below with a ClassCastException.
			Object varObj = b.get(new StringBuilder(getPackageName()).append(".c2dmInfo").toString());
			if(varObj != null){
				app.c2dmInfoBean = (C2dmInfo)varObj;
			}
		}

		//If the app is connected send entry request
		if(app.isAppConnected){

			sendEntryRequest();

		}else{

			// The 2000 ms delay keeps the splash visible before the fallback screen opens.
			new Handler().postDelayed(new Runnable() {
				public void run() {

					//Go to the class configured on the application
					Intent intent = new Intent(SplashActivity.this, app.classToGoToAfterSplashIfNotConnected);
					startActivity(intent);

					// Finishing takes the splash off the back stack, so back from the next screen
					// does not return here.
					finish();				}
			}, 2000);
		}

	}

	public void sendEntryRequest(){
		List<NameValuePair> formParams = new ArrayList<NameValuePair>(2);
		formParams.add(new BasicNameValuePair("cv", AppUtils.encrypt(AppUtils.getAppVersion(this))));
		formParams.add(new BasicNameValuePair("se", AppUtils.encrypt(AppUtils.getDeviceId(this))));

		AppUtils.sendRequestAsync(this, "Entry.action", formParams, false);
		AppUtils.initTapjoy(getApplication());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void goToWelcome(String[] serverResponse){

		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onConnectionFailed() {
		AppUtils.showAlertAndExit(this, getString(AppResources.StringResources.connectionFailed));
	}

}
