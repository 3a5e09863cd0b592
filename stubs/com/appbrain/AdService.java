// Stand-in for the AppBrain ad SDK: the ad service.
package com.appbrain;

import android.app.Activity;

public interface AdService {
	void showOfferWall(Activity activity);
}
