package com.norvinex.appbooster.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinex.appbooster.jar.tools.af_ImageCache;
import com.norvinex.appbooster.jar.tools.af_ImageLoader;
import com.norvinex.appbooster.jar.tools.af_DrawableLoaderHandler;
import com.norvinex.appbooster.jar.tools.af_db;
import com.norvinex.appbooster.jar.xml.af_xml_notification;

import java.io.File;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallJobsTest extends VendorTest {
	static final String ICON = "http://static.sdk-vendor.example/sdk/icons/101.png";

	private Activity activity;
	private af_NotificationsWall wall;

	private af_xml_notification openWall(int row) throws Exception {
		fetchAndStore();
		activity = Robolectric.setupActivity(Activity.class);
		wall = new af_NotificationsWall(activity);
		wall.show();
		// Makes the list create its row views; without it, getChildAt returns null and the rows
		// cannot be read.
		shadowOf(wall.wall.lv).populateItems();
		return (af_xml_notification) wall.wall.lv.getChildAt(row);
	}

	private String header() {
		return wall.wall.tv_notifications.getText().toString();
	}

	@Test
	public void wallShowsTheRowsAndOpensEachKind() throws Exception {
		af_xml_notification puzzle = openWall(0);
		assertEquals("Notifications (4)", header());
		assertEquals("Puzzle Island Free today only. Promoted", puzzle.tv_title.getText() + " " + puzzle.tv_content.getText() + " " + puzzle.tv_sponsored.getText());
		af_xml_notification word = (af_xml_notification) wall.wall.lv.getChildAt(2);
		assertEquals("Word Rush More", word.tv_title.getText() + " " + word.tv_sponsored.getText());
		// These drawables load off the main thread and only arrive through the main looper.
		await(() -> word.iv_icon.getDrawable() != null && word.tv_sponsored.getCompoundDrawables()[2] != null);

		word.performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://static.sdk-vendor.example/apps/word-rush.html?did=" + OpenUDID_manager.getOpenUDID(), browser.getDataString());
		assertEquals("Notifications (3)", header());
		// The header drops to 3 at once, but the read flag reaches af_db later, so the test polls
		// a fresh handle, releasing it each time.
		await(() -> {
			af_db db = af_db.getDBSync(context);
			int unread = db.getNotifications(context, true).size();
			af_db.release();
			return unread == 3;
		});

		// Row 1 opens inside the wall: its page loads in wv, vs shows child 1 and the header shows
		// the item's title. Coming back shows 2 unread, so opening it also marked it read.
		wall.wall.lv.getChildAt(1).performClick();
		assertEquals("http://sdk.vendor.example/ws/sdk/generic/v1/news.php?nid=102", shadowOf(wall.wall.wv).getLastLoadedUrl());
		assertEquals(1, wall.wall.vs.getDisplayedChild());
		assertEquals("Weekly news", header());
		wall.wall.tv_back.performClick();
		assertEquals(0, wall.wall.vs.getDisplayedChild());
		assertEquals("Notifications (2)", header());

		// This row's intent is started later than the others', so the test polls for it instead of
		// reading it right after the click.
		puzzle.performClick();
		Intent[] resolved = new Intent[1];
		await(() -> (resolved[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("http://static.sdk-vendor.example/apps/103.html", resolved[0].getDataString());
	}

	@Test
	public void wallControlsMarkAllSendFeedbackAndCloseWithTheEvents() throws Exception {
		openWall(0);
		wall.wall.tv_clear.performClick();
		assertEquals("Notifications (0)", header());
		// The form URL carries the token and the device's OpenUDID.
		wall.wall.tv_send.performClick();
		assertEquals("http://sdk.vendor.example/ws/sdk/generic/v1/feedback/feedbackForm.php?t=token-1&did=" + OpenUDID_manager.getOpenUDID(),
				shadowOf(wall.wall.wv).getLastLoadedUrl());
		assertEquals("Send feedback", header());

		wall.wall.tv_close.performClick();
		// Closing posts one batch to setevents.php; its e values are joined in order, each
		// followed by a space.
		await(() -> server.events.size() == 1);
		JSONArray events = server.events.get(0);
		String kinds = "";
		for (int i = 0; i < events.length(); i++) {
			kinds += events.getJSONObject(i).get("e") + " ";
		}
		assertEquals("2 3 3 3 3 5 ", kinds);
		assertTrue(!wall.isShowing());
	}

	/**
	 * Gives null while the view has no drawable; any drawable that is not a BitmapDrawable throws
	 * ClassCastException.
	 */
	private static Bitmap bitmap(ImageView view) {
		Drawable drawable = view.getDrawable();
		return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
	}

	@Test
	public void imagesComeFromMemoryThenDiskThenNetwork() throws Exception {
		af_ImageLoader.initialize(context);
		ImageView first = new ImageView(context);
		af_ImageLoader.start(ICON, first, false, false);
		await(() -> bitmap(first) != null);
		// The network load also wrote exactly one file under cacheDir/imgs, which a later step
		// backdates.
		File[] cached = new File(context.getCacheDir(), "imgs").listFiles();
		assertEquals(1, cached.length);

		server.stop();
		ImageView fromMemory = new ImageView(context);
		af_ImageLoader.start(ICON, fromMemory, false, false);
		await(() -> bitmap(fromMemory) != null);

		// The server is down and the memory cache is gone, so only the disk copy is left. With the
		// third argument true, the test expects a grey pixel: equal red, green and blue.
		reset(af_ImageLoader.class, "cache", null);
		af_ImageLoader.initialize(context);
		ImageView fromDisk = new ImageView(context);
		af_ImageLoader.start(ICON, fromDisk, true, false);
		await(() -> bitmap(fromDisk) != null);
		int pixel = bitmap(fromDisk).getPixel(16, 16);
		assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));

		// The file is backdated by 25 hours (90,000,000 ms) and memory is dropped. With the server
		// down, the view staying empty shows that the old file is no longer used.
		cached[0].setLastModified(System.currentTimeMillis() - 25L * 3600 * 1000);
		reset(af_ImageLoader.class, "cache", null);
		af_ImageLoader.initialize(context);
		ImageView stale = new ImageView(context);
		af_ImageLoader.start(ICON, stale, false, false);
		// Gives the failing load time to end, then one looper pass delivers anything it posted
		// before the null check.
		Thread.sleep(300);
		await(() -> true);
		assertNull(bitmap(stale));

		af_ImageCache memory = new af_ImageCache(context);
		Bitmap big = Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888);
		// Each 2048×2048 ARGB_8888 bitmap is 16,777,216 bytes. With a 512 MiB heap, fits =
		// 536,870,912 / 8 / 16,777,216 = 4, and the loop adds 5 entries, one more than an eighth
		// of the heap holds.
		long fits = Runtime.getRuntime().maxMemory() / 8 / big.getByteCount();
		for (int i = 0; i <= fits; i++) {
			memory.add(ICON + "?" + i, new byte[0], big);
		}
		assertNull(memory.getFromMEM(ICON + "?0")); // the least recently used goes first
		assertNotNull(memory.getFromMEM(ICON + "?" + fits));
	}

	@Test
	public void imagesGoOnTheAskedSideAndALateOneIsDropped() throws Exception {
		af_ImageLoader.initialize(context);
		TextView label = new TextView(context);
		// Side 2 is the right slot of getCompoundDrawables (left, top, right, bottom), and 20
		// becomes the drawable's bound height.
		af_ImageLoader.start(20, ICON, label, 2, false);
		await(() -> label.getCompoundDrawables()[2] != null);
		assertEquals(20, label.getCompoundDrawables()[2].getBounds().height());
		assertNull(label.getCompoundDrawables()[0]);

		TextView reused = new TextView(context);
		reused.setTag("http://static.sdk-vendor.example/sdk/icons/102.png");
		// A hand-built message tests the tag check without a load. A view tagged with another URL,
		// as a reused row would be, ignores the bitmap; once the tag is set to ICON, the same
		// message fills slot 0.
		af_DrawableLoaderHandler late = new af_DrawableLoaderHandler(20, reused, ICON, 0, false, true);
		Message message = late.obtainMessage(af_ImageLoader.HANDLER_MESSAGE_ID);
		Bundle data = new Bundle();
		data.putParcelable(af_ImageLoader.BITMAP_EXTRA, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		message.setData(data);
		late.handleMessage(message);
		assertNull(reused.getCompoundDrawables()[0]);
		reused.setTag(ICON);
		late.handleMessage(message);
		assertNotNull(reused.getCompoundDrawables()[0]);
	}
}
