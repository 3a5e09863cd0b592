/*
 * Walks a connected game from the splash screen to its own Play screen, printing each server
 * action and the screen it led to. Each step builds the next activity from the intent the previous
 * one started, which next() waits for while the answers are handled on the main looper.
 */
package com.drabeto.incredigame.library;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: a connected game runs from the splash to its own screen against the
 * game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectedGameExample extends ConnectedGame {

	@Test
	public void fromSplashToTheGame() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Intent welcome = next(splash);
		System.out.println("Entry.action -> " + welcome.getComponent().getShortClassName());

		WelcomeActivity guest = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		guest.findViewById(AppResources.ViewIds.guestButton).performClick();
		Intent menu = next(guest);
		System.out.println("GuestReg.action -> user " + app.userId + " with " + app.balance + " coins, " + menu.getComponent().getShortClassName());

		Games games = Robolectric.buildActivity(Games.class, menu).setup().get();
		// The play button exists only after the game list's answer is drawn, so it is awaited
		// first.
		await(() -> games.findViewById(AppResources.ViewIds.play_now_button) != null);
		games.findViewById(AppResources.ViewIds.play_now_button).performClick();
		Intent lobby = next(games);
		System.out.println("PlayNow.action -> " + lobby.getComponent().getShortClassName());

		GameLobbyActivity table = Robolectric.buildActivity(GameLobbyActivity.class, lobby).setup().get();
		// The lobby's poll answers with a full table, which starts the app's gameActivityClass,
		// set to Play by connect().
		Intent play = next(table);
		System.out.println("PollGS.action -> the table is full, " + play.getComponent().getShortClassName() + " starts");
		assertEquals(Play.class.getName(), play.getComponent().getClassName());
	}
}
