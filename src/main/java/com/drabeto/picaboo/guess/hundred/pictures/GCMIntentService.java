/*
 * Handles Google Cloud Messaging events: an incoming message becomes a status-bar notification,
 * and registration changes are reported to the server. A message payload arrives either packed
 * into one "urb" extra or as separate extras, and its numeric type decides what tapping the
 * notification opens. Registration and unregistration send the encrypted device id, plus the
 * encrypted registration id on registration, through AppUtils.sendRequestAsync without a loading
 * dialog.
 */
package com.drabeto.picaboo.guess.hundred.pictures;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.drabeto.incredigame.library.AppUtils;
import com.drabeto.incredigame.library.C2dmInfo;
import com.drabeto.incredigame.library.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");  
	}

	@Override
	protected void onError(Context ctx, String errorId) {
		Log.d("c2dm", "ERROR: " + errorId);
	}

	@Override
	protected void onMessage(Context ctx, Intent intent) {
		Log.w("C2DM", "Received new C2DM message from Server!\n" + intent);
		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Bundle extras = intent.getExtras();
		C2dmInfo c2dmInfo = new C2dmInfo();

		String urb = extras.getString("urb");

		String title;
		String message;
		String extraData;
		int type;
		
		if (urb != null) {
			// StringTokenizer treats "**" as a set of delimiter characters, so any run of
			// asterisks separates tokens: "1**Hi**Body**x" gives type 1, title "Hi", message
			// "Body" and extra "x". Fewer than four tokens throws NoSuchElementException, and a
			// non-numeric type throws NumberFormatException.
			StringTokenizer parser = new StringTokenizer(urb, "**");
			type = Integer.parseInt(parser.nextToken());
			title = parser.nextToken();
			message = parser.nextToken();
			extraData = parser.nextToken();
		} else {
			
			type = Integer.parseInt(extras.getString("type"));
			title = extras.getString("title");
			message = extras.getString("message");
			extraData = extras.getString("extra.data");
		}
		// The type and extra data go into c2dmInfo, but only case 2 attaches it to the intent.
		c2dmInfo.setNotificationId(type);
		c2dmInfo.setMessage(extraData);

		Intent notificationIntent = null;
		switch (type) {
		case 1:
			// Open URL
			notificationIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(extraData));
			break;

		case 2:
			// Open the app with the notification info
			String key = ctx.getPackageName() + ".c2dmInfo";

			notificationIntent = new Intent(ctx, SplashActivity.class);
			notificationIntent.putExtra(key, c2dmInfo);
			break;

		default:
			// Any other type opens the app
			notificationIntent = new Intent(ctx, SplashActivity.class);
			break;
		}

		Notification notification = new Notification(R.drawable.ic_launcher,
				title, System.currentTimeMillis());
		// Auto cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Set the info for the views that show in the notification panel.
		notification
				.setLatestEventInfo(ctx, title, message, PendingIntent
						.getActivity(ctx, 0, notificationIntent,
								PendingIntent.FLAG_UPDATE_CURRENT));

		// Tag and id are the same for every message, so a new notification replaces one that is
		// still showing; FLAG_UPDATE_CURRENT likewise swaps in the new intent's extras for the
		// pending intent with request code 0.
		String notificationTag = ctx.getPackageName() + "c2dmMsg";
		notificationManager.notify(notificationTag, 2, notification);
		
		
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("C2DM", "Received: registrationId = " + regId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Both ids are encrypted with AppUtils.encrypt, so they use whichever key
		// MainApplication.useDeskey2 selects at that moment.
		params.add(new BasicNameValuePair("se", AppUtils.encrypt(AppUtils.getDeviceId(context))));
		params.add(new BasicNameValuePair("c2r", AppUtils.encrypt(regId)));
		AppUtils.sendRequestAsync(context, "RegisterC2DM.action", params, false);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("se", AppUtils.encrypt(AppUtils.getDeviceId(context))));
		AppUtils.sendRequestAsync(context, "UnregisterC2DM.action", params, false);
	}

}
