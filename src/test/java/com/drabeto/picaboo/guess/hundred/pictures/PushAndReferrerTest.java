/*
 * Covers push messages, push registration and install-referrer handling. deliver() runs
 * GCMIntentService on one message and returns the intent that the posted notification would
 * launch. The registration test starts a local GameServer and polls its recorded requests with
 * awaitRequest(). The referrer test calls the receiver directly and reads the preference files it
 * writes.
 */
package com.drabeto.picaboo.guess.hundred.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drabeto.incredigame.library.C2dmInfo;
import com.drabeto.incredigame.library.InstallReferrerReceiver;
import com.drabeto.incredigame.library.SplashActivity;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import gameserver.GameServer;
import testing.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAndReferrerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent deliver(Intent message) {
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
		// The notification is looked up by the tag package name + "c2dmMsg" and id 2. If none was
		// posted, the next line throws NullPointerException.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(app.getPackageName() + "c2dmMsg", 2);
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void urlMessageOpensTheUrl() {
		// Type "1" with extra.data makes the notification open that address with ACTION_VIEW.
		Intent opened = deliver(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("type", "1")
				.putExtra("title", "News").putExtra("message", "A new game").putExtra("extra.data", "http://example.com/new"));
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.com/new", opened.getDataString());
	}

	@Test
	public void appMessageInUrbFormOpensTheSplashWhichKeepsTheInfo() {
		// The "urb" form packs the fields into one string split by "**". This one leads to
		// SplashActivity with a C2dmInfo extra.
		Intent opened = deliver(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("urb", "2**Come back**New pictures**pictures"));
		assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
		Object info = opened.getSerializableExtra(app.getPackageName() + ".c2dmInfo");
		assertTrue(info instanceof C2dmInfo);
		Robolectric.buildActivity(SplashActivity.class, opened).setup();
		// The splash stores the very same C2dmInfo instance on MainApplication.c2dmInfoBean.
		assertSame(info, ((MainApplication) app).c2dmInfoBean);
		// A message with a different leading field also opens the splash.
		Intent other = deliver(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("urb", "3**Hello**Something new**x"));
		assertEquals(SplashActivity.class.getName(), other.getComponent().getClassName());
	}

	private static GameServer.Request awaitRequest(GameServer server, String action) throws Exception {
		GameServer.Request[] found = new GameServer.Request[1];
		// Polls until some request has the given action, holding the list's lock while iterating.
		// found[0] is overwritten on each match, so the last matching request is returned.
		MainLooper.await(() -> {
			synchronized (server.requests) {
				for (GameServer.Request request : server.requests) {
					found[0] = request.action.equals(action) ? request : found[0];
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void theStartRegistersAndUnregisteringReachesTheServer() throws Exception {
		// Granted before the splash starts, so the splash's start-up runs with phone-state access.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		GameServer server = GameServer.start();
		try {
			Robolectric.setupActivity(SplashActivity.class);
			// The splash starts GCMIntentService with a registration intent. Handling it stores a
			// registration id, which must reach the server as the "c2r" parameter of RegisterC2DM.
			Intent registration = shadowOf(app).getNextStartedService();
			assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
			Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
			String regId = GCMRegistrar.getRegistrationId(app);
			assertEquals(regId, awaitRequest(server, "RegisterC2DM").params.get("c2r"));

			// An "unregistered" registration intent must both send UnregisterC2DM and clear the
			// stored id.
			Robolectric.buildIntentService(GCMIntentService.class,
					new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", "app")).create().handleIntent();
			awaitRequest(server, "UnregisterC2DM");
			assertEquals("", GCMRegistrar.getRegistrationId(app));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running for later
			// tests.
			server.stop();
		}
	}

	@Test
	public void referrerIsKeptUnlessUtmAndAlwaysHandedOn() {
		// A "utm_" referrer goes only to gaInstallData. Any other referrer is also kept as "r" in
		// refPref and handed to the appbrain preferences.
		InstallReferrerReceiver receiver = new InstallReferrerReceiver();
		SharedPreferences ref = app.getSharedPreferences("refPref", Context.MODE_PRIVATE);
		receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
		assertNull(ref.getString("r", null));
		assertEquals("utm_source=ads", app.getSharedPreferences("gaInstallData", 0).getString("referrer", null));
		receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "friend42"));
		assertEquals("friend42", ref.getString("r", null));
		assertEquals("friend42", app.getSharedPreferences("appbrain", 0).getString("referrer", null));
		assertEquals("friend42", app.getSharedPreferences("gaInstallData", 0).getString("referrer", null));
	}
}
