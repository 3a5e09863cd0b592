// Stand-in for the MobileCore ad SDK: no offers are fetched; the offer wall is a toast.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.widget.Toast;

public class MobileCore {
	public enum LOG_TYPE { PRODUCTION }

	public static void init(Activity activity, String devHash, LOG_TYPE logType) {
	}

	public static void showOfferWall(Activity activity, Object listener) {
		Toast.makeText(activity, "MobileCore offers", Toast.LENGTH_SHORT).show();
	}
}
