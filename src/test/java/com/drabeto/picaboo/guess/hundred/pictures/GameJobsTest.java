/*
 * Drives GameActivity through Robolectric to check the game's rules from the player's side:
 * guessing, spending and refunding points, progress kept in HartaBartaLev rows, the daily bonus,
 * sign-in and score submission. A test may first seed the database, preferences or a system
 * property, then calls start() to build and idle the activity. It acts through the UI with guess()
 * and dialog button clicks. It reads results back from views, the newest YesNoDialog, stored rows
 * and the "games" shared preferences.
 */
package com.drabeto.picaboo.guess.hundred.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orm.HartaBartaLev;
import com.orm.OT;
import com.tapjoy.TapjoyConnect;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/**
	 * Kept so a test can pause, stop and destroy the activity and then call start() again to see
	 * what a relaunch restores.
	 */
	private ActivityController<GameActivity> controller;
	private GameActivity game;

	/**
	 * Runs before every test. Clearing the property and reconnecting keeps the zero balance set by
	 * guessWithoutPointsShowsTheRetryDialog from leaking into later tests, because system
	 * properties live for the whole JVM.
	 */
	@Before
	public void freshTapjoy() {
		System.clearProperty("tapjoy.startingBalance");
		TapjoyConnect.requestTapjoyConnect(RuntimeEnvironment.getApplication(), "", "");
	}

	private void start() {
		// setup() takes the activity through create, start and resume. The idle that follows runs
		// posted work, so views and any startup dialog exist before the test asserts.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		idle();
	}

	private static void idle() {
		// Runs every task queued on the main looper. It is called after each action whose effects
		// are posted rather than applied at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/** The latest YesNoDialog shown. */
	private static YesNoDialog latest() {
		// Walks the shown dialogs from newest to oldest, so the AlertDialogs opened by guess() are
		// skipped. Returns null when no YesNoDialog has been shown, which makes question() throw.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof YesNoDialog) {
				return (YesNoDialog) shown.get(i);
			}
		}
		return null;
	}

	private static String question(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.question_tv)).getText().toString();
	}

	private String string(int id) {
		return game.getString(id);
	}

	/**
	 * Opens the answer prompt, types into the EditText that the shadow reports as the dialog's
	 * view, and confirms with the positive button. The idle lets the answer finish being handled
	 * before the caller reads views or dialogs.
	 */
	private void guess(String answer) {
		game.findViewById(R.id.guess_btn).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(alert).getView()).setText(answer);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private int shownPicture() {
		// Returns the resource id the shown drawable was created from, so it can be compared with
		// entries of LookupTables.roundImages.
		return shadowOf(((ImageView) game.findViewById(R.id.picaboo_iv)).getDrawable()).getCreatedFromResId();
	}

	private static HartaBartaLev row(int picture) {
		// The picture number is 1-based, so picture 1 looks up hashStrings[0]. get(0) throws
		// IndexOutOfBoundsException when no row matches.
		return HartaBartaLev.find(HartaBartaLev.class, "lev=?", LookupTables.hashStrings[picture - 1]).get(0);
	}

	@Test
	public void firstRunStoresProgressRowAndBonusDate() {
		start();
		// A first launch creates exactly one row, for picture 1, holding
		// String.valueOf(Integer.MIN_VALUE) in getC().
		List<HartaBartaLev> rows = HartaBartaLev.listAll(HartaBartaLev.class);
		assertEquals(1, rows.size());
		assertEquals(LookupTables.hashStrings[0], rows.get(0).getLev());
		assertEquals(String.valueOf(Integer.MIN_VALUE), rows.get(0).getC());
		assertEquals(1, OT.listAll(OT.class).size());
	}

	@Test
	public void rightAnswerRefundsThePointAndOkShowsTheNextPicture() {
		start();
		// The padding and mixed case are expected to be accepted as the right answer for picture
		// 1.
		guess("  Red CIRCLE ");
		// The balance stays at 10: the point spent on the guess comes back when the answer is
		// right.
		assertEquals("10 guesses left", text(R.id.balance_tv));
		Dialog correct = latest();
		assertEquals(string(R.string.guess_correct_text), question(correct));
		correct.findViewById(R.id.positive_btn).performClick();
		idle();
		assertEquals("Picture 2", text(R.id.picture_num_tv));
		// roundImages is 0-based, so index 1 is picture 2. Its row is created on reaching it, with
		// the same starting value as picture 1.
		assertEquals(LookupTables.roundImages[1], shownPicture());
		assertEquals(String.valueOf(Integer.MIN_VALUE), row(2).getC());

		// a new game resumes at the furthest picture solved
		controller.pause().stop().destroy();
		start();
		assertEquals("Picture 2", text(R.id.picture_num_tv));
		assertEquals(LookupTables.roundImages[1], shownPicture());
	}

	@Test
	public void wrongAnswerSpendsThePointAndCountsAMiss() {
		start();
		guess("blue circle");
		assertEquals("9 guesses left", text(R.id.balance_tv));
		assertEquals(string(R.string.wrong_answer), question(latest()));
		// One wrong guess moves picture 1's stored value from MIN_VALUE to MIN_VALUE + 1 and
		// spends the point, 10 to 9.
		assertEquals(String.valueOf(Integer.MIN_VALUE + 1), row(1).getC());
		assertEquals("Picture 1", text(R.id.picture_num_tv));
	}

	@Test
	public void guessWithoutPointsShowsTheRetryDialog() {
		// Reconnecting after setting the property makes the new starting balance of 0 take effect
		// before the activity is built.
		System.setProperty("tapjoy.startingBalance", "0");
		TapjoyConnect.requestTapjoyConnect(RuntimeEnvironment.getApplication(), "", "");
		start();
		guess("red circle");
		assertEquals(string(R.string.couldnt_check_balance), question(latest()));
		assertEquals("Picture 1", text(R.id.picture_num_tv));
		// With no points, the guess changes nothing: same picture, same stored value.
		assertEquals(String.valueOf(Integer.MIN_VALUE), row(1).getC());
	}

	@Test
	public void solvingTheLastPictureSaysAllAreSolvedAndNothingMoreIsSpent() {
		// Seeds rows for all 100 pictures, so start() resumes at picture 100, whose answer the
		// test then gives.
		for (int i = 0; i < 100; i++) {
			new HartaBartaLev(RuntimeEnvironment.getApplication(), LookupTables.hashStrings[i], String.valueOf(Integer.MIN_VALUE)).save();
		}
		start();
		assertEquals("Picture 100", text(R.id.picture_num_tv));
		guess("grey arrow");
		latest().findViewById(R.id.positive_btn).performClick();
		idle();
		assertEquals(string(R.string.no_more_images_reached_max), question(latest()));
		// Once everything is solved, another guess only repeats the all-solved dialog and spends
		// nothing, so the balance stays at 10.
		guess("red circle");
		assertEquals(string(R.string.no_more_images_reached_max), question(latest()));
		assertEquals("10 guesses left", text(R.id.balance_tv));

		controller.pause().stop().destroy();
		start();
		// After a relaunch the counter reads one past the last picture, and the all-solved dialog
		// appears straight away.
		assertEquals("Picture 101", text(R.id.picture_num_tv));
		assertEquals(string(R.string.no_more_images_reached_max), question(latest()));
	}

	@Test
	public void dailyBonusOnceADay() {
		// Seeds an OT row whose time argument is exactly 24 hours before now.
		new OT(RuntimeEnvironment.getApplication(), "x", System.currentTimeMillis() - 24L * 3600 * 1000).save();
		start();
		// 25 guesses means 15 were added on top of the default 10.
		assertEquals("25 guesses left", text(R.id.balance_tv));
		assertEquals(string(R.string.daily_bonus_granted), question(latest()));
		// Pausing and resuming does not grant the bonus again. The balance stays at 25, and only
		// one OT row is added to the seeded one.
		controller.pause().resume();
		idle();
		assertEquals("25 guesses left", text(R.id.balance_tv));
		assertEquals(2, OT.listAll(OT.class).size());
	}

	private boolean shown(int id) {
		return game.findViewById(id).getVisibility() == android.view.View.VISIBLE;
	}

	@Test
	public void playGamesPromptsWhenSignedOutAndRecordsWhenSignedIn() {
		start();
		assertTrue(shown(R.id.sign_in_button));
		assertFalse(shown(R.id.sign_out_button));
		// Menu item 0 while signed out asks the player to sign in. Its positive button signs in
		// and swaps which sign-in button is visible.
		shadowOf(game).clickMenuItem(0);
		YesNoDialog prompt = latest();
		assertEquals(string(R.string.not_signed_in_to_gplus), question(prompt));
		prompt.findViewById(R.id.positive_btn).performClick();
		assertTrue(shown(R.id.sign_out_button));
		assertFalse(shown(R.id.sign_in_button));

		// A right first guess on picture 1 is expected to unlock two achievements, stored as
		// "achievement:<id>" booleans in the "games" preferences.
		guess("red circle");
		android.content.SharedPreferences games = game.getSharedPreferences("games", 0);
		assertTrue(games.getBoolean("achievement:" + string(R.string.achievement_thats_easy___), false));
		assertTrue(games.getBoolean("achievement:" + string(R.string.achievement_single_guess), false));
		// Once signed in, items 0 and 1 start the Play Games achievements and leaderboards actions
		// instead of prompting.
		shadowOf(game).clickMenuItem(0);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivity().getAction());
		shadowOf(game).clickMenuItem(1);
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(game).getNextStartedActivity().getAction());

		game.findViewById(R.id.sign_out_button).performClick();
		assertTrue(shown(R.id.sign_in_button));
	}

	@Test
	public void pictureFiveSubmitsTheGuessesOfTheFirstFive() {
		// Seeds pictures 1 to 5 with MIN_VALUE plus these offsets. Setting "signedIn" directly
		// lets the score be submitted without the sign-in prompt.
		int[] misses = {0, 2, 0, 1, 0};
		for (int i = 0; i < 5; i++) {
			new HartaBartaLev(RuntimeEnvironment.getApplication(), LookupTables.hashStrings[i],
					String.valueOf(Integer.MIN_VALUE + misses[i])).save();
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("games", 0).edit().putBoolean("signedIn", true).commit();
		start();
		assertEquals("Picture 5", text(R.id.picture_num_tv));
		guess("blue star");
		// 8 matches the seeded offsets, 0+2+0+1+0 = 3, plus one guess for each of the five
		// pictures.
		assertEquals(8, game.getSharedPreferences("games", 0)
				.getLong("score:" + string(R.string.leaderboard_number_of_guesses__first_5_pictures), -1));
	}
}
