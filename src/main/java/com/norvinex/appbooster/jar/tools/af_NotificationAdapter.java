/*
 * Supplies notification rows to a list on the notifications wall. Each getView builds a new row,
 * records a one-time display entry in printables, loads icons and attaches a click handler. A
 * click first logs an event unless the notification is a test, derives type from action and fills
 * URL placeholders. It then, by type, opens the browser, switches the parent wall to a web or
 * feedback view, or resolves the URL in the background before opening it. It finishes by asking
 * the manager to update its count. parent must be set before types 2, 5, 8 or 9 are clicked.
 */
package com.norvinex.appbooster.jar.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvinex.appbooster.jar.af_Config;
import com.norvinex.appbooster.jar.af_NotificationsManager;
import com.norvinex.appbooster.jar.af_NotificationsWall;
import com.norvinex.appbooster.jar.xml.af_xml_notification;

import java.util.List;

public class af_NotificationAdapter extends BaseAdapter implements af_Config {
	/**
	 * Notifications to display
	 */
	private final List<af_Notification> ns;
	private Context context; 
	/**
	 * Gathers which notifications were shown, one entry per id; callers reach it through
	 * getPrintables.
	 */
	private final af_Printables printables;
	private af_NotificationsWall parent = null;
	
	public af_NotificationAdapter(Context c, List<af_Notification> notifications){
		ns = notifications;
		printables = new af_Printables();
		context = c; 
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setParent(af_NotificationsWall parent) {
		this.parent = parent;
	}
	
	@Override
	public int getCount(){
		return ns == null ? 0 : ns.size();
	}
	
	@Override
	public Object getItem(int pos){
		return ns == null ? null : ns.get(pos);
	}
	
	@Override
	public long getItemId(int pos){return pos;} 
	
    public af_Printables getPrintables(){		
		return printables;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent){

		// convertView is not reused; every call creates a new row view.
		final af_xml_notification row = new af_xml_notification(context, ns.get(pos));

		// Records the display of a row: read rows log event 14 and unread rows log 3.
		// af_Printables ignores repeat ids, so redrawing a row adds nothing.
		printables.add(ns.get(pos).id, ns.get(pos).read ? 14 : 3);

		// The large icon takes precedence; the small icon is drawn beside the title only when
		// there is no large one.
		if (ns.get(pos).iconurl != null) {// current notification has an icon
			af_ImageLoader.start(ns.get(pos).iconurl, row.iv_icon, false, ns.get(pos).read);
		} else if (ns.get(pos).smalliconurl != null) {

			// Converts dp to px with rounding; for example, density 1.33 gives (int)(26.6 + 0.5) =
			// 27 px.
			int size = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f); // 20dp icon
			af_ImageLoader.start(size, ns.get(pos).smalliconurl, row.tv_title, 0, ns.get(pos).read);
		}

		// sponsored takes precedence over goOut, so only one of the two labels is set.
		if (ns.get(pos).sponsored) {
			
			row.tv_sponsored.setText(ns.get(pos).sponsoredLabel);

		} else if (ns.get(pos).goOut) {

			int size = (int) (14 * context.getResources().getDisplayMetrics().density + 0.5f); // 14dp icon
			af_ImageLoader.start(size, ns.get(pos).moreImage, row.tv_sponsored, 2, ns.get(pos).read);
			row.tv_sponsored.setText(ns.get(pos).moreLabel);
		}

		/* Style */
		row.tv_title.setText(ns.get(pos).title);
		row.tv_content.setText(ns.get(pos).content);

		setClicks(row, ns.get(pos));
		return row;

	}
	
	/**
	 * Sets the click handler of an item from list
	 */
	void setClicks(View v, final af_Notification notification) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first click marks the notification read and passes true to the event task;
				// later clicks pass false.
				if (!notification.test) {
					 if (!notification.read) {
						 notification.read = true;
						 
						 new af_db.setEventAsyncTask().execute(context, notification, "1", true);
						 
					 } else {
						 new af_db.setEventAsyncTask().execute(context, notification, "1", false);
					 }
				}
				
				/** Construct type from action in parsed event  */
				if (notification.action != null) {
					if (notification.action.equals("url"))
						notification.type = 3;
					if (notification.action.equals("webview"))
						notification.type = 2;
					if (notification.action.equals("getapps"))
						notification.type = 1; 
				}

				// The tweaked URL is stored back into notification.url, so placeholders are filled
				// on the first click and later clicks find none left to replace.
				notification.url = af_Network.tweakUrl(context, notification.url, notification.id, notification.type);

				switch (notification.type) {
				case 3:
				{
					if (notification.url != null) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.url));
						browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(browserIntent);
						notifyDataSetChanged();
					}
				}
				break;
				case 2:
				case 5:
				case 9: {
					if (notification.url != null) {
						parent.swich(af_NotificationsWall.MODE.WEBVIEW, notification.url, notification.title);
					}
				}
				break;
				// These types go through UrlResolveTask, which follows the URL off the UI thread
				// and then opens the final address in the browser.
				case 1:
				case 4:
				case 6:
				case 7:
				{
					new UrlResolveTask().execute(new String[] { notification.url });
				}
				break;
				case 8:// send feedback button
				{

					// nid is null here, so any [NID] in the feedback URL is left as is, and [TYPE]
					// becomes 0.
					parent.swich(af_NotificationsWall.MODE.FEEDBACK, af_Network.tweakUrl(context, af_NotificationsWall.FEEDBACK_URL, null, 0), af_lang.getInstance(context).getLocalizedString("SENDFEEDBACK"));
				}
				break;
				case 10:
				{
					notifyDataSetChanged();
				}

				break;
				}
				// notify manager of application count
				boolean refreshList = notification.type != 2;
				
			
				af_NotificationsManager.getInstance().updateUICount(refreshList);
			}
		});

	}

	/**
	 * execute must receive a String[] directly. The varargs array is then that same array, which
	 * is why the cast to String[] in doInBackground succeeds.
	 */
	class UrlResolveTask extends AsyncTask {
		ProgressDialog progressDialog = null;

		@Override
		protected Object doInBackground(Object... args) {
			return resolveUrl((String[])args);
		}

		@Override
		protected void onPostExecute(Object url) {
			openUrl((String)url);
		}

		@Override
		protected void onPreExecute() {
			// The dialog can be cancelled by the user; openUrl opens a URL only while the dialog
			// is still showing, so a cancelled load is not opened.
			progressDialog = ProgressDialog.show(context, "", af_lang.getInstance(context).getLocalizedString("LOADING"), true);
			progressDialog.setCancelable(true);
		}




		protected String resolveUrl(String... params) {
			return af_Network.resolveUrl(context, params[0]);
		}

		protected void openUrl(String result) {
			// A null result only dismisses the dialog; no browser is started.
			if (result == null) progressDialog.dismiss();
			if (result != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(browserIntent);
				notifyDataSetChanged();
			}

		}
	}
	
	public class JavaScriptInterface {
	    Handler mHandler;

	    JavaScriptInterface(Handler h) {
	            mHandler = h;
	    }

	    /**
	     * Posts a message whose data bundle holds action=close to the handler supplied at
	     * construction, so the handler's own thread carries out the close.
	     */
	    public void close() {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("action", "close");
            msg.setData(bundle);
            mHandler.sendMessage(msg);
	    }
	}
}
