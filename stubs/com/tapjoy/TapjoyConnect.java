// Stand-in for the Tapjoy SDK (offer wall and virtual currency). It keeps the points balance on
// this device, starting from the system property tapjoy.startingBalance (10 when unset), and
// answers the notifiers at once. No network.
package com.tapjoy;

import android.content.Context;
import android.widget.Toast;

public class TapjoyConnect {
	private static TapjoyConnect instance;
	private final Context context;
	private int points = Integer.getInteger("tapjoy.startingBalance", 10);

	private TapjoyConnect(Context context) {
		this.context = context.getApplicationContext();
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("Guesses", points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > points) {
			notifier.getSpendPointsResponseFailed("Balance too low");
		} else {
			points -= amount;
			notifier.getSpendPointsResponse("Guesses", points);
		}
	}

	public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier) {
		points += amount;
		notifier.getAwardPointsResponse("Guesses", points);
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
	}

	public void showOffers() {
		Toast.makeText(context, "Tapjoy offers", Toast.LENGTH_SHORT).show();
	}

	public void actionComplete(String actionId) {
	}

	public void cacheVideos() {
	}

	public void appPause() {
	}

	public void appResume() {
	}
}
