// Stand-in for the AppBrain ad SDK: no ads are fetched.
package com.appbrain;

import android.content.Context;

public class AppBrain {
	private static final AdService ADS = new AdService() {
		@Override
		public void showOfferWall(android.app.Activity activity) {
			android.widget.Toast.makeText(activity, "AppBrain offers", android.widget.Toast.LENGTH_SHORT).show();
		}
	};

	public static void init(Context context) {
	}

	public static AdService getAds() {
		return ADS;
	}
}
