/*
 * Drives the account screens that talk to the game server: leaderboards and their viewer, the coin
 * shop and a purchase, server error answers with the popup's two buttons, and Facebook friend
 * invites. Each test gets a GameServer started for it and the shared MainApplication from
 * ConnectedGame, and clicks real views. Answers are handled on the main looper, so the tests wait
 * with next() or await() before checking, then read what was sent through sent() and last().
 */
package com.drabeto.incredigame.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ConnectedGame {

	/**
	 * Reads the text of the TextView found by id under parent; a missing id fails with
	 * NullPointerException, a non-text view with ClassCastException.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void leaderboardsAskEachPeriodAndShowTheViewer() throws Exception {
		guest();
		LeaderboardsActivity boards = Robolectric.buildActivity(LeaderboardsActivity.class).setup().get();
		// Each click sends one GetLeaderboards; next() waits until its answer has started a
		// screen, so last() then returns this click's request, and its lbp is appended with a
		// trailing space.
		int[] buttons = {R.id.get_all_time_leaderboards_button, R.id.get_daily_leaderboards_button,
				R.id.get_weekly_leaderboards_button, R.id.get_monthly_leaderboards_button};
		String periods = "";
		for (int button : buttons) {
			boards.findViewById(button).performClick();
			next(boards);
			periods += last("GetLeaderboards").params.get("lbp") + " ";
		}
		// All-time, daily, weekly and monthly map to lbp -1, 1, 7 and 30, in the order of the
		// buttons array.
		assertEquals("-1 1 7 30 ", periods);

		boards.findViewById(R.id.get_special_leaderboards_button).performClick();
		// The viewer is built from the intent the special leaderboard's answer started, so it
		// shows what the server sent.
		Intent special = next(boards);
		assertEquals(1, sent("GetSpecialLeaderboard"));
		LeaderboardsViewerActivity viewer = Robolectric.buildActivity(LeaderboardsViewerActivity.class, special).setup().get();
		TableLayout table = (TableLayout) viewer.findViewById(AppResources.ViewIds.leaderboardTable);
		// The answer gives three rows; the first joins position, name and score, and the third
		// repeats the guest's position and name.
		assertEquals(3, table.getChildCount());
		assertEquals("1. Guest 1 5000", text(table.getChildAt(0), AppResources.ViewIds.positionText) + " "
				+ text(table.getChildAt(0), AppResources.ViewIds.playerNameText) + " " + text(table.getChildAt(0), AppResources.ViewIds.scoreText));
		assertEquals("1. Guest 1", text(table.getChildAt(2), AppResources.ViewIds.positionText) + " "
				+ text(table.getChildAt(2), AppResources.ViewIds.playerNameText));
		LinearLayout content = (LinearLayout) shadowOf(viewer).getContentView();
		assertEquals("Top players by coins", ((TextView) content.getChildAt(0)).getText().toString());

		Thread.sleep(1100);
		table.getChildAt(0).findViewById(AppResources.ViewIds.facebookShareButton).performClick();
		assertEquals("Shared", next(viewer).getStringExtra(app.getPackageName() + ".title"));

		// A response with count "?" and only the Me entry yields no table: the content view is a
		// LinearLayout whose first child says there are no entries.
		LeaderboardsViewerActivity empty = Robolectric.buildActivity(LeaderboardsViewerActivity.class,
				new Intent().putExtra("response", new String[] {"ldr", "?", "Me___.___0___level 1"})).setup().get();
		assertTrue(shadowOf(empty).getContentView() instanceof LinearLayout);
		assertEquals("No entries yet.", ((TextView) ((LinearLayout) shadowOf(empty).getContentView()).getChildAt(0)).getText().toString());
		LeaderboardsViewerActivity noDetails = Robolectric.buildActivity(LeaderboardsViewerActivity.class,
				new Intent().putExtra("response", new String[] {"ldr", "2", "Me___.___10___level 1", "Ann___.___20___"})).setup().get();
		// Ann's entry has an empty field after its score 20, so her details text is empty and the
		// joined string ends in a space.
		View ann = ((TableLayout) noDetails.findViewById(AppResources.ViewIds.leaderboardTable)).getChildAt(2);
		assertEquals("Ann 20 ", text(ann, AppResources.ViewIds.playerNameText) + " " + text(ann, AppResources.ViewIds.scoreText)
				+ " " + text(ann, AppResources.ViewIds.detailsText));
	}

	@Test
	public void moreCoinsListsTheOffersRefreshesAndReportsAPurchase() throws Exception {
		guest();
		ActivityController<MoreCoinsActivity> controller = Robolectric.buildActivity(MoreCoinsActivity.class).setup();
		MoreCoinsActivity coins = controller.get();
		// The offers are drawn only once the server's answer is handled, so the container is
		// awaited before use.
		await(() -> coins.findViewById(AppResources.ViewIds.productsContainer) != null);
		ViewGroup list = (ViewGroup) coins.findViewById(AppResources.ViewIds.productsContainer);
		assertEquals(5, list.getChildCount());
		TextView price = (TextView) list.getChildAt(0).findViewById(AppResources.ViewIds.priceText);
		assertEquals("1.99 0.99", price.getText().toString());
		// The first price reads old then new, and the strikethrough covers chars 0 to 4, the
		// "1.99".
		assertEquals(1, ((Spanned) price.getText()).getSpans(0, 4, StrikethroughSpan.class).length);

		// Zeroing the balance makes the refresh visible: after pause and resume it is back at 5000
		// with one RefreshBalance sent.
		app.balance = 0;
		controller.pause().resume();
		await(() -> app.balance == 5000);
		assertEquals(1, sent("RefreshBalance"));

		list.getChildAt(4).findViewById(AppResources.ViewIds.buyButton).performClick();
		// The purchase result is handed in through onActivityResult with request code 88916; its
		// productId and orderId reach the server as pid and oid, and 5000 plus the 20000 bought
		// gives 25000.
		coins.onActivityResult(88916, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
				"{\"productId\":\"coins_20000\",\"orderId\":\"GPA.1\"}"));
		Intent popup = next(coins);
		assertEquals("coins_20000 GPA.1", last("BoughtPoints").params.get("pid") + " " + last("BoughtPoints").params.get("oid"));
		assertEquals(25000, app.balance);
		assertEquals("Thank you! 20000 coins were added.", app.getTitle() + " " + app.getMessage());
		assertEquals("Thank you!", popup.getStringExtra(app.getPackageName() + ".title"));
		assertTrue(coins.isFinishing());
	}

	@Test
	public void serverCommandsAndThePopupButtons() throws Exception {
		guest();
		Activity screen = Robolectric.setupActivity(LeaderboardsActivity.class);
		List<NameValuePair> chat = new ArrayList<NameValuePair>();
		// 201 'a' characters, one more than the maxChat of 200 a guest sign-in reports, are sent
		// encrypted; the refusal comes back as a toast.
		chat.add(new BasicNameValuePair("msg", AppUtils.encrypt(new String(new char[201]).replace('\0', 'a'))));
		AppUtils.sendRequestAsync(screen, "SendChat.action", chat, false);
		await(() -> "Message too long.".equals(ShadowToast.getTextOfLatestToast()));

		MoreCoinsActivity coins = Robolectric.setupActivity(MoreCoinsActivity.class);
		AppUtils.sendRequestAsync(coins, "FacebookConnect.action", null, false);
		next(coins);
		// next() took the first FacebookConnect answer's screen, so only the second answer's
		// popup, OK titled Facebook, is checked.
		AppUtils.sendRequestAsync(coins, "FacebookConnect.action", null, false);
		Intent popup = next(coins);
		assertEquals("OK Facebook", popup.getStringExtra(app.getPackageName() + ".b1t") + " " + popup.getStringExtra(app.getPackageName() + ".title"));

		// putExtra changes popup itself and returns it, so both Popup screens here carry the Later
		// button; button 1 ends with result code 88893, button 2 with 88894.
		Popup shown = Robolectric.buildActivity(Popup.class, popup.putExtra(app.getPackageName() + ".b2t", "Later")).setup().get();
		shown.findViewById(AppResources.ViewIds.popupButton1).performClick();
		assertEquals(88893, shadowOf(shown).getResultCode());
		Popup again = Robolectric.buildActivity(Popup.class, popup).setup().get();
		again.findViewById(AppResources.ViewIds.popupButton2).performClick();
		assertEquals(88894, shadowOf(again).getResultCode());
	}

	@Test
	public void invitesShowAFeedDialogForEachPickedFriend() throws Exception {
		FacebookLeaderboardsViewerActivity invite = Robolectric.setupActivity(FacebookLeaderboardsViewerActivity.class);
		invite.findViewById(AppResources.ViewIds.invite_friends_button).performClick();
		// The click starts the friend picker for a result at once, so its intent is taken without
		// waiting.
		Intent pick = shadowOf(invite).getNextStartedActivityForResult().intent;
		FriendPickerActivity picker = Robolectric.buildActivity(FriendPickerActivity.class, pick).setup().get();
		ArrayList<View> boxes = new ArrayList<View>();
		picker.getWindow().getDecorView().findViewsWithText(boxes, "Local Friend", View.FIND_VIEWS_WITH_TEXT);
		((CheckBox) boxes.get(0)).setChecked(true);
		((CheckBox) boxes.get(1)).setChecked(true);
		ArrayList<View> done = new ArrayList<View>();
		picker.getWindow().getDecorView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
		// Done closes the picker and leaves the two checked friends in app.selectedFacebookUsers.
		done.get(0).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(2, app.selectedFacebookUsers.size());

		// The picker's result for request code 88921 comes with null data; the friends are read
		// from app.
		invite.onActivityResult(88921, Activity.RESULT_OK, null);
		int dialogs = 0;
		// Each picked friend gets its own WebDialog: the loop counts and dismisses the latest
		// while it shows, then idles the main looper so the next can open; a dismissed latest
		// dialog ends the loop.
		for (Dialog shown = ShadowDialog.getLatestDialog(); shown instanceof WebDialog && shown.isShowing(); shown = ShadowDialog.getLatestDialog()) {
			dialogs++;
			shown.dismiss();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(2, dialogs);
	}
}
