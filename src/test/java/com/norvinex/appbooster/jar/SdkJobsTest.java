/*
 * Tests the notification SDK's jobs against VendorTest's server and context: fetching and parsing,
 * merging and storing in af_db, sending events, building the device config, and picking localized
 * strings. notification() and parse() build JSON inline, so each test states exactly which fields
 * it feeds to af_JSONNotifications. Every test that opens the database with af_db.getDBSync()
 * pairs it with af_db.release().
 */
package com.norvinex.appbooster.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.norvinex.appbooster.jar.tools.af_ArrayList;
import com.norvinex.appbooster.jar.tools.af_DeviceConfiguration;
import com.norvinex.appbooster.jar.tools.af_JSONNotifications;
import com.norvinex.appbooster.jar.tools.af_List;
import com.norvinex.appbooster.jar.tools.af_ListTypeLimits;
import com.norvinex.appbooster.jar.tools.af_Network;
import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.tools.af_Printables;
import com.norvinex.appbooster.jar.tools.af_db;
import com.norvinex.appbooster.jar.tools.af_lang;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends VendorTest {

	/**
	 * For id 1, type 3 and an empty extra this yields
	 * {"id":1,"type":3,"title":"t1","content":"c1"}. extra is appended after content, so it must
	 * start with a comma. The tests that pass a second "title" expect the later key to win.
	 */
	private static String notification(int id, int type, String extra) {
		return "{\"id\":" + id + ",\"type\":" + type + ",\"title\":\"t" + id + "\",\"content\":\"c" + id + "\"" + extra + "}";
	}

	/**
	 * Wraps the items as {"notifications":[...]}. The release sits in finally so the database is
	 * let go even when parsing throws, which the missing-content check relies on.
	 */
	private af_List parse(String... notifications) throws JSONException {
		String json = "{\"notifications\":[" + String.join(",", notifications) + "]}";
		af_db db = af_db.getDBSync(context);
		try {
			return new af_JSONNotifications(json).getNotifications(context, db);
		} finally {
			af_db.release();
		}
	}

	private static af_Notification byId(java.util.List<af_Notification> list, int id) {
		for (af_Notification n : list) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void fetchParsesWithDefaultsAndLeavesInstalledAppsOut() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.puzzle.island";
		installed.applicationInfo = new android.content.pm.ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(context.getPackageManager()).installPackage(installed);

		// The posted form must carry the OpenUDID, the token and a timestamp of 0.
		String json = af_Network.getNotifications(context, "token-1", "{\"sdkVersion\":\"1\"}", false, -1);
		Map<String, String> post = server.posts.get(0);
		assertEquals(OpenUDID_manager.getOpenUDID() + " token-1 0", post.get("deviceid") + " " + post.get("sdktoken") + " " + post.get("timestamp"));
		af_db db = af_db.getDBSync(context);
		af_List list = new af_JSONNotifications(json).getNotifications(context, db);
		// The entry for the installed package is left out, leaving ids 101, 102 and 104, and
		// parsing records one event.
		assertEquals("[101, 102, 104]", "[" + list.get(0).id + ", " + list.get(1).id + ", " + list.get(2).id + "]");
		assertEquals(1, db.getEvents().size());
		af_db.release();

		af_Notification word = byId(list, 101);
		// Fields the server omits come back with defaults: priority 2, not sponsored, goOut true,
		// and "More" and "Promoted" labels.
		assertEquals(2, word.priority);
		assertFalse(word.sponsored);
		assertTrue(word.goOut);
		assertEquals("More Promoted", word.moreLabel + " " + word.sponsoredLabel);
		af_Notification thanks = byId(list, 104);
		assertFalse(thanks.goOut);
		assertEquals(0xFFFFF4D6, thanks.bgcolor.intValue());

		af_List sponsored = parse(notification(1, 7, ""), notification(2, 6, ",\"sponsored\":1"), notification(3, 6, ",\"sponsored\":2"));
		// Type 7 with no flag counts as sponsored. For type 6, "sponsored":1 gives false and 2
		// gives true.
		assertEquals("true false true", sponsored.get(0).sponsored + " " + sponsored.get(1).sponsored + " " + sponsored.get(2).sponsored);
		try {
			// A notification without "content" makes parsing throw JSONException.
			parse("{\"id\":9,\"type\":3,\"title\":\"no content\"}");
			fail("a notification without content is refused");
		} catch (JSONException expected) {
		}

		af_ListTypeLimits limits = new af_JSONNotifications(json).getTypeLimits(context);
		// Type limits come from the first response, and -1 is returned for a type without a limit.
		// The next fetch lacks setTypeLimits, yet type 6 still reads 2, so the earlier limits
		// persist.
		assertEquals("2 1 -1", limits.getMaxForType(6) + " " + limits.getMinForType(3) + " " + limits.getMaxForType(12));
		String next = af_Network.getNotifications(context, "token-1", null, false, 1);
		assertFalse(new JSONObject(next).has("setTypeLimits"));
		assertEquals(2, new af_JSONNotifications(next).getTypeLimits(context).getMaxForType(6));
	}

	@Test
	public void storeMergesByIdAndKeepsReadFlags() throws Exception {
		// Release and expiration dates are in seconds, hence the division by 1000.
		long now = System.currentTimeMillis() / 1000;
		af_List first = parse(notification(1, 3, ",\"release_date\":" + (now - 100)), notification(2, 3, ",\"release_date\":" + now),
				notification(3, 2, ",\"expiration_date\":" + (now - 10)));
		af_List update = parse(notification(1, 3, ",\"title\":\"new\",\"release_date\":" + (now - 100)), notification(4, 3, ""));
		// addAll merges by id: id 1 is replaced by its newer copy and id 4 is added, giving 4
		// items.
		first.addAll(update);
		assertEquals(4, first.size());
		assertEquals("new", byId(first, 1).title);
		// af_ArrayList groups by type. Type 3 holds ids 1, 2 and 4, and addAll replaces id 2
		// within that group.
		af_ArrayList byType = new af_ArrayList(first);
		assertEquals(3, byType.get(3).size());
		byType.addAll(parse(notification(2, 3, ",\"title\":\"again\",\"release_date\":" + now)));
		assertEquals("again", byId(byType.get(3), 2).title);

		af_db db = af_db.getDBSync(context);
		db.updateBatch(new af_ArrayList(first));
		db.setRead(byId(first, 2));
		af_List stored = db.getNotifications(context, false);
		// Once stored, the read notification 2 comes first with priority 999. Notification 3,
		// already expired, is not returned.
		assertEquals("[2, 1, 4]", "[" + stored.get(0).id + ", " + stored.get(1).id + ", " + stored.get(2).id + "]");
		assertEquals(3, stored.size());
		assertTrue(byId(stored, 2).read);
		assertEquals(999, byId(stored, 2).priority);
		// The true variant returns 2 of the 3 stored notifications.
		assertEquals(2, db.getNotifications(context, true).size());
		// A later batch with an existing id overwrites the stored title.
		db.updateBatch(new af_ArrayList(parse(notification(1, 3, ",\"title\":\"stored again\""))));
		assertEquals("stored again", byId(db.getNotifications(context, false), 1).title);
		af_List unreadable = parse(notification(9, 3, ""));
		// Metadata that is not valid JSON keeps the notification from coming back, so the count
		// stays at 3.
		unreadable.get(0).metadata = "{";
		db.updateBatch(new af_ArrayList(unreadable));
		assertEquals(3, db.getNotifications(context, false).size());
		af_db.release();
		// Two default notifications compare as equal.
		assertEquals(0, new af_Notification().compareTo(new af_Notification()));
	}

	@Test
	public void eventsGoOutTogetherAndStayUntilAcknowledged() throws Exception {
		af_List list = parse(notification(7, 3, ""));
		af_db db = af_db.getDBSync(context);
		// One stored event for notification 7, plus the same printed pair added twice.
		db.setEvent(list.get(0), "1");
		af_Printables printed = new af_Printables();
		printed.add(7, 3);
		printed.add(7, 3);
		new af_Network.sendEventsAsyncTask(context).execute(printed, "token-1");
		await(() -> server.events.size() == 1 && printed.isEmpty());
		JSONArray sent = server.events.get(0);
		// The batch holds three entries: the stored event first, then a 7/3 entry, then one whose
		// "e" is 5. After a successful send, the stored events and the printed list are both
		// empty.
		assertEquals(3, sent.length());
		assertEquals("7 1 / 7 3 / 5", sent.getJSONObject(0).get("id") + " " + sent.getJSONObject(0).get("e") + " / "
				+ sent.getJSONObject(1).get("id") + " " + sent.getJSONObject(1).get("e") + " / " + sent.getJSONObject(2).get("e"));
		assertEquals(0, db.getEvents().size());
		printed.add(9, 3);
		new af_Network.sendEventsAsyncTask(context).execute(printed, "token-1");
		await(() -> server.events.size() == 2 && printed.isEmpty()); // printed rows go out with no stored events

		// With the server stopped the send fails, so the stored event and the printed entry must
		// both remain. The sleep and the trivially true await let the task finish before the
		// counts are read.
		server.stop();
		db.setEvent(null, "2");
		printed.add(8, 14);
		new af_Network.sendEventsAsyncTask(context).execute(printed, "token-1");
		Thread.sleep(500);
		await(() -> true);
		assertEquals(1, db.getEvents().size());
		assertEquals(1, printed.size());
		af_db.release();
	}

	@Test
	public void deviceConfigNeedsUpdateUntilSaved() throws Exception {
		String config = af_DeviceConfiguration.buildConfig(context);
		JSONObject json = new JSONObject(config);
		assertEquals("1 1", json.getString("sdkVersion") + " " + json.getInt("appversion"));
		assertEquals(Locale.getDefault().getLanguage(), json.getString("locale"));
		// needUpdate() stays true until this exact config is saved, and any change to the text
		// makes it true again.
		assertTrue(af_DeviceConfiguration.needUpdate(context, config));
		af_DeviceConfiguration.saveConfig(context, config);
		assertFalse(af_DeviceConfiguration.needUpdate(context, config));
		assertTrue(af_DeviceConfiguration.needUpdate(context, config.replace("\"1\"", "\"2\"")));
	}

	@Test
	public void stringsComeFromTheLocaleTableThenTheDownloadedDictionary() throws Exception {
		// Locale.setDefault is JVM-wide, so the old default is restored in finally.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			// With a German default, the English text is returned. Resetting the instance field
			// makes the next getInstance() read the new locale.
			assertEquals("Mark as Read", af_lang.getInstance(context).getLocalizedString("ALLREAD"));
			reset(af_lang.class, "instance", null);
			Locale.setDefault(Locale.FRANCE);
			assertEquals("Tout lu", af_lang.getInstance(context).getLocalizedString("ALLREAD"));

			// init() starts downloading the dictionary into af_lang_fr-fr.json. The live instance
			// keeps returning the built-in French text even after the file arrives.
			af_lang.init(context);
			File dictionary = new File(context.getFilesDir(), "af_lang_fr-fr.json");
			await(() -> dictionary.length() > 0);
			assertEquals("Tout lu", af_lang.getInstance(context).getLocalizedString("ALLREAD"));
			reset(af_lang.class, "instance", null);
			// After a reset, init() loads the downloaded file, whose text replaces the built-in
			// one.
			af_lang.init(context);
			assertEquals("Tout est lu", af_lang.getInstance(context).getLocalizedString("ALLREAD"));
			assertEquals("Chargement...", af_lang.getInstance(context).getLocalizedString("LOADING"));
			Thread.sleep(200);
			await(() -> true);
			int downloads = 0;
			for (String path : server.paths) {
				downloads += path.endsWith("/dictionary.php") ? 1 : 0;
			}
			// Only one dictionary request is expected, so the second init() uses the file already
			// on disk.
			assertEquals(1, downloads);
		} finally {
			Locale.setDefault(before);
		}
	}
}
