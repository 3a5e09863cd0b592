/*
 * Base for Robolectric tests that drive the SDK against the local vendor server. Before each test,
 * reflection nulls the static af_db, af_lang and af_ImageLoader fields and zeroes af_db's count,
 * the token is set and the server started; the server is stopped after each test. Subclasses use
 * fetchAndStore to load notifications into af_db and await to pump the main looper.
 */
package com.norvinex.appbooster.jar;

import android.content.Context;

import com.norvinex.appbooster.jar.tools.af_ArrayList;
import com.norvinex.appbooster.jar.tools.af_ImageLoader;
import com.norvinex.appbooster.jar.tools.af_JSONNotifications;
import com.norvinex.appbooster.jar.tools.af_List;
import com.norvinex.appbooster.jar.tools.af_Network;
import com.norvinex.appbooster.jar.tools.af_db;
import com.norvinex.appbooster.jar.tools.af_lang;

import appbooster.VendorServer;
import testing.MainLooper;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's caller against the vendor-server stand-in. The SDK keeps singletons; each test starts
 * them anew, as a new app process would.
 */
public abstract class VendorTest {
	protected VendorServer server;
	protected final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Works only on static fields, hence the null receiver; it reaches private ones too, and a
	 * wrong name throws NoSuchFieldException.
	 */
	static void reset(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Before
	public void startVendor() throws Exception {
		reset(af_db.class, "instance", null);
		reset(af_db.class, "count", 0);
		reset(af_ImageLoader.class, "cache", null);
		reset(af_lang.class, "instance", null);
		// The same token that fetchAndStore sends; the feedback URL the wall builds carries it as
		// t.
		af_NotificationsManager.getInstance().sdktoken = "token-1";
		server = VendorServer.start();
	}

	@After
	public void stopVendor() {
		server.stop();
	}

	/** Fetches the notifications, parses and stores them, as the SDK's caller does. */
	protected af_List fetchAndStore() throws Exception {
		String json = af_Network.getNotifications(context, "token-1", null, false, -1);
		af_db db = af_db.getDBSync(context);
		af_List notifications = new af_JSONNotifications(json).getNotifications(context, db);
		db.updateBatch(new af_ArrayList(notifications));
		af_db.release();
		return notifications;
	}

	protected static void await(MainLooper.Condition done) throws Exception {
		MainLooper.await(done);
	}
}
