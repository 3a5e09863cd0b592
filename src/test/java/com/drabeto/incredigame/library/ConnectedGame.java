package com.drabeto.incredigame.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import gameserver.GameServer;
import testing.MainLooper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * A connected game's part, as a game hands it to the library: it turns isAppConnected on, gives
 * its game list screen, its game screen and a ResponseDispatcher for its own codes. Tests built on
 * it talk to the game-server stand-in.
 */
public abstract class ConnectedGame {
	/** The game's list screen. */
	public static class Games extends GameListActivity {
		@Override
		public void playSinglePlayer(View v) {
		}

		@Override
		public void onConnectionFailed() {
			AppUtils.showAlert(this, getString(AppResources.StringResources.connectionFailed));
		}
	}

	/** The game's own screen. */
	public static class Play extends Activity {
	}

	/** The game's codes: "jnd" seats the player in a lobby. */
	public static class Dispatcher implements ResponseDispatcher {
		@Override
		public void dispatch(String[] parts, Context activity) {
			if (parts[0].equals("jnd")) {
				Intent lobby = new Intent(activity, GameLobbyActivity.class);
				lobby.putExtra(activity.getPackageName() + ".lobby.data", parts);
				lobby.putExtra(activity.getPackageName() + ".game.obj", new GameStats());
				((Activity) activity).startActivityForResult(lobby, 88905);
			}
		}
	}

	protected GameServer server;
	protected MainApplication app;

	@Before
	public void connect() throws Exception {
		server = GameServer.start();
		app = (MainApplication) RuntimeEnvironment.getApplication();
		app.isAppConnected = true;
		app.menuActivityClass = Games.class;
		app.gameActivityClass = Play.class;
		app.gameResponseHandler = new Dispatcher();
		app.forceLandscapeInMultiplayerScreens = false;
	}

	@After
	public void disconnect() {
		server.stop();
	}

	/** Lets the requests in flight come back and be handled until done holds. */
	protected static void await(MainLooper.Condition done) throws Exception {
		MainLooper.await(done);
	}

	/** Signs in as a guest on the welcome screen; returns the menu's intent. */
	protected Intent guest() throws Exception {
		WelcomeActivity welcome = org.robolectric.Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(AppResources.ViewIds.guestButton).performClick();
		return next(welcome);
	}

	/** The game list screen of a signed-in guest, once its list has come. */
	protected Games games() throws Exception {
		final Games games = org.robolectric.Robolectric.buildActivity(Games.class, guest()).setup().get();
		await(new MainLooper.Condition() {
			public boolean holds() {
				return games.findViewById(AppResources.ViewIds.game_list_container) != null;
			}
		});
		return games;
	}

	/** True while a request to the server has not been answered. */
	protected static boolean requestInFlight() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ServerRequestThread) {
				return true;
			}
		}
		return false;
	}

	/** True when no request is in flight, and handling the answers that came sent none. */
	protected static boolean quiet() {
		if (requestInFlight()) {
			return false;
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return !requestInFlight();
	}

	protected static String alert() {
		android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	protected int sent(String action) {
		int count = 0;
		synchronized (server.requests) {
			for (GameServer.Request request : server.requests) {
				count += request.action.equals(action) ? 1 : 0;
			}
		}
		return count;
	}

	protected GameServer.Request last(String action) {
		synchronized (server.requests) {
			for (int i = server.requests.size() - 1; i >= 0; i--) {
				if (server.requests.get(i).action.equals(action)) {
					return server.requests.get(i);
				}
			}
		}
		return null;
	}

	protected Intent next(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		await(new MainLooper.Condition() {
			public boolean holds() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}
}
