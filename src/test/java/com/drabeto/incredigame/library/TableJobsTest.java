/*
 * Tests the table screens: the game list, joining without enough coins, play again and the
 * tutorial, the lobby with its polling and its races between leaving and starting, the game-over
 * screen with ranks, review, sharing and chat polling, and chat across screens. games() signs in
 * as a guest and waits for the list; lobby(row) joins a row and builds the lobby from the intent
 * the answer started. Where the order of answers matters, tests hold the server's monitor or spin
 * on requestInFlight(), and quiet() checks that no poll is left running.
 */
package com.drabeto.incredigame.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TableJobsTest extends ConnectedGame {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Index counts every child of the list container; game values are read from index 1 upward.
	 */
	private static View row(Games games, int index) {
		return ((ViewGroup) games.findViewById(AppResources.ViewIds.game_list_container)).getChildAt(index);
	}

	@Test
	public void gameListDrawsTheGamesAndSendsOneRequestUntilResumed() throws Exception {
		// The postfixes are static, so the finally block puts them back to "" for the other tests.
		MainApplication.GAME_LIST_BUY_IN_POSTFIX = " coins";
		MainApplication.GAME_LIST_WIN_POSTFIX = " to win";
		try {
			ActivityController<Games> controller = Robolectric.buildActivity(Games.class, guest()).setup();
			Games games = controller.get();
			await(() -> games.findViewById(AppResources.ViewIds.game_list_container) != null);
			assertEquals(6, ((ViewGroup) games.findViewById(AppResources.ViewIds.game_list_container)).getChildCount());
			View first = row(games, 1);
			// Row 1 shows buy-in 100 plus " coins", score 0, win 180 plus " to win" and time 2:05;
			// row 5 shows 10:05.
			assertEquals("100 coins 0 180 to win 2:05", text(first, AppResources.ViewIds.buy_in_text) + " "
					+ text(first, AppResources.ViewIds.game_score_text) + " " + text(first, AppResources.ViewIds.win_text)
					+ " " + text(first, AppResources.ViewIds.time_text));
			assertEquals("10:05", text(row(games, 5), AppResources.ViewIds.time_text));

			// Join is clicked before the PlayNow answer; even after that answer has started the
			// lobby, no JoinGame has been sent.
			games.findViewById(AppResources.ViewIds.play_now_button).performClick();
			row(games, 3).findViewById(AppResources.ViewIds.join_button).performClick();
			next(games);
			assertEquals(1, sent("PlayNow"));
			assertEquals(0, sent("JoinGame"));

			// Only after pause and resume does a join click send JoinGame, here with glv 1 and jgi
			// 2 for row 3.
			controller.pause().resume();
			row(games, 3).findViewById(AppResources.ViewIds.join_button).performClick();
			await(() -> sent("JoinGame") == 1);
			assertEquals("1 2", last("JoinGame").params.get("glv") + " " + last("JoinGame").params.get("jgi"));
		} finally {
			MainApplication.GAME_LIST_BUY_IN_POSTFIX = "";
			MainApplication.GAME_LIST_WIN_POSTFIX = "";
		}
	}

	@Test
	public void notEnoughCoinsOpensMoreCoinsWithTheOffer() throws Exception {
		Games games = games();
		// Row 5 costs more than the guest has, so the answer opens MoreCoins with nece "t", and
		// that screen starts its "Not enough coins" popup during setup, so no waiting is needed.
		row(games, 5).findViewById(AppResources.ViewIds.join_button).performClick();
		Intent more = next(games);
		assertEquals("t", more.getStringExtra(app.getPackageName() + ".nece"));
		MoreCoinsActivity coins = Robolectric.buildActivity(MoreCoinsActivity.class, more).setup().get();
		assertEquals(5, ((ViewGroup) coins.findViewById(AppResources.ViewIds.productsContainer)).getChildCount());
		Intent popup = shadowOf(coins).getNextStartedActivity();
		assertEquals("Not enough coins", popup.getStringExtra(app.getPackageName() + ".title"));
	}

	@Test
	public void playAgainAfterAGameOverAsksOnceAndTutorialGoesToTheGame() throws Exception {
		Games games = games();
		GameOverActivity over = Robolectric.buildActivity(GameOverActivity.class, new Intent().putExtra(
				app.getPackageName() + ".go.summary", new String[] {"gos", "1", "5100", "3", "1", "100", "1", "1___Me___.___0___100"})).setup().get();
		over.findViewById(AppResources.ViewIds.play_again_button).performClick();
		assertTrue(over.isFinishing());
		// The same cancelled result for request code 88906 arrives twice, yet one PlayAgain is
		// sent; the 100 ms sleep leaves time for a second one to show up.
		games.onActivityResult(88906, Activity.RESULT_CANCELED, null);
		games.onActivityResult(88906, Activity.RESULT_CANCELED, null);
		await(() -> sent("PlayAgain") == 1);
		Thread.sleep(100);
		assertEquals(1, sent("PlayAgain"));

		final Activity[] attached = new Activity[1];
		// The tutorial option hands the game list screen itself to app.iPlayTutorial, recorded
		// here.
		app.iPlayTutorial = new ActivityAttacher() {
			public void attach(Activity activity) {
				attached[0] = activity;
			}
		};
		games.findViewById(AppResources.ViewIds.tutorial_option).performClick();
		assertSame(games, attached[0]);
	}

	private GameLobbyActivity lobby(int row) throws Exception {
		Games games = games();
		row(games, row).findViewById(AppResources.ViewIds.join_button).performClick();
		return Robolectric.buildActivity(GameLobbyActivity.class, next(games)).create().start().resume().get();
	}

	@Test
	public void lobbyShowsTheTablePollsAndStartsWhenFull() throws Exception {
		// Row 3 opens table #2 at level 2 with one of four seats taken; polling fills it to three,
		// and the full table starts Play and finishes the lobby.
		GameLobbyActivity lobby = lobby(3);
		assertEquals("Level 2", text(lobby.getWindow().getDecorView(), AppResources.ViewIds.buy_in_text));
		assertEquals("Table #2", text(lobby.getWindow().getDecorView(), AppResources.ViewIds.table_name_text));
		assertEquals("1 / 4 players", text(lobby.getWindow().getDecorView(), AppResources.ViewIds.player_count_text));
		assertEquals(1, ((GridView) lobby.findViewById(AppResources.ViewIds.player_grid)).getAdapter().getCount());
		await(() -> "3 / 4 players".equals(text(lobby.getWindow().getDecorView(), AppResources.ViewIds.player_count_text)));
		assertEquals(3, ((GridView) lobby.findViewById(AppResources.ViewIds.player_grid)).getAdapter().getCount());
		assertEquals(Play.class.getName(), next(lobby).getComponent().getClassName());
		assertTrue(lobby.isFinishing());
	}

	@Test
	public void backLeavesTheLobby() throws Exception {
		GameLobbyActivity lobby = lobby(3);
		lobby.onBackPressed();
		Intent popup = next(lobby);
		assertEquals("Leave No Leave the game?", popup.getStringExtra(app.getPackageName() + ".b1t") + " "
				+ popup.getStringExtra(app.getPackageName() + ".b2t") + " " + popup.getStringExtra(app.getPackageName() + ".title"));
		// 88893 is the result code of Popup's first button, here Leave, so the lobby sends
		// LeaveGame and finishes.
		lobby.onActivityResult(88911, 88893, null);
		await(() -> lobby.isFinishing());
		assertEquals(1, sent("LeaveGame"));
	}

	@Test
	public void aStartDuringALeaveRunsWhenTheLeaveIsRefused() throws Exception {
		Games games = games();
		games.findViewById(AppResources.ViewIds.play_now_button).performClick();
		// The lobby is only created, so nothing but its first poll runs.
		GameLobbyActivity lobby = Robolectric.buildActivity(GameLobbyActivity.class, next(games)).create().get();
		while (sent("PollGS") == 0 || requestInFlight()) {
			Thread.sleep(5); // until the poll's answer, which starts the game, has come and waits
		}
		// The leave comes after the poll's answer has started the game, so it is refused with a
		// toast and Play still starts.
		lobby.onActivityResult(88911, 88893, null);
		assertEquals(Play.class.getName(), next(lobby).getComponent().getClassName());
		assertEquals("The game has already started.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedLeaveIsOverSoALaterStartRuns() throws Exception {
		Games games = games();
		games.findViewById(AppResources.ViewIds.play_now_button).performClick();
		Intent seated = next(games);
		GameLobbyActivity first = Robolectric.buildActivity(GameLobbyActivity.class, seated).create().get();
		assertEquals(Play.class.getName(), next(first).getComponent().getClassName()); // its poll started the game
		// A second lobby from the same intent asks to leave while its own poll still waits; the
		// refusal ends the leave, so the poll's later start still opens Play.
		GameLobbyActivity lobby = Robolectric.buildActivity(GameLobbyActivity.class, seated).create().get();
		lobby.onActivityResult(88911, 88893, null); // refused while the lobby's own poll still waits
		await(() -> "The game has already started.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Play.class.getName(), next(lobby).getComponent().getClassName());
	}

	@Test
	public void aLobbyTheServerDoesNotKnowReturnsTheNewList() throws Exception {
		Games games = games();
		GameLobbyActivity lobby = Robolectric.buildActivity(GameLobbyActivity.class, new Intent().putExtra(
				app.getPackageName() + ".lobby.data", new String[] {"jnd", "0", "9", "4", "#9", "1", "Me___.___level 1"})).setup().get();
		await(() -> lobby.isFinishing());
		assertEquals(88914, shadowOf(lobby).getResultCode());
		games.onActivityResult(88905, 88914, null);
		Intent popup = shadowOf(games).getNextStartedActivity();
		assertEquals("OK Close The game list has changed.", popup.getStringExtra(app.getPackageName() + ".b1t") + " "
				+ popup.getStringExtra(app.getPackageName() + ".b2t") + " " + popup.getStringExtra(app.getPackageName() + ".title"));
	}

	private GameOverActivity gameOver() throws Exception {
		// Three entries, Ann, Me and Bob; the summary's other fields set balance 4900 and level 2.
		return Robolectric.buildActivity(GameOverActivity.class, new Intent().putExtra(app.getPackageName() + ".go.summary",
				new String[] {"gos", "2", "4900", "30", "2", "200", "3", "1___Ann___.___50___120", "2___Me___.___20___35.5",
						"3___Bob___.___0___0"})).setup().get();
	}

	@Test
	public void gameOverRanksThePlayersAndReviews() throws Exception {
		Games games = games();
		games.findViewById(AppResources.ViewIds.play_now_button).performClick();
		// Play now and the lobby run first, so a game has been started before the game-over screen
		// opens.
		next(Robolectric.buildActivity(GameLobbyActivity.class, next(games)).setup().get());

		GameOverActivity over = gameOver();
		TableLayout ranks = (TableLayout) over.findViewById(AppResources.ViewIds.rank_table);
		assertEquals(3, ranks.getChildCount());
		assertEquals("2.", text(ranks.getChildAt(1), AppResources.ViewIds.row_position_text));
		// Row 1, Me's, is coloured 0xFFFFD800 while Ann's row 0 stays white.
		assertEquals(0xFFFFD800, ((TextView) ranks.getChildAt(1).findViewById(AppResources.ViewIds.row_user_name_text)).getCurrentTextColor());
		assertEquals(0xFFFFFFFF, ((TextView) ranks.getChildAt(0).findViewById(AppResources.ViewIds.row_user_name_text)).getCurrentTextColor());
		assertEquals(4900, app.balance);
		assertEquals(2, app.level);
		java.lang.reflect.Field summary = GameOverActivity.class.getDeclaredField("summaryText");
		summary.setAccessible(true);
		// summaryText is private, so it is read through reflection; it carries Me's place, 2nd,
		// and winnings, 35.5.
		assertEquals("I beat 2 players, finished 2nd and won 35.5 in Picaboo!", summary.get(over).toString());

		over.findViewById(AppResources.ViewIds.review_game_button).performClick();
		Intent review = next(over);
		// Review opens a screen in review mode and leaves "rvg" as the app's last split response.
		assertTrue(review.getBooleanExtra(app.getPackageName() + ".review.mode", false));
		assertEquals("rvg", app.responseSplitHelper[0]);
	}

	@Test
	public void gameOverPollsItsChatInOneChainThatAResumeRestartsOnlyWhenItEnded() throws Exception {
		guest();
		ActivityController<GameOverActivity> over = Robolectric.buildActivity(GameOverActivity.class, new Intent().putExtra(
				app.getPackageName() + ".go.summary", new String[] {"gos", "1", "5100", "3", "1", "100", "1", "1___Me___.___0___100"}));
		synchronized (server) { // the server answers nothing until the screen has paused again
			// Both resumes happen before any answer, and only one PollGOChat is sent: the second
			// resume starts no second chain while the first is pending.
			over.setup().pause().resume().pause();
		}
		await(() -> quiet());
		assertEquals(1, sent("PollGOChat"));
		synchronized (server) {
			// The first chain has ended while paused, so this resume starts a new one, two
			// PollGOChat in all.
			over.resume().pause();
		}
		await(() -> quiet());
		assertEquals(2, sent("PollGOChat"));
	}

	@Test
	public void gameOverSharesTheResultOnFacebook() throws Exception {
		// Sleeps past one second as the Facebook sign-in test does, then sharing ends in the
		// "Shared" popup.
		Thread.sleep(1100);
		guest();
		GameOverActivity over = gameOver();
		over.findViewById(AppResources.ViewIds.facebook_button).performClick();
		Intent popup = next(over);
		assertEquals("Shared", popup.getStringExtra(app.getPackageName() + ".title"));
	}

	private static void say(Activity screen, String text) {
		((EditText) screen.findViewById(AppResources.ViewIds.chat_text)).setText(text);
		screen.findViewById(AppResources.ViewIds.chat_send).performClick();
	}

	/**
	 * Joins the texts of all chat message views with ", ".
	 */
	private static String chat(Activity screen) {
		LinearLayout messages = (LinearLayout) screen.findViewById(AppResources.ViewIds.chat_messages);
		String lines = "";
		for (int i = 0; i < messages.getChildCount(); i++) {
			lines += (i == 0 ? "" : ", ") + ((TextView) messages.getChildAt(i)).getText();
		}
		return lines;
	}

	@Test
	public void chatShowsEachMessageOnceKeepsAccentsAndStopsWhenClosed() throws Exception {
		Games games = games();
		row(games, 3).findViewById(AppResources.ViewIds.join_button).performClick();
		ActivityController<GameLobbyActivity> controller = Robolectric.buildActivity(GameLobbyActivity.class, next(games)).setup();
		GameLobbyActivity lobby = controller.get();
		say(lobby, "Gr\u00fc\u00dfe aus K\u00f6ln");
		await(() -> chat(lobby).equals("Guest 1: Gr\u00fc\u00dfe aus K\u00f6ln"));
		assertEquals("Gr\\u00FC\\u00DFe aus K\\u00F6ln", last("SendChat").params.get("msg"));

		ActivityController<GameOverActivity> over = Robolectric.buildActivity(GameOverActivity.class, new Intent().putExtra(
				app.getPackageName() + ".go.summary", new String[] {"gos", "1", "5100", "3", "1", "100", "1", "1___Me___.___0___100"})).setup();
		say(over.get(), "gg");
		await(() -> chat(over.get()).endsWith("gg"));
		say(over.get(), "gg wp");
		String lines = "Guest 1: Gr\u00fc\u00dfe aus K\u00f6ln, Guest 1: gg, Guest 1: gg wp";
		await(() -> chat(over.get()).equals(lines));
		over.pause().resume();
		// After pause and resume "bye" is added once, with no earlier line shown again.
		say(over.get(), "bye");
		await(() -> chat(over.get()).endsWith("bye"));
		assertEquals(lines + ", Guest 1: bye", chat(over.get()));

		// Both screens are taken through pause, stop and destroy before the check that no request
		// is left in flight.
		over.pause().stop().destroy();
		controller.pause().stop().destroy();
		await(() -> quiet()); // times out while either screen still polls
	}
}
