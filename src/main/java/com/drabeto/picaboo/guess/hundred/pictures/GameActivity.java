/*
 * Runs the picture-guessing screen: it shows the current picture, takes a typed guess, charges one
 * Tapjoy point and checks the guess against a stored MD5 hash, advancing on a match. Progress
 * lives in HartaBartaLev rows, one per reached picture, each holding a wrong-guess counter offset
 * by Integer.MIN_VALUE, while OT rows hold daily-bonus grant times. The balance sits in
 * MainApplication.balance and is refreshed by the Tapjoy callbacks, which also dismiss the shared
 * progress dialog. A guess flows through guess, spendTapPointsForGuess, getSpendPointsResponse and
 * checkAnswer, with lastGuess carrying the text across the asynchronous hop.
 */
package com.drabeto.picaboo.guess.hundred.pictures;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.appbrain.AdService;
import com.appbrain.AppBrain;
import com.applovin.sdk.AppLovinSdk;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.drabeto.incredigame.library.AppUtils;
import com.drabeto.incredigame.library.MoreCoinsActivity;
import com.drabeto.incredigame.library.RateApp;
import com.ironsource.mobilcore.MobileCore;
import com.orm.HartaBartaLev;
import com.orm.OT;
import com.startapp.android.publish.StartAppAd;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.urbanairship.push.PushManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as click listener for the sign-in buttons, as the bitmap source for the share provider, and
 * as the receiver of every Tapjoy balance callback: fetch, earn, spend and award.
 */
public class GameActivity extends BaseGameActivity implements
		View.OnClickListener, ShareBitmapSource,
		TapjoyAwardPointsNotifier, TapjoyEarnedPointsNotifier,
		TapjoyNotifier, TapjoySpendPointsNotifier {

	/**
	 * Shared application object; holds the point balance, the Amazon-build flag, analytics
	 * tracking and the Facebook helper used throughout this class.
	 */
	private MainApplication app;
	/**
	 * Constructed with the activity itself; onResume forwards to it, and showStartAppAd shows one
	 * ad and then loads the next.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	private ImageView pictureView;
	private TextView balanceText;
	private boolean signInRequested = false;
	private boolean ready = false;
	/**
	 * 1-based number of the current picture: picture n uses roundImages[n - 1], hashStrings[n - 1]
	 * and md5Hashes[(n - 1) * 3].
	 */
	private int pictureIndex = 1;
	private boolean firstResume = true;
	/**
	 * Guess text saved before the asynchronous spend call so checkAnswer can read it when the
	 * spend callback arrives.
	 */
	private String lastGuess = "";
	/**
	 * Single dialog shown by onResume and by each guess; every Tapjoy callback path dismisses it,
	 * so a new Tapjoy request must end in one of those callbacks or the dialog stays up.
	 */
	private ProgressDialog progressDialog;
	private TextView pictureNumberText;
	private MenuItem shareItem;

	/**
	 * Created in onCreateOptionsMenu with this activity as its shareSource, the ShareBitmapSource
	 * that supplies the current picture.
	 */
	private ShareTargetProvider shareProvider;
	private AdService adService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// StartApp setup failures are swallowed so the game screen still opens.
		try {
			StartAppAd.init(GameActivity.this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID");
		} catch (Exception e) {
		}

		setContentView(R.layout.game);

		// gpgs
		findViewById(R.id.sign_in_button).setOnClickListener(this);
		findViewById(R.id.sign_out_button).setOnClickListener(this);

		// gpgs end
		progressDialog = new ProgressDialog(this);
		AppLovinSdk.initializeSdk(this);

		AppBrain.init(this);
		adService = AppBrain.getAds();
		app = (MainApplication) this.getApplication();

		// restore progress from the database
		List<HartaBartaLev> result = HartaBartaLev
				.listAll(HartaBartaLev.class);
		// 0-based position of the furthest reached picture found in the database; stays 0 when
		// nothing matches, so the first picture is shown.
		int index = 0;
		// First launch: store a row for the first picture with its counter at Integer.MIN_VALUE,
		// meaning zero wrong guesses, and keep pictureIndex at 1.
		if (result == null || result.size() == 0) {
			HartaBartaLev hartaBartaLev = new HartaBartaLev(GameActivity.this,
					LookupTables.hashStrings[0], String.valueOf(Integer.MIN_VALUE));
			hartaBartaLev.save();
		} else {
			// Each row marks a reached picture. The inner scan starts at the last matched position
			// rather than 0, so with rows in table order the loop runs linearly and ends on the
			// furthest picture; e.g. rows for hashStrings[0..3] leave index 3 and pictureIndex 4.
			// A row whose key lies before the current position is not matched.
			for (HartaBartaLev hartaBartaLev : result) {

				String key = hartaBartaLev.getLev();
				for (int j = index; j < LookupTables.hashStrings.length; j++) {
					String lev = LookupTables.hashStrings[j];
					if (key.equals(lev)) {
						pictureIndex = j + 1;
						index = j;
						break;
					}
				}
			}
		}

		// MobileCore is set up only outside the Amazon build; showOfferWall checks the same flag,
		// so MobileCore is never called there without this init.
		if (!app.IS_AMAZON_VERSION) {
			MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH",
					MobileCore.LOG_TYPE.PRODUCTION);
		}
		pictureView = (ImageView) findViewById(R.id.picaboo_iv);
		// index is 0-based here, while pictureIndex is 1-based.
		showPicture(index);

		getSupportActionBar().setSubtitle(R.string.action_bar_subtitle);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		balanceText = (TextView) findViewById(R.id.balance_tv);

		Button guessBtn = (Button) findViewById(R.id.guess_btn);

		// Animation loading failures are logged and ignored; the buttons just stay still.
		try {
			Animation guessAnim = AnimationUtils.loadAnimation(this,
					R.anim.guess_anim);
			Animation moreGuessesAnim = AnimationUtils.loadAnimation(this,
					R.anim.more_guesses_anim);
			guessBtn.startAnimation(guessAnim);
			findViewById(R.id.plus_iv).startAnimation(moreGuessesAnim);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		pictureNumberText = (TextView) findViewById(R.id.picture_num_tv);
		updatePictureNumber();
		updateBalanceText();

		// Tags the push registration with the app version; failures are only logged.
		try {
			PushManager.shared().getTags()
					.add(AppUtils.getAppVersion(GameActivity.this));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Shows roundImages[index] for a 0-based index; past the end of the table it shows the
	 * no-more-pictures dialog instead.
	 */
	@SuppressWarnings("deprecation")
	private void showPicture(final int index) {
		if (index < LookupTables.roundImages.length) {
			pictureView.setImageDrawable(getResources().getDrawable(
					LookupTables.roundImages[index]));
		} else {
			showNoMorePictures(index);
		}

	}

	/**
	 * size is the 0-based index that ran past the image table. Below 100 the text says more
	 * pictures will come; at 100 or more it says the maximum was reached. OK opens an offer wall
	 * rather than just closing.
	 */
	private void showNoMorePictures(final int size) {
		YesNoDialog yesNoDialog = new YesNoDialog(GameActivity.this);
		if (size < 100) {
			yesNoDialog.setQuestion(R.string.no_more_images_right_now);
		} else {
			yesNoDialog.setQuestion(R.string.no_more_images_reached_max);
		}
		yesNoDialog.setPositiveText(R.string.ok);

		yesNoDialog.hideNegativeButton();
		yesNoDialog.positiveListener = new PositiveListener() {

			@Override
			public void onPositiveClick(YesNoDialog dialog) {
				showOfferWall();

			}
		};
		yesNoDialog.show();
	}

	/**
	 * Takes a View so it can serve as a view click handler; the action bar passes null, which is
	 * never read.
	 */
	public void moreGuesses(View v) {
		startActivity(new Intent(GameActivity.this, MoreCoinsActivity.class));

	}

	/**
	 * Unlocks the achievement (or prompts sign-in), then builds the share intent, attaches the
	 * current picture through canShareIntent and launches it directly.
	 */
	public void askFriends(View v) {
		unlockAchievement(R.string.ask_friends_for_help);
		Intent i = createShareIntent();
		canShareIntent(i);
		startActivity(i);
	}

	/**
	 * Asks for a guess in a one-line text box. Submit first checks that the current picture
	 * exists, so a player past the last image gets the no-more-pictures dialog and is not charged.
	 */
	public void guess(View v) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.enter_your_guess_title);

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setSingleLine();
		alert.setView(input);

		alert.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (pictureIndex - 1 >= LookupTables.roundImages.length) {
					showNoMorePictures(pictureIndex - 1);
				} else {
					String value = input.getText().toString();
					spendTapPointsForGuess(value);
				}

			}
		});
		alert.show();

	}

	/**
	 * Shows the progress dialog and stores the guess before the request, because
	 * getSpendPointsResponse or getSpendPointsResponseFailed runs later and dismisses the dialog.
	 */
	private void spendTapPointsForGuess(String value) {
		progressDialog.show();
		lastGuess = value;
		// Each guess costs one point; the answer is checked only once Tapjoy confirms the spend.
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(1, this);
	}

	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, 32 characters long, or
	 * an empty string if MD5 is unavailable.
	 */
	public static final String hashMd5(String s) {
		String ret = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());

			byte[] digest = md.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF turns a negative byte into 0-255; e.g. byte -1 gives "ff"
				// rather than "ffffffff", and 0x0A gives "a", which the loop pads to "0a".
				String hex = Integer.toHexString(0xFF & digest[i]);
				while (hex.length() < 2) {
					hex = "0" + hex;
				}

				sb.append(hex);
			}

			ret = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with appResume in connectTapjoy so Tapjoy sees the session pause.
		TapjoyConnect.getTapjoyConnectInstance().appPause();

	}

	@Override
	public void onResume() {
		super.onResume();

		if (firstResume) {
			firstResume = false;
		}

		// Covers the balance fetch started by connectTapjoy; getUpdatePoints or
		// getUpdatePointsFailed dismisses it.
		progressDialog.show();

		connectTapjoy();

		try {
			startAppAd.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the Tapjoy connection on first use, resumes its session, then requests the balance,
	 * answered through getUpdatePoints or getUpdatePointsFailed, and registers for earned-point
	 * notices. Also serves as the retry action of the balance error dialog.
	 */
	private void connectTapjoy() {
		if (TapjoyConnect.getTapjoyConnectInstance() == null) {
			TapjoyConnect.requestTapjoyConnect(this,
					"YOUR_TAPJOY_APP_ID",
					"YOUR_TAPJOY_SECRET_KEY");
		}

		TapjoyConnect.getTapjoyConnectInstance().appResume();
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);

		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// The share provider is rebuilt, with a fresh share intent, each time the menu is created.
		shareProvider = new ShareTargetProvider(this);

		shareProvider.shareSource = this;

		shareProvider.setShareHistoryFileName("share_history.xml");

		shareProvider.setShareIntent(createShareIntent());

		// Item ids 0-7 are the cases handled in onOptionsItemSelected; the last argument fixes the
		// display order.
		menu.add(0, 0, 1, R.string.action_bar_achievements)
				.setIcon(R.drawable.achievement_gplus)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 1, 2, R.string.action_bar_leaderboards)
				.setIcon(R.drawable.leaderboards_gplus)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 2, 3, R.string.action_bar_facebook)
				.setIcon(R.drawable.facebook)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 3, 4, R.string.action_bar_rate)
				.setIcon(R.drawable.rate)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 4, 5, R.string.action_bar_more_guesses)
				.setIcon(R.drawable.plus)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 5, 6, R.string.action_bar_more_games)
				.setIcon(R.drawable.gift)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 6, 7, R.string.action_bar_help)
				.setIcon(R.drawable.help)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		shareItem = menu.add(0, 7, 8, R.string.share).setActionProvider(
				shareProvider);
		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;
		// Achievements and leaderboards need a Play Games sign-in; without one they log the
		// attempt and show the sign-in prompt instead.
		switch (item.getItemId()) {
		case 0:
			if (isSignedIn()) {
				app.trackEvent("Achievements", "Achievements",
						"Achievements - Signed In", 1L);
				startActivityForResult(getGamesClient().getAchievementsIntent(),
						5001);
			} else {
				app.trackEvent("Achievements", "Achievements",
						"Achievements - NOT SIGNED IN", 1L);
				showSignInPrompt();
			}

			result = true;
			break;
		case 1:

			if (isSignedIn()) {
				app.trackEvent("Leaderboards", "Leaderboards",
						"Leaderboards - Signed In", 1L);
				startActivityForResult(
						getGamesClient().getAllLeaderboardsIntent(), 5001);
			} else {

				app.trackEvent("Leaderboards", "Leaderboards",
						"Leaderboards - NOT SIGNED IN", 1L);
				showSignInPrompt();
			}

			result = true;

			break;
		case 2:
			app.trackPageView("Facebook-Like");
			AppUtils.openFacebookPage(GameActivity.this);
			result = true;

			break;
		case 3:

			startActivityForResult(new Intent(this, RateApp.class), 0);
			result = true;
			break;
		case 4:
			app.trackEvent("More Guesses", "More Guesses",
					"More Guesses - ActionBar", 1L);
			moreGuesses(null);
			result = true;
			break;

		case 5:
			app.trackPageView("More Games-ActionBar");
			showOfferWall();
			result = true;
			break;

		case 6:
			app.trackPageView("HelpClicked");
			AlertDialog.Builder helpAlert = new AlertDialog.Builder(this);

			// The check-mark button only dismisses the help text.
			helpAlert.setTitle(R.string.action_bar_help)
					.setMessage(R.string.help_text)
					.setPositiveButton("\u2713", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).create();
			helpAlert.show();

			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;

	}

	/**
	 * Outside the Amazon build, picks one network per call from a number 0-99: 0-34 (35 in 100)
	 * opens MobileCore, 35-99 (65 in 100) opens StartApp. In the Amazon build nothing is shown.
	 */
	private void showOfferWall() {
		if (!app.IS_AMAZON_VERSION) {
			final Random r = new Random();
			int random = r.nextInt(100);
			if (random < 35) {
				// show MOBILCORE:
				MobileCore.showOfferWall(GameActivity.this, null);
			} else if (random < 100) {
				// show StartApp:
				showStartAppAd();
			} else {
				// show AppBrain:
				adService.showOfferWall(GameActivity.this);
			}
		}
	}

	/**
	 * Builds a SEND intent for an image with the app name as subject and the Facebook description,
	 * with its link, as both title and text. On an exception it returns whatever was built so far,
	 * possibly null.
	 */
	public Intent createShareIntent() {
		Intent shareIntent = null;
		try {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");

			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.app_name));

			shareIntent.putExtra(Intent.EXTRA_TITLE,
					getString(R.string.description_for_facebook, app.linkForFacebookShare));
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.description_for_facebook, app.linkForFacebookShare));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return shareIntent;
	}

	@Override
	public boolean canShareIntent(Intent intent) {
		try {

			Drawable drawable = pictureView.getDrawable();
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

			if (bitmap != null) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media
						.insertImage(this.getContentResolver(), bitmap,
								String.valueOf(System.currentTimeMillis()),
								String.valueOf(System.currentTimeMillis()))));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	@Override
	public Bitmap getShareBitmap() {
		// Throws ClassCastException if the view holds any drawable other than a BitmapDrawable.
		return ((BitmapDrawable) pictureView.getDrawable()).getBitmap();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards every result, whatever the request code, to the Facebook helper when the
		// application has one.
		if (app.fbHelper != null) {
			app.fbHelper.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private void showStartAppAd() {
		startAppAd.showAd(); // show the ad
		startAppAd.loadAd(); // load the next ad
	}

	/**
	 * Posted to the UI thread so callbacks and dialog listeners can call it from any thread.
	 */
	private void updatePictureNumber() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				pictureNumberText.setText(getString(R.string.picture_number,
						pictureIndex));
			}
		});
	}

	private void updateBalanceText() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				balanceText.setText(getString(R.string.guesses_left, app.balance));
			}
		});
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		this.app.balance = pointTotal;
		updateBalanceText();

		final List<OT> lastGrant = OT.findWithQuery(OT.class,
				"Select * from OT order by t DESC limit 1", null);
		if (lastGrant != null && lastGrant.size() > 0) {
			// compare the dates:

			long lastBonus = lastGrant.get(0).getT();
			// check if the last bonus was granted today...

			Calendar prevCal = Calendar.getInstance();
			// Days are compared by calendar fields in the default time zone, not by 24-hour spans:
			// a grant at 23:50 and a check at 00:10 the next day count as different days, so the
			// bonus comes again after 20 minutes.
			prevCal.setTime(new Date(lastBonus));
			final int prevDay = prevCal.get(Calendar.DAY_OF_MONTH);
			int prevMonth = prevCal.get(Calendar.MONTH);
			int prevYear = prevCal.get(Calendar.YEAR);

			// now is captured before the award request, so the saved grant time is the check time,
			// not the reply time.
			final long now = System.currentTimeMillis();
			final Calendar nowCal = Calendar.getInstance();
			nowCal.setTime(new Date(now));
			int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
			int nowMonth = nowCal.get(Calendar.MONTH);
			int nowYear = nowCal.get(Calendar.YEAR);

			// A day counts as already granted when the year, the month and the day of the month
			// match the last grant.
			if (nowYear == prevYear && nowMonth == prevMonth && nowDay == prevDay) {
				// nothing...already granted today...
				progressDialog.dismiss();
			} else {
				TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(15,
						new TapjoyAwardPointsNotifier() {
							@Override
							public void getAwardPointsResponseFailed(
									String error) {
								progressDialog.dismiss();

							}

							@Override
							public void getAwardPointsResponse(
									String currencyName, int pointTotal) {
								// The grant is recorded only after Tapjoy confirms the award, so a
								// failed award is tried again at the next balance fetch.
								new OT(GameActivity.this, String.valueOf(Math
										.random()), now).save();
								app.balance = pointTotal;
								updateBalanceText();
								progressDialog.dismiss();

								// Posted to the UI thread like the other view updates in this
								// class.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										YesNoDialog yesNoDialog = new YesNoDialog(
												GameActivity.this);
										yesNoDialog
												.setQuestion(R.string.daily_bonus_granted);
										yesNoDialog
												.setPositiveText(R.string.ok);

										yesNoDialog.hideNegativeButton();
										yesNoDialog.dismissOnPositive = true;
										yesNoDialog.show();
									}
								});
							}
						});
			}
		} else {
			// set first update date
			new OT(GameActivity.this, String.valueOf(Math.random()),
					System.currentTimeMillis()).save();
			// With no grant recorded, the current time was saved without awarding, so the first
			// bonus comes on the next calendar day.
			progressDialog.dismiss();
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		// Balance fetch failed: drop the dialog and offer a retry that reruns connectTapjoy.
		progressDialog.dismiss();
		showBalanceRetryDialog();

	}

	@Override
	public void earnedTapPoints(int amount) {
		// Earned points are added to the local balance rather than replaced by a server total.
		this.app.balance += amount;
		updateBalanceText();
		progressDialog.dismiss();

	}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		// The spend succeeded: store the returned total and only now check the guess held in
		// lastGuess.
		progressDialog.dismiss();
		this.app.balance = pointTotal;
		updateBalanceText();
		checkAnswer();

	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
		// The retry dialog refetches the balance through connectTapjoy; it does not resubmit the
		// guess, so the player has to guess again.
		progressDialog.dismiss();

		showBalanceRetryDialog();
	}

	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		this.app.balance = pointTotal;
		updateBalanceText();
		progressDialog.dismiss();
	}

	@Override
	public void getAwardPointsResponseFailed(String error) {
		progressDialog.dismiss();
	}

	/**
	 * Retry calls connectTapjoy, which shows no progress dialog itself; the outcome arrives
	 * through the balance callbacks.
	 */
	private void showBalanceRetryDialog() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				YesNoDialog yesNoDialog = new YesNoDialog(GameActivity.this);
				yesNoDialog.setQuestion(R.string.couldnt_check_balance);
				yesNoDialog.setPositiveText(R.string.retry);

				yesNoDialog.hideNegativeButton();
				yesNoDialog.positiveListener = new PositiveListener() {

					@Override
					public void onPositiveClick(YesNoDialog dialog) {
						connectTapjoy();

					}
				};
				yesNoDialog.show();
			}
		});

	}

	private void checkAnswer() {
		// Runs on the UI thread because it shows dialogs and updates views after the spend
		// callback.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Trimming and lowercasing with Locale.ENGLISH make the check ignore case and
				// surrounding spaces and avoid locale-specific case rules such as the Turkish
				// dotted i; stored hashes must come from answers normalized the same way.
				String md5 = hashMd5(lastGuess.trim().toLowerCase(Locale.ENGLISH));

				// Only every third entry of md5Hashes is compared: picture 1 uses entry 0, picture
				// 2 entry 3, picture 3 entry 6.
				int index = (pictureIndex - 1) * 3;
				if (LookupTables.md5Hashes[index].equals(md5)) {
					// Refunds the guess: one point was spent before the check, so a correct guess
					// leaves the balance unchanged.
					TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(1,
							GameActivity.this);
					// The stored counter is MIN_VALUE plus the wrong guesses; adding MIN_VALUE
					// again wraps around to the plain count. E.g. two wrong guesses store
					// -2147483646, and -2147483646 + (-2147483648) overflows to 2.
					int guesses = Integer.parseInt((HartaBartaLev.find(
							HartaBartaLev.class, "lev=?",
							LookupTables.hashStrings[pictureIndex - 1]).get(0).getC()))
							+ Integer.MIN_VALUE;
					app.trackEvent("CorrectAnswer", "CorrectAnswer",
							"PictureNumber: " + pictureIndex + ", Guesses: "
									+ guesses, 1L);
					if (guesses == 0) {
						unlockAchievement(R.string.achievement_single_guess);
					}

					// Milestones: pictures 1 and 30 unlock achievements, 10 does both, and 5, 10,
					// 20, 35 and 50 submit the total guesses for pictures 1-5, 6-10, 11-20, 21-35
					// and 36-50 to their leaderboards.
					if (pictureIndex == 1) {
						unlockAchievement(R.string.achievement_thats_easy___);
					} else if (pictureIndex == 5) {
						int totalGuesses = 0;
						final List<HartaBartaLev> interval = HartaBartaLev
								.find(HartaBartaLev.class,
										"lev in (?, ?, ?, ?, ?)",
										LookupTables.hashStrings[0], LookupTables.hashStrings[1], LookupTables.hashStrings[2],
										 LookupTables.hashStrings[3],
										 LookupTables.hashStrings[4]);
						for (HartaBartaLev hartaBartaLev : interval) {
							// Each row adds its wrong guesses plus one for the final correct
							// guess; e.g. wrong counts 0, 2, 0, 1, 0 give 1+3+1+2+1 = 8. Pictures
							// without a row add nothing.
							totalGuesses += Integer
									.parseInt(hartaBartaLev.getC())
									+ Integer.MIN_VALUE + 1;

						}

						submitScore(
								R.string.leaderboard_number_of_guesses__first_5_pictures,
								totalGuesses);

					} else if (pictureIndex == 10) {
						unlockAchievement(R.string.achievement_10_pictures);
						int totalGuesses = 0;
						final List<HartaBartaLev> interval = HartaBartaLev
								.find(HartaBartaLev.class,
										"lev in (?, ?, ?, ?, ?)",
										LookupTables.hashStrings[5], LookupTables.hashStrings[6], LookupTables.hashStrings[7],
										 LookupTables.hashStrings[8],
										 LookupTables.hashStrings[9]);
						for (HartaBartaLev hartaBartaLev : interval) {
							totalGuesses += Integer
									.parseInt(hartaBartaLev.getC())
									+ Integer.MIN_VALUE + 1;

						}
						submitScore(
								R.string.leaderboard_number_of_guesses__pictures_6__10,
								totalGuesses);
					} else if (pictureIndex == 20) {
						int totalGuesses = 0;
						final List<HartaBartaLev> interval = HartaBartaLev
								.find(HartaBartaLev.class,
										"lev in (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
										LookupTables.hashStrings[10], LookupTables.hashStrings[11], LookupTables.hashStrings[12],
										 LookupTables.hashStrings[13],
										 LookupTables.hashStrings[14],
										 LookupTables.hashStrings[15], LookupTables.hashStrings[16],
										 LookupTables.hashStrings[17],
										 LookupTables.hashStrings[18],
										 LookupTables.hashStrings[19]);
						for (HartaBartaLev hartaBartaLev : interval) {
							totalGuesses += Integer
									.parseInt(hartaBartaLev.getC())
									+ Integer.MIN_VALUE + 1;
						}

						submitScore(
								R.string.leaderboard_number_of_guesses__pictures_11__20,
								totalGuesses);
					} else if (pictureIndex == 30) {
						unlockAchievement(R.string.achievement_30_pictures);
					} else if (pictureIndex == 35) {
						int totalGuesses = 0;
						final List<HartaBartaLev> interval = HartaBartaLev
								.find(HartaBartaLev.class,
										"lev in (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
										LookupTables.hashStrings[20], LookupTables.hashStrings[21], LookupTables.hashStrings[22],
										 LookupTables.hashStrings[23],
										 LookupTables.hashStrings[24],
										 LookupTables.hashStrings[25], LookupTables.hashStrings[26],
										 LookupTables.hashStrings[27],
										 LookupTables.hashStrings[28],
										 LookupTables.hashStrings[29],
										 LookupTables.hashStrings[30],
										 LookupTables.hashStrings[31],
										 LookupTables.hashStrings[32],
										 LookupTables.hashStrings[33],
										 LookupTables.hashStrings[34]);
						for (HartaBartaLev hartaBartaLev : interval) {
							totalGuesses += Integer
									.parseInt(hartaBartaLev.getC())
									+ Integer.MIN_VALUE + 1;
						}

						submitScore(
								R.string.leaderboard_number_of_guesses__pictures_21__35,
								totalGuesses);
					} else if (pictureIndex == 50) {
						int totalGuesses = 0;
						final List<HartaBartaLev> interval = HartaBartaLev
								.find(HartaBartaLev.class,
										"lev in (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
										LookupTables.hashStrings[35], LookupTables.hashStrings[36], LookupTables.hashStrings[37],
										 LookupTables.hashStrings[38],
										 LookupTables.hashStrings[39],
										 LookupTables.hashStrings[40], LookupTables.hashStrings[41],
										 LookupTables.hashStrings[42],
										 LookupTables.hashStrings[43],
										 LookupTables.hashStrings[44],
										 LookupTables.hashStrings[45],
										 LookupTables.hashStrings[46],
										 LookupTables.hashStrings[47],
										 LookupTables.hashStrings[48],
										 LookupTables.hashStrings[49]);
						for (HartaBartaLev hartaBartaLev : interval) {
							totalGuesses += Integer
									.parseInt(hartaBartaLev.getC())
									+ Integer.MIN_VALUE + 1;
						}

						submitScore(
								R.string.leaderboard_number_of_guesses__pictures_36__50,
								totalGuesses);
					}

					// Creates the row that marks the next picture as reached, with a zero counter;
					// pictureIndex is 1-based, so hashStrings[pictureIndex] is the next picture's
					// key.
					HartaBartaLev hartaBartaLev = new HartaBartaLev(
							GameActivity.this, LookupTables.hashStrings[pictureIndex], String.valueOf(Integer.MIN_VALUE));
					hartaBartaLev.save();

					YesNoDialog yesNoDialog = new YesNoDialog(GameActivity.this);
					yesNoDialog.setQuestion(R.string.guess_correct_text);
					yesNoDialog.setPositiveText(R.string.ok);

					yesNoDialog.hideNegativeButton();
					// Not cancelable, so the player must press OK, the only path that advances the
					// game.
					yesNoDialog.setCancelable(false);

					yesNoDialog.positiveListener = new PositiveListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onPositiveClick(YesNoDialog dialog) {
							// Order matters: showPicture takes a 0-based index, which equals the
							// old 1-based pictureIndex of the next picture, so the increment must
							// come after it. Past the last image showPicture shows the
							// no-more-pictures dialog.
							showPicture(pictureIndex);
							pictureIndex++;
							updatePictureNumber();
							dialog.dismiss();

						}
					};
					yesNoDialog.show();

				} else {
					app.trackEvent("WrongAnswer", "WrongAnswer",
							"PictureNumber: " + pictureIndex + ", Answer: "
									+ lastGuess, 1L);
					// Adds one wrong guess to the current picture's counter; the row was created
					// when the picture was reached, or at first launch.
					List<HartaBartaLev> list = HartaBartaLev.find(HartaBartaLev.class,
							"lev=?", LookupTables.hashStrings[pictureIndex - 1]);
					list.get(0).setC(
							String.valueOf(Integer
									.parseInt((list.get(0).getC())) + 1));
					list.get(0).save();
					updateBalanceText();

					YesNoDialog yesNoDialog = new YesNoDialog(GameActivity.this);
					yesNoDialog.setQuestion(R.string.wrong_answer);
					yesNoDialog.setPositiveText(R.string.ok);

					yesNoDialog.hideNegativeButton();

					yesNoDialog.positiveListener = new PositiveListener() {

						@Override
						public void onPositiveClick(YesNoDialog dialog) {

							final Random r = new Random();

							// nextInt(10) < 3 matches 0, 1 or 2, so about three wrong answers in
							// ten open an offer wall.
							if (r.nextInt(10) < 3) {
								showOfferWall();
								// show application wall
							}

							dialog.dismiss();

						}
					};
					yesNoDialog.show();
				}

			}
		});

	}

	@Override
	public void onSignInFailed() {
		// The sign-in callbacks keep exactly one of the two buttons visible.
		findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
		findViewById(R.id.sign_out_button).setVisibility(View.GONE);

	}

	@Override
	public void onSignInSucceeded() {
		findViewById(R.id.sign_in_button).setVisibility(View.GONE);
		findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);

	}

	/**
	 * Starts the sign-in flow when enable is true, otherwise signs out.
	 * 
	 * @param enable
	 */
	public void toggleSignIn(boolean enable) {
		if (enable)
			beginUserInitiatedSignIn();
		else {
			signOut();
			findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
			findViewById(R.id.sign_out_button).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sign_in_button) {
			// start the sign-in flow
			toggleSignIn(true);
		} else if (v.getId() == R.id.sign_out_button) {

			toggleSignIn(false);
		}

	}

	/**
	 * Every call while signed out shows the sign-in prompt, so a correct answer at a milestone can
	 * show more than one prompt.
	 */
	public void unlockAchievement(int achievement) {
		if (isSignedIn()) {

			app.trackEvent("AwardAchievement", "AwardAchievement",
					"AwardAchievement - SignedIn", 1L);
			getGamesClient().unlockAchievement(getString(achievement));
		} else {
			showSignInPrompt();
		}

	}

	@SuppressWarnings("deprecation")
	public void submitScore(int leaderboard, int points) {
		if (isSignedIn()) {
			app.trackEvent("SubmitScore", "SubmitScore",
					"SubmitScore - SignedIn", points);
			getGamesClient().submitScore(getString(leaderboard), points);
		} else {
			showSignInPrompt();
		}

	}

	private void showSignInPrompt() {
		// Logs the same SubmitScore not-signed-in event whichever feature led to the prompt; the
		// positive button starts the sign-in flow.
		app.trackEvent("SubmitScore", "SubmitScore",
				"SubmitScore - NOT SIGNED IN", 1L);
		final YesNoDialog yesNoDialog = new YesNoDialog(GameActivity.this);
		yesNoDialog.setQuestion(R.string.not_signed_in_to_gplus);
		yesNoDialog.setPositiveText(R.string.common_signin_button_text);
		yesNoDialog.setNegativeText(R.string.close);
		yesNoDialog.positiveListener = new PositiveListener() {

			@Override
			public void onPositiveClick(YesNoDialog dialog) {
				toggleSignIn(true);
				dialog.dismiss();
			}
		};

		yesNoDialog.show();
	}

}
