// Stand-in for the Tapjoy SDK: offer wall earnings callback.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
