// Stand-in for Play Games' BaseGameActivity sample helper. There is no Play Games service here:
// the signed-in state is kept on this device, a user-initiated sign-in always succeeds, and the
// activity is told the state when it starts.
package com.google.example.games.basegameutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.games.GamesClient;

public abstract class BaseGameActivity extends SherlockFragmentActivity {
	private GamesClient gamesClient;

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	private SharedPreferences state() {
		return getSharedPreferences("games", Context.MODE_PRIVATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isSignedIn()) {
			onSignInSucceeded();
		} else {
			onSignInFailed();
		}
	}

	public boolean isSignedIn() {
		return state().getBoolean("signedIn", false);
	}

	public void beginUserInitiatedSignIn() {
		state().edit().putBoolean("signedIn", true).commit();
		onSignInSucceeded();
	}

	public void signOut() {
		state().edit().putBoolean("signedIn", false).commit();
	}

	public GamesClient getGamesClient() {
		if (gamesClient == null) {
			gamesClient = new GamesClient(state());
		}
		return gamesClient;
	}
}
