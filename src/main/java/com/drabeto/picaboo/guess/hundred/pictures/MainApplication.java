/*
 * Configures the shared library application for this game when the process starts. It sets up the
 * Sugar database and the font, marks the app as not connected so the splash goes to GameActivity,
 * builds the share link and its description, and creates the billing helper that
 * launchPurchaseFlow later relies on. It then tries to register for push messages.
 */
package com.drabeto.picaboo.guess.hundred.pictures;

import android.app.Activity;
import android.graphics.Typeface;

import com.drabeto.incredigame.library.MoreCoinsActivity;
import com.google.android.gcm.GCMRegistrar;
import com.orm.SugarContext;

import util.IabHelper;
import util.IabResult;
import util.Purchase;

/**
 * Picaboo is played alone: the splash opens GameActivity, progress is kept with Sugar,
 * purchases go through Google Play billing and the game registers for push at its start.
 */
public class MainApplication extends com.drabeto.incredigame.library.MainApplication {
	public static Typeface customFont;

	@Override
	public void onCreate() {
		// The library's setup runs first, so the fields set below override whatever it assigned.
		super.onCreate();
		SugarContext.init(this);
		customFont = Typeface.createFromAsset(getAssets(), "fonts/DejaVuSans-Bold.ttf");
		isAppConnected = false;
		classToGoToAfterSplashIfNotConnected = GameActivity.class;
		linkForFacebookShare = "https://play.google.com/store/apps/details?id=" + getPackageName();
		// The description embeds linkForFacebookShare, so the link must be built on the line
		// before.
		descriptionForFacebookShare = getString(R.string.description_for_facebook, linkForFacebookShare);
		mHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY");
		try {
			GCMRegistrar.checkDevice(this);
			// Registers only when no registration id is stored yet, so later starts reuse the
			// existing one.
			if (GCMRegistrar.getRegistrationId(this).equals("")) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void launchPurchaseFlow(final Activity activity, String sku, int requestCode) {
		mHelper.launchPurchaseFlow(activity, sku, requestCode, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// Only a successful result is reported; a failed or cancelled purchase leaves the
				// coins unchanged.
				if (result.isSuccess()) {
					MoreCoinsActivity.notifyPurchaseComplete(activity, MainApplication.this, purchase.getSku(), purchase.getOrderId());
				}
			}
		});
	}
}
