package com.drabeto.picaboo.guess.hundred.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drabeto.incredigame.library.MoreCoinsActivity;
import com.drabeto.incredigame.library.RateApp;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
	private GameActivity game;

	@Before
	public void start() {
		// Gives image share intents a resolvable target. sharePicksATargetWithThePicture expects
		// exactly this component to be chosen.
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "com.example.mail";
		target.activityInfo.name = "com.example.mail.Compose";
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(share, target);
		// Clears any starting balance another test class set, as in GameJobsTest.
		System.clearProperty("tapjoy.startingBalance");
		TapjoyConnect.requestTapjoyConnect(RuntimeEnvironment.getApplication(), "", "");
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void facebookItemOpensThePageWithAToast() {
		shadowOf(game).clickMenuItem(2);
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://m.facebook.com/example.games.page", page.getDataString());
		// The toast text comes from the library's resources, not the game's R.
		assertEquals(game.getString(com.drabeto.incredigame.library.R.string.fb_like), ShadowToast.getTextOfLatestToast());
	}

	private RateApp rate(float stars) {
		// Menu item 3 starts RateApp. The activity is built from that intent, given the rating and
		// submitted, then returned so callers can check its dialog, toast, started intents and
		// finishing state.
		shadowOf(game).clickMenuItem(3);
		Intent intent = shadowOf(game).getNextStartedActivity();
		RateApp rate = Robolectric.buildActivity(RateApp.class, intent).setup().get();
		((RatingBar) rate.findViewById(com.drabeto.incredigame.library.R.id.rating)).setRating(stars);
		rate.findViewById(com.drabeto.incredigame.library.R.id.submit_button).performClick();
		return rate;
	}

	@Test
	public void rateFourStarsAsksAndOpensTheMarket() {
		RateApp rate = rate(4);
		// Four stars brings up a confirmation. Accepting opens the market details page for this
		// package and finishes the rate screen.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=" + game.getPackageName()), shadowOf(rate).getNextStartedActivity().getData());
		assertTrue(rate.isFinishing());
	}

	@Test
	public void rateBelowFourThanksAndCloses() {
		RateApp rate = rate(3);
		assertEquals("Thank you for your rating!", ShadowToast.getTextOfLatestToast());
		assertTrue(rate.isFinishing());
		// Below four stars the screen thanks the player and finishes without starting anything.
		assertEquals(null, shadowOf(rate).getNextStartedActivity());
	}

	@Test
	public void moreGuessesListsTheOfflineCoinsAndBuysThroughGooglePlay() {
		shadowOf(game).clickMenuItem(4);
		Intent intent = shadowOf(game).getNextStartedActivity();
		MoreCoinsActivity coins = Robolectric.buildActivity(MoreCoinsActivity.class, intent).setup().get();
		ViewGroup list = (ViewGroup) coins.findViewById(com.drabeto.incredigame.library.R.id.btns_view);
		// Five offers are listed. The third shows two prices, and exactly one StrikethroughSpan
		// covers its first four characters.
		assertEquals(5, list.getChildCount());
		TextView price = (TextView) list.getChildAt(2).findViewById(com.drabeto.incredigame.library.R.id.price_tv);
		assertEquals("2.99 1.99", price.getText().toString());
		assertEquals(1, ((Spanned) price.getText()).getSpans(0, 4, StrikethroughSpan.class).length);

		// Pressing buy alone must not produce the 9991113 result code.
		list.getChildAt(0).findViewById(com.drabeto.incredigame.library.R.id.buy_button).performClick();
		assertNotEquals(9991113, shadowOf(coins).getResultCode());

		// Delivers a successful billing reply, RESPONSE_CODE 0 with purchase JSON, straight
		// through onActivityResult. Only then is 9991113 set as the result.
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"guesses_50\",\"orderId\":\"order-1\"}");
		coins.onActivityResult(88916, Activity.RESULT_OK, paid);
		assertEquals(9991113, shadowOf(coins).getResultCode());
	}

	@Test
	public void moreGamesShowsAnOfferWall() {
		shadowOf(game).clickMenuItem(5);
		String offer = ShadowToast.getTextOfLatestToast();
		// Either offer wall may appear, so both toast texts are accepted and the actual one is
		// shown on failure.
		assertTrue(offer, "StartApp ad".equals(offer) || "MobileCore offers".equals(offer));
	}

	@Test
	public void helpShowsTheRules() {
		shadowOf(game).clickMenuItem(6);
		assertEquals(game.getString(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void askFriendsSharesThePicture() {
		game.findViewById(R.id.ask_friends_btn).performClick();
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The current picture must travel as the EXTRA_STREAM of the ACTION_SEND intent.
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sharePicksATargetWithThePicture() throws Exception {
		// ActivityChooserModel is loaded by name and called reflectively. get() returns the model
		// for "share_history.xml", and chooseActivity(0) picks the first target, the mail activity
		// registered in start().
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = model.getMethod("get", android.content.Context.class, String.class);
		get.setAccessible(true);
		Object chooser = get.invoke(null, game, "share_history.xml");
		Method choose = model.getMethod("chooseActivity", int.class);
		choose.setAccessible(true);
		choose.invoke(chooser, 0);
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Compose"), share.getComponent());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
