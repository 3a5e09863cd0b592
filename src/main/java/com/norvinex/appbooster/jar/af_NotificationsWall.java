/*
 * Shows the stored notifications full screen as a dialog and switches between their list and an
 * embedded web page. The constructor reads the notifications once from the database and hands that
 * list to af_NotificationAdapter. It then registers the wall in af_NotificationsManager so
 * updateUICount reaches this instance. Dismissing the wall unregisters it and sends the adapter's
 * printables together with the SDK token. The adapter shares the list in memory, so marking items
 * read here changes what the rows show after notifyDataSetChanged.
 */
package com.norvinex.appbooster.jar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvinex.appbooster.jar.tools.af_ImageLoader;
import com.norvinex.appbooster.jar.tools.af_List;
import com.norvinex.appbooster.jar.tools.af_Network;
import com.norvinex.appbooster.jar.tools.af_Notification;
import com.norvinex.appbooster.jar.tools.af_NotificationAdapter;
import com.norvinex.appbooster.jar.tools.af_db;
import com.norvinex.appbooster.jar.tools.af_lang;
import com.norvinex.appbooster.jar.xml.af_xml_notificationswall;

/**
 * Full-screen wall of the stored notifications. The rows' clicks come from af_NotificationAdapter;
 * the wall switches between the list and its web view.
 */
public class af_NotificationsWall extends Dialog implements af_Config {
	/**
	 * swich treats WEBVIEW and FEEDBACK alike; only LIST takes its own branch.
	 */
	public enum MODE { LIST, WEBVIEW, FEEDBACK }

	public static final String FEEDBACK_URL = "http://sdk.vendor.example/ws/sdk/generic/v1/feedback/feedbackForm.php?t=[SDKTOKEN]&did=[DID]";

	public final af_xml_notificationswall wall;
	private final af_NotificationAdapter adapter;
	private final af_List notifications;

	public af_NotificationsWall(final Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		af_ImageLoader.initialize(context);
		wall = new af_xml_notificationswall(context);
		// The database is read once and released at once. Later changes to read state are made in
		// this in-memory list, not read again.
		notifications = af_db.getDBSync(context).getNotifications(context, false);
		af_db.release();
		adapter = new af_NotificationAdapter(context, notifications);
		adapter.setParent(this);
		wall.lv.setAdapter(adapter);

		wall.wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				wall.pb.setVisibility(View.GONE);
			}
		});
		wall.tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		wall.tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks every notification read in the database in the background and in memory
				// right away, so the refreshed count does not wait for the write.
				new af_db.setEventAllReadAsyncTask().execute(context);
				for (af_Notification notification : notifications) {
					notification.read = true;
				}
				updateCount(true);
			}
		});
		wall.tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The feedback URL's bracketed placeholders go through af_Network.tweakUrl before
				// it is loaded.
				swich(MODE.FEEDBACK, af_Network.tweakUrl(context, FEEDBACK_URL, null, 0),
						af_lang.getInstance(context).getLocalizedString("SENDFEEDBACK"));
			}
		});
		wall.tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swich(MODE.LIST, null, null);
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Unregisters first, so a later updateUICount no longer reaches a closed wall.
				af_NotificationsManager.getInstance().wall = null;
				new af_Network.sendEventsAsyncTask(context).execute(adapter.getPrintables(),
						af_NotificationsManager.getInstance().sdktoken);
			}
		});
		setContentView(wall);
		// Registered only after the views and listeners exist, so an updateUICount from elsewhere
		// finds a complete wall.
		af_NotificationsManager.getInstance().wall = this;
		updateCount(false);
	}

	/**
	 * LIST shows the rows; WEBVIEW and FEEDBACK load url in the web view under the given title.
	 */
	public void swich(MODE mode, String url, String title) {
		// Stops any page still loading, shows child 0 of both switchers and refreshes the header
		// count and the rows.
		if (mode == MODE.LIST) {
			wall.wv.stopLoading();
			wall.vs.setDisplayedChild(0);
			wall.bvs.setDisplayedChild(0);
			updateCount(true);
		} else {
			wall.pb.setVisibility(View.VISIBLE);
			wall.wv.loadUrl(url);
			wall.vs.setDisplayedChild(1);
			wall.bvs.setDisplayedChild(1);
			wall.tv_notifications.setText(title);
		}
	}

	void updateCount(boolean refreshList) {
		int unread = 0;
		for (af_Notification notification : notifications) {
			if (!notification.read) {
				unread++;
			}
		}
		// While the web view is up, the header shows the title given to swich, so the count is
		// written only while the list, child 0, is shown. For example, five notifications with two
		// read give "(3)".
		if (wall.vs.getDisplayedChild() == 0) {
			wall.tv_notifications.setText(af_lang.getInstance(getContext()).getLocalizedString("NOTIFICATIONS") + " (" + unread + ")");
		}
		if (refreshList) {
			adapter.notifyDataSetChanged();
		}
	}
}
