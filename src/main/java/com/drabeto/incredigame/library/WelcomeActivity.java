/*
 * Landscape entry screen with three ways in: Facebook login through a FacebookManager stored on
 * the application, guest registration posted to GuestReg.action, and normal registration in
 * RegisterActivity, after whose success result of 88889 this screen finishes. The back key also
 * starts guest registration instead of leaving. The static handleLoginResponse reads a positional
 * server response into user stats and server settings on the application, attempts GCM
 * registration, and opens the application's menu activity, adding a PlayerInfo dialog extra when
 * an avatar url is present. Any iLoginResponseHandler is notified twice, first with the raw data
 * and then with an index into it.
 */
package com.drabeto.incredigame.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WelcomeActivity extends Activity {
	
	MainApplication app;
	ProgressDialog progressDialog = null;
	String defaultMarker = ".";
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.welcome);
        
        //Initialize stuff
        app = (MainApplication)getApplication();
        
        //Change orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        //Initialize buttons
        final ImageButton fbButton = (ImageButton) findViewById(AppResources.ViewIds.facebookButton);
        final Button normalSignupButton = (Button) findViewById(AppResources.ViewIds.signupButton);
        final Button guestButton = (Button) findViewById(AppResources.ViewIds.guestButton);
    
        fbButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored on the application, where onActivityResult finds it and forwards activity
				// results to it.
				app.fbHelper = new FacebookManager(WelcomeActivity.this, false);

			}
		});
        
        guestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGuestSignup(false);
			}
		});
        
        normalSignupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				app.trackPageView("Normal-Signup");
				// onActivityResult below switches on the result code only, so the request code
				// 88897 is not checked there.
				startActivityForResult(new Intent(WelcomeActivity.this, RegisterActivity.class), 88897);
			}
		});
    }
    
    //Start guest signup
    private void startGuestSignup(boolean fromBack){
    	app.trackPageView("Guest-Signup");
		// fromBack is true only when called from onBackPressed, and the extra event tells those
		// signups apart from button presses.
		if(fromBack)
			app.trackEvent("Register", "GuestSignupBack", "GuestSignupBack", 1);
		
		List<NameValuePair> formParams = new ArrayList<NameValuePair>(1);
		formParams.add(new BasicNameValuePair("cv", AppUtils.encrypt(AppUtils.getAppVersion(this))));
		formParams.add(new BasicNameValuePair("se", AppUtils.encrypt(AppUtils.getDeviceId(this))));
		
		//Append Amazon flag
		formParams.add(new BasicNameValuePair("arf", AppUtils.encrypt(app.IS_AMAZON_VERSION ? "amazon-p" : ".")));
		
		AppUtils.sendRequestAsync(WelcomeActivity.this, "GuestReg.action", formParams, true);
    }
    
    //Process login response
    public static void handleLoginResponse(String[] loginData, Activity activity){

    	MainApplication app = (MainApplication)activity.getApplication();

		// This first notification comes before any parsing, so the handler sees the data even if a
		// later parse throws.
		if(app.iLoginResponseHandler != null)
			app.iLoginResponseHandler.onResult(loginData);

    	// Pre-increment skips index 0, so fields run from loginData[1] (user id) to loginData[14]
    	// (setting count). With 2 settings, these sit at indexes 15 and 16, and counter ends at
    	// 16.
    	int counter = 0;
    	int userID = Integer.parseInt(loginData[++counter]);
    	int userType = Integer.parseInt(loginData[++counter]);
    	int balance = Integer.parseInt(loginData[++counter]);
    	int exp = Integer.parseInt(loginData[++counter]);
    	int level = Integer.parseInt(loginData[++counter]);
    	int expNeeded = Integer.parseInt(loginData[++counter]);
    	int dialogToShow = Integer.parseInt(loginData[++counter]);
    	String failMessage = loginData[++counter];
    	int onlineCartsCount = Integer.parseInt(loginData[++counter]);
    	boolean isBeaten = loginData[++counter].equals("t");
    	String userEmail = loginData[++counter];
    	String userPhone = loginData[++counter];
    	String avatarUrl = loginData[++counter];
    	int total = Integer.parseInt(loginData[++counter]);

		//Load server settings
		for (int i = 0; i < total; i++) {
			// Each setting has the form "key___value", so "sound___on" maps sound to on; an entry
			// without the separator throws ArrayIndexOutOfBoundsException, and a repeated key
			// overwrites the earlier value.
			String[] setting = loginData[++counter].split("___");
			app.serverSettingsMap.put(setting[0], setting[1]);
		}

		// Any GCM failure is caught and printed, so login continues to the menu either way.
		try{
			//Do gcm-related stuff
			GCMRegistrar.checkDevice(activity);
			String regId = GCMRegistrar.getRegistrationId(activity);
			if (regId.equals("")) {
				GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
			} else {
				AppUtils.logMessage("GCM", "Already registered");
			}

		}catch(Exception e){
			e.printStackTrace();
		}


    	Intent intent = new Intent(activity, app.menuActivityClass);

    	//Set user data on app instance
    	app.balance = balance;
    	app.experience = exp;
    	app.experienceNeeded = expNeeded;
    	app.level = level;
    	app.userId = userID;
    	app.userType = userType;

    	// An avatar url of "." means no dialog extra is attached to the menu intent.
    	if(!avatarUrl.equals(".")){

    		PlayerInfo pInfo = new PlayerInfo();
    		pInfo.setName(activity.getString(AppResources.StringResources.loginDialogName));
    		pInfo.setPhone(userPhone);
    		pInfo.setAvatarUrl(avatarUrl);

    		// Values 0 to 3 give the level dialog; 4 and 5 give a notice, active for 4 and
    		// inactive for 5; any other value leaves only name, phone and avatar set.
    		switch(dialogToShow){

    		case 0:
    		case 1:
    		case 2:
    		case 3:
    			pInfo.setLevel(AppResources.DialogResources.levelDialog);
    			pInfo.setActive(true);
    			break;

    		case 4:
    			pInfo.setName(activity.getString(AppResources.StringResources.noticeDialogName));
    			pInfo.setEmail(activity.getString(AppResources.StringResources.noticeDialogEmail));
    			pInfo.setActive(true);
    			pInfo.setRank(88913);
    			break;

    		case 5:
    			pInfo.setName(activity.getString(AppResources.StringResources.noticeDialogName));
    			pInfo.setActive(false);
    			pInfo.setRank(88912);
    			break;
    		}

    		intent.putExtra(activity.getPackageName() + ".dialog", pInfo);
    	}
		
		// Pass the index of the first entry after the server settings
		if(app.iLoginResponseHandler != null)
			app.iLoginResponseHandler.onResult(loginData, counter + 1);
    	
    	// The user data above is set on the application before the menu starts, and finishing
    	// removes this screen from the back stack.
    	activity.startActivity(intent);
    	activity.finish();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		
		// Back does not close this screen; it registers the user as a guest instead.
		startGuestSignup(true);
	}

	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// The Facebook helper receives every result first, whatever the request code, as long as
    	// the Facebook button has created one.
    	if(app.fbHelper!= null)
    		app.fbHelper.onActivityResult(WelcomeActivity.this, requestCode, resultCode, data);
    	
        // Only 88889 closes this screen; 88888 from backing out of registration leaves it open.
        switch (resultCode) {        
	        case 88889: //Successful normal registration
	        	finish();
	        	break;
        }
    }

}
