/*
 * Holds process-wide state in public fields that activities read and write directly. This covers
 * the user's balance, level and session, the Facebook and billing helpers, server settings,
 * callbacks and a few behavior switches. trackEvent and trackPageView wrap the analytics tracker,
 * so a failure is printed instead of thrown, including a tracker that has not been assigned yet.
 */
package com.drabeto.incredigame.library;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.android.Facebook;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.List;

import util.IabHelper;

/**
 * Application class. Holds variables which are shared across several classes,
 * for example sharedPreferences, iGameOverFinished, user id etc.
 */
public class MainApplication extends Application {
	public FacebookManager fbHelper;
	public boolean adsRemoved;
	public Tracker tracker;
	public boolean hasTutorialOptionInGamesList;
	private String sessionId;
	public Facebook facebook = null;
	/**
	 * Defaults in place before any server data arrives: zero balance and experience, and level 1.
	 */
	public int balance = 0;
	public int experience = 0;
	public int experienceNeeded = 0;
	public int level = 1;
	public int userType;
	public C2dmInfo c2dmInfoBean;
	public int userId=0;
	public boolean hasChatInMultiplayer=true;
	public boolean hasReviewOnGameOverInMultiplayer=true;
	private SharedPreferences sharedPreferences = null;
	private String version;
	public Tagged iGameOverFinished;
	public ResultCallback iLoginResponseHandler;
	public ResponseDispatcher gameResponseHandler;
	public ActivityAttacher iPlayTutorial;
	public Class menuActivityClass;
	public Class gameActivityClass;
	public String singlePlayerPackageName;
	public Object passedBetweenClassesHelperObject;
	public boolean isPlayAgainMode = false;
	public Class classToGoToAfterSplashIfNotConnected = null;
	public List<GraphUser> selectedFacebookUsers;
	public String userFacebookId = null;
	/**
	 * Created in onCreate, so it is null only before the application has started.
	 */
	public HashMap<String, String> serverSettingsMap;
	/**
	 * A hand-off slot. MoreCoinsActivity reads a split server response from here and sets the slot
	 * back to null after using it.
	 */
	public String[] responseSplitHelper;
	public String linkForFacebookShare;
	public String descriptionForFacebookShare;
	public int currentFacebookScore = -1;
	
	//in app
	public IabHelper mHelper;
	public boolean IS_AMAZON_VERSION = false;
	public String extraInAppProductSKU;
	public String extraInAppProductPrice;
	public String extraInAppProductDescription;
	
	//shared switches
	public static boolean useDeskey2 = false;
	public int ACHIEVEMENT_MULTIPLAYER_GAME_FINISHED_ID = -1;
	public boolean forceLandscapeInMultiplayerScreens = true;
	public static String GAME_LIST_WIN_POSTFIX = "";
	public static String GAME_LIST_BUY_IN_POSTFIX = "";
	public static String RESPONSE_ELEMENTS_SEPARATOR = "___";
	public boolean useGameCircle = false;
	public boolean showFbConnectInMoreCoins = true;
	private String title;
	private String message;
	public boolean isAppConnected = true;
	
	public void trackEvent(String category, String action, String label, long value) {
		try {
			// If tracker is still null, the NullPointerException is caught here, so callers never
			// see an exception.
			tracker.sendEvent(category, action, label, value);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void trackPageView(String page) {
		try {
			tracker.sendView(page);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		serverSettingsMap = new HashMap<String, String>();
	}
	
	/**
	 * Empty in this class. MoreCoinsActivity sends non-Amazon purchases here with request code
	 * 88916.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode) {
	}
	
	/**
	 * Caches versionCode as a string after the first successful lookup. On failure it returns "1"
	 * without caching, so the next call tries the lookup again.
	 */
	public String getVersion() {
		if (version == null) {
			try {
			    version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			} catch (Exception e) {
				Log.e(getPackageName(), "Error getting version sending 1 as defualt");
				return "1";
			}
		}
		return version;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getSessionId() {
		return this.sessionId;
	}
		
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public boolean isAdsRemoved() {
		return adsRemoved;
	}

	public void setAdsRemoved(boolean adsRemoved) {
		this.adsRemoved = adsRemoved;
	}
	
	public int getBalance() {
		return balance;
	}
	
	public void setBalance(int balance) {
		this.balance=balance;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
