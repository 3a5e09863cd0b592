/*
 * Tests getting signed in: the splash screen with the server up and down, guest sign-in and its
 * repeat from the back key, the register form's checks, Facebook sign-in and connecting a guest,
 * and the protocol's encryption and session cookie. Form checks are local, so their messages are
 * read from the latest alert before anything is sent. Server answers are awaited with next() and
 * await(), and what was sent is read from the GameServer's recorded requests, through
 * GameServerRequest for several fields at once.
 */
package com.drabeto.incredigame.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends ConnectedGame {

	@Test
	public void splashEntersWhenAnsweredAndClosesWhenNot() throws Exception {
		// With the server up the splash starts WelcomeActivity and finishes itself.
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(WelcomeActivity.class.getName(), next(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// With the server stopped the splash shows the connectionFailed alert; its positive
		// button, once the looper is idled, finishes the splash.
		server.stop();
		final SplashActivity offline = Robolectric.setupActivity(SplashActivity.class);
		await(() -> alert() != null);
		assertEquals(offline.getString(AppResources.StringResources.connectionFailed), alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(offline.isFinishing());
	}

	@Test
	public void guestAndBackKeySignInAndOpenTheMenu() throws Exception {
		Intent menu = guest();
		assertEquals(Games.class.getName(), menu.getComponent().getClassName());
		assertNull(menu.getSerializableExtra(app.getPackageName() + ".dialog")); // a guest has no picture
		// A guest sign-in yields user id 1, type 1, 5000 coins, level 1, 100 experience needed and
		// the server setting maxChat "200".
		assertEquals(1, app.userId);
		assertEquals(1, app.userType);
		assertEquals(5000, app.balance);
		assertEquals(1, app.level);
		assertEquals(100, app.experienceNeeded);
		assertEquals("200", app.serverSettingsMap.get("maxChat"));

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The back key on the welcome screen also signs in as a guest: a second GuestReg is sent
		// and the user id is again 1.
		welcome.onBackPressed();
		next(welcome);
		assertEquals(2, sent("GuestReg"));
		assertEquals(1, app.userId);
	}

	private static void type(RegisterActivity form, int field, String text) {
		((EditText) form.findViewById(field)).setText(text);
	}

	/**
	 * Clicks submit and returns the latest alert's message, or null when no alert has been shown.
	 */
	private String submit(RegisterActivity form) {
		form.findViewById(AppResources.ViewIds.submitButton).performClick();
		return alert();
	}

	@Test
	public void registerFormChecksEachFieldBeforeSending() throws Exception {
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Fields are checked in order email, first name, last name, date of birth, gender; each
		// message appears only once every field before it passes.
		assertEquals("Email is required.", submit(form));
		type(form, AppResources.ViewIds.emailField, "ana@example");
		assertEquals("Email is not valid.", submit(form));
		type(form, AppResources.ViewIds.emailField, " ana@example.com ");
		assertEquals("First name is required.", submit(form));
		type(form, AppResources.ViewIds.firstNameField, "A");
		assertEquals("First name needs at least 2 letters.", submit(form));
		type(form, AppResources.ViewIds.firstNameField, "Ana");
		assertEquals("Last name is required.", submit(form));
		// "B " still fails the two-letter rule, so the trailing space does not count.
		type(form, AppResources.ViewIds.lastNameField, "B ");
		assertEquals("Last name needs at least 2 letters.", submit(form));
		type(form, AppResources.ViewIds.lastNameField, "Berg");
		assertEquals("Date of birth is required.", submit(form));
		form.findViewById(AppResources.ViewIds.dateButton).performClick();
		// Cancelling the date dialog leaves the date unset; accepting it sets its preset date,
		// which is sent later as 6/15/1985, and idling runs the posted work.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals("Date of birth is required.", submit(form));
		form.findViewById(AppResources.ViewIds.dateButton).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please choose your gender.", submit(form));
		// None of the failed checks sent a NormalReg.
		assertEquals(0, sent("NormalReg"));

		((RadioButton) form.findViewById(AppResources.ViewIds.femaleRadio)).setChecked(true);
		form.findViewById(AppResources.ViewIds.submitButton).performClick();
		// A valid form signs in as user type 2, opens Games and ends the form with result code
		// 88889.
		assertEquals(Games.class.getName(), next(form).getComponent().getClassName());
		GameServerRequest sentForm = new GameServerRequest(last("NormalReg"));
		assertEquals("ana@example.com Ana Berg female 6/15/1985", sentForm.values("ema", "fna", "lna", "gen", "bda"));
		assertEquals(2, app.userType);
		assertEquals(88889, shadowOf(form).getResultCode());

		// A second form with the same email passes the local checks; the server refuses it, and
		// the message arrives asynchronously, hence await().
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, AppResources.ViewIds.emailField, "ana@example.com");
		type(again, AppResources.ViewIds.firstNameField, "Anna");
		type(again, AppResources.ViewIds.lastNameField, "Bell");
		again.findViewById(AppResources.ViewIds.dateButton).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((RadioButton) again.findViewById(AppResources.ViewIds.maleRadio)).setChecked(true);
		again.findViewById(AppResources.ViewIds.submitButton).performClick();
		await(() -> "The email ana@example.com is already registered.".equals(alert()));
	}

	@Test
	public void facebookSignsInAndConnectsAGuest() throws Exception {
		Thread.sleep(1100); // FacebookManager reads the profile at most once a second
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(AppResources.ViewIds.facebookButton).performClick();
		Intent menu = next(welcome);
		assertEquals(Games.class.getName(), menu.getComponent().getClassName());
		// Facebook sign-in puts a PlayerInfo extra on the menu intent and sends the profile's
		// name, email and id as ful, ema and fid.
		assertEquals(AppResources.DialogResources.levelDialog, ((PlayerInfo) menu.getSerializableExtra(app.getPackageName() + ".dialog")).level);
		assertEquals("Local Player player@localhost 100001",
				new GameServerRequest(last("FacebookReg")).values("ful", "ema", "fid"));
		assertEquals(3, app.userType);

		Thread.sleep(1100);
		guest();
		MoreCoinsActivity coins = Robolectric.buildActivity(MoreCoinsActivity.class).setup().get();
		await(() -> coins.findViewById(AppResources.ViewIds.facebookConnectButton) != null);
		// Connecting a guest to Facebook adds 1000 coins, 5000 to 6000, hides the button and makes
		// the user type 3.
		coins.findViewById(AppResources.ViewIds.facebookConnectButton).performClick();
		Intent popup = next(coins);
		assertEquals(Popup.class.getName(), popup.getComponent().getClassName());
		assertEquals("You got 1000 coins.", popup.getStringExtra(app.getPackageName() + ".text"));
		assertEquals(android.view.View.GONE, coins.findViewById(AppResources.ViewIds.facebookConnectButton).getVisibility());
		assertEquals(6000, app.balance);
		assertEquals(3, app.userType);

		Thread.sleep(1100);
		Session.setActiveSession(new Session.Builder(coins).build()); // a login given up: no open session
		// A cancelled result for request code 88917 with no open session ends in the
		// connectionError alert.
		coins.onActivityResult(88917, android.app.Activity.RESULT_CANCELED, null);
		await(() -> coins.getString(AppResources.string.connectionError).equals(alert()));
	}

	@Test
	public void protocolEncryptsAndKeepsTheSession() throws Exception {
		// encrypt changes the text and decrypt gives it back.
		String secret = AppUtils.encrypt("cv=12");
		assertNotEquals("cv=12", secret);
		assertEquals("cv=12", AppUtils.decrypt(secret));

		guest();
		String session = app.getSessionId();
		// The first recorded request, the GuestReg, carries no cookie; later ones carry JSESSIONID
		// with the session id the sign-in stored.
		assertNull(server.requests.get(0).cookie);
		Robolectric.buildActivity(LeaderboardsActivity.class).setup().get().getDailyLeaderboards(null);
		await(() -> sent("GetLeaderboards") == 1);
		assertEquals("JSESSIONID=" + session, last("GetLeaderboards").cookie);

		// A cv value sent unencrypted is refused, and the refusal is shown as an alert on the
		// sending screen.
		List<NameValuePair> plain = new ArrayList<NameValuePair>();
		plain.add(new BasicNameValuePair("cv", "not encrypted"));
		AppUtils.sendRequestAsync(Robolectric.setupActivity(RateApp.class), "Entry.action", plain, false);
		await(() -> "unreadable value of cv".equals(alert()));
	}

	/** The decrypted values of a request, space-separated. */
	static class GameServerRequest {
		final gameserver.GameServer.Request request;

		GameServerRequest(gameserver.GameServer.Request request) {
			this.request = request;
		}

		/**
		 * Joins the named params with single spaces in the given order; a missing name appends
		 * "null".
		 */
		String values(String... names) {
			StringBuilder sb = new StringBuilder();
			for (String name : names) {
				sb.append(sb.length() == 0 ? "" : " ").append(request.params.get(name));
			}
			return sb.toString();
		}
	}
}
