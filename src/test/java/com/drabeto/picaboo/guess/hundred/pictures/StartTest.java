/*
 * A single test follows SplashActivity's timed hand-off into GameActivity and checks the first
 * screen's number, balance and picture. It then prints the visible texts and renders the decor
 * view into a PNG, which NATIVE graphics mode makes possible by drawing real pixels.
 */
package com.drabeto.picaboo.guess.hundred.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeto.incredigame.library.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game as a player starts it: the launcher's splash, then the game screen. Prints what the
 * screen shows and writes target/game-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherReachesGameWithPictureOneAndGuessesLeft() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Advances the main looper clock by 2000 ms so the splash's delayed start of the game
		// fires. The started intent is then used to build GameActivity, so its extras are passed
		// on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		GameActivity game = controller.get();
		TextView number = (TextView) game.findViewById(R.id.picture_num_tv);
		TextView balance = (TextView) game.findViewById(R.id.balance_tv);
		assertEquals("Picture 1", number.getText().toString());
		assertEquals("10 guesses left", balance.getText().toString());
		// Both sides are reduced to resource ids, because drawable objects from separate loads are
		// different instances.
		assertEquals(shadowOf(game.getResources().getDrawable(LookupTables.roundImages[0])).getCreatedFromResId(),
				shadowOf(((android.widget.ImageView) game.findViewById(R.id.picaboo_iv)).getDrawable()).getCreatedFromResId());

		View root = game.getWindow().getDecorView();
		System.out.println("Game screen: " + game.getSupportActionBar().getTitle() + " / " + game.getSupportActionBar().getSubtitle());
		printTexts(root);
		// Measuring and laying out at exactly 480x800 sizes the view tree to match the bitmap, so
		// the whole screen is drawn into it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory. FileOutputStream throws
		// FileNotFoundException if target does not exist.
		File file = new File("target/game-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree. The rest is
		// walked depth-first, printing non-empty TextView texts in tree order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
