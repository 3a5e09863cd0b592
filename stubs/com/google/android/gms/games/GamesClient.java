// Stand-in for Play Games' client: achievements and best scores are kept on this device.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

public class GamesClient {
	private final SharedPreferences state;

	public GamesClient(SharedPreferences state) {
		this.state = state;
	}

	public void unlockAchievement(String id) {
		state.edit().putBoolean("achievement:" + id, true).commit();
	}

	/**
	 * Keeps the lowest score, where Play Games ranks by each leaderboard's configured order.
	 */
	public void submitScore(String leaderboardId, long score) {
		String key = "score:" + leaderboardId;
		if (!state.contains(key) || score < state.getLong(key, 0)) {
			state.edit().putLong(key, score).commit();
		}
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}
}
