// Stand-in for the StartApp ad SDK: no ads are fetched; showing an ad shows a toast.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class StartAppAd {
	private final Context context;

	public StartAppAd(Context context) {
		this.context = context;
	}

	public static void init(Activity activity, String developerId, String appId) {
	}

	public void onResume() {
	}

	public void loadAd() {
	}

	public void showAd() {
		Toast.makeText(context, "StartApp ad", Toast.LENGTH_SHORT).show();
	}
}
