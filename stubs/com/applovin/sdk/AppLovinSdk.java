// Stand-in for the AppLovin ad SDK: no ads are fetched.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
	public static void initializeSdk(Context context) {
	}
}
