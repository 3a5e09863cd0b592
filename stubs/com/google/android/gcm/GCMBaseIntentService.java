// Stand-in for Google Cloud Messaging's client library: turns delivered intents into the
// service's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// The library routes deleted-messages notices to onDeletedMessages; here every RECEIVE
		// intent reaches onMessage.
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			// All errors reach onError here; the library retries SERVICE_NOT_AVAILABLE with
			// backoff first.
			if (error != null) {
				onError(context, error);
			} else if (regId != null) {
				store(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String old = GCMRegistrar.getRegistrationId(context);
				store(context, "");
				onUnregistered(context, old);
			}
		}
	}

	private static void store(Context context, String regId) {
		context.getSharedPreferences(GCMRegistrar.PREFS, Context.MODE_PRIVATE).edit()
				.putString("regId", regId).commit();
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
