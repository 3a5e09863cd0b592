/*
 * Talks to the remote notification service using Apache HttpClient. tweakUrl fills placeholders in
 * server-supplied URLs, and resolveUrl follows a URL to the address it finally lands on.
 * getNotifications builds the fetch request, and sendEventsAsyncTask uploads queued events.
 * Requests go through getRequest or postRequest, each of which builds its own client per call and
 * turns a handled failure into null, so callers must treat null as "no answer". Event upload
 * combines rows stored in af_db with in-memory printables and clears both only when the server
 * replies exactly ACK.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvinex.appbooster.jar.af_Config;
import com.norvinex.appbooster.jar.af_NotificationsManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.OpenUDID.OpenUDID_manager;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for operations with remote server
 *
 */
public class af_Network implements af_Config {
	static final String TAG = af_Network.class.getName();
	/**
	 * Chooses the transport in getNotifications; only the exact string GET selects the
	 * query-string branch, and any other value uses the form POST.
	 */
	static final String METHOD = "POST";

	/**
	 * The id returned here is sent as deviceid in every request this class builds, and it also
	 * fills the [DID] placeholder in tweakUrl.
	 */
	public static String getDeviceID(Context context) {
		return OpenUDID_manager.getOpenUDID();
	}

	/**
	 * Replace place holder in the url by associated values
	 */
	public static String tweakUrl(Context context, String url, Integer nid, int type) {
		// A null url returns at once, before the manager singleton or the device id is looked up.
		if (url == null)
			return null;

		// String.replace is literal rather than regex and replaces every occurrence. Example: with
		// type 2 and nid 41, a URL containing t=[TYPE]&n=[NID] ends up with t=2&n=41.
		String tweaked = url.replace("[SDKTOKEN]", af_NotificationsManager.getInstance().sdktoken);
		tweaked = tweaked.replace("[DID]", getDeviceID(context));
		tweaked = tweaked.replace("[TYPE]", String.valueOf(type));
		// With a null nid, any [NID] placeholder is left in the result unchanged.
		if (nid != null) {
			tweaked = tweaked.replace("[NID]", nid.toString());
		}
		return tweaked;
	}

	/**
	 * Issues a GET and lets the client follow any redirects. It then rebuilds the last address
	 * requested from two things held in the execution context: the target host's string form
	 * (scheme, name and any port) followed by the request URI. It returns null on a protocol or
	 * I/O failure.
	 */
	public static String resolveUrl(Context context, String url) {
		HttpClient client = getNewHttpClient();
		try {
			HttpContext localContext = new BasicHttpContext();
			client.execute(new HttpGet(url), localContext);
			HttpHost currentHost = (HttpHost)localContext.getAttribute(
					ExecutionContext.HTTP_TARGET_HOST);
			HttpUriRequest currentReq = (HttpUriRequest)localContext.getAttribute(
					ExecutionContext.HTTP_REQUEST);
			return currentHost.toString() + currentReq.getURI().toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the successful return, because each call builds its
			// own client and connection manager.
			client.getConnectionManager().shutdown();
		}
		return null;
	}


	/**
	 * deviceid and sdktoken are always sent. config is sent only when bundleVersion is non-null,
	 * autorefresh=1 only when autoRefresh is set, and timestamp=0 only when lastSync is negative;
	 * a lastSync of zero or more adds nothing. The result is the raw response body or null.
	 */
	public static String getNotifications(Context context, String sdkToken, String bundleVersion, boolean autoRefresh, long lastSync) {
		String result = null;

		// METHOD is POST, so the else branch below is the one that runs; this branch builds the
		// same fields as a query string.
		if (METHOD.equals("GET")) {
			String query = "";

			query = query + "?deviceid=" + af_Network.getDeviceID(context);
			query = query + "&sdktoken=" + sdkToken;

			if (bundleVersion != null)
				query = query + "&config=" + bundleVersion;
			if (autoRefresh)
				query = query + "&autorefresh=1";

			if (lastSync < 0)// be sure to get all notifications
				query = query + "&timestamp=0";

			String url = "http://sdk.vendor.example/ws/sdk/generic/v1/notifications.php" + query;
			result = af_Network.getRequest(url);
		} else {
			// The same fields as the branch above, handed to postRequest to be sent form-encoded
			// in UTF-8.
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("deviceid", af_Network.getDeviceID(context)));
			postParams.add(new BasicNameValuePair("sdktoken", sdkToken));
			if (bundleVersion != null)
				postParams.add(new BasicNameValuePair("config", bundleVersion));
			if (autoRefresh)
				postParams.add(new BasicNameValuePair("autorefresh", "1"));
			if (lastSync < 0)
				postParams.add(new BasicNameValuePair("timestamp", "0"));

			result = af_Network.postRequest("http://sdk.vendor.example/ws/sdk/generic/v1/notifications.php", postParams);
		}
		return result;
	}

	/**
	 * Returns the response body decoded as UTF-8. It returns null when the response has no entity,
	 * or when a protocol, I/O or out-of-memory error occurs; each of these failures is logged
	 * together with the URL.
	 */
	public static String getRequest(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);

		try {
			HttpResponse response = httpclient.execute(get);
			HttpEntity entity = response.getEntity();

			if (entity != null)
				return EntityUtils.toString(entity, "utf-8");
		} catch (ClientProtocolException e) {
			Log.e(TAG,"connect() : protocol error : " + url + ":"+ e);
		} catch (IOException e) {
			Log.e(TAG,"connect() : IO error : " + url + ":"+ e);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "connect() : OutOfMemory error : " + url + ":"+ e);
		}
		return null; //an error occurred

	}

	/**
	 * Sets HTTP/1.1 and a UTF-8 content charset. It turns off Expect: 100-continue, so the form
	 * body goes out with the headers instead of after an interim 100 reply.
	 */
	private static HttpParams createParamsForPosting( ) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(		params, HttpVersion.HTTP_1_1		);
		HttpProtocolParams.setContentCharset(	params, "utf-8"				);
		HttpProtocolParams.setUseExpectContinue(params, false					);
		return params;
	}

	private static String postRequest(String url, List<NameValuePair> params) {

		HttpParams httpParams = createParamsForPosting( );
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.setParams(httpParams);

		HttpPost httppost = new HttpPost(url);

		try {

			// The form fields become an application/x-www-form-urlencoded body;
			// UnsupportedEncodingException below can only come from this constructor.
			HttpEntity body = new UrlEncodedFormEntity(params, "utf-8");

			httppost.setEntity(body);
			ResponseHandler<String> handler = new BasicResponseHandler();
			// BasicResponseHandler returns the body only for status codes below 300. A status of
			// 300 or above makes it throw HttpResponseException, a ClientProtocolException, so the
			// call ends in the first catch and returns null.
			return httpclient.execute(httppost, handler);

		} catch (ClientProtocolException ex) {
			Log.e(TAG, "Client protocol " + ex);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Error to send data " + e);
		} catch (IOException e) {
			Log.e(TAG, "IO error " + e);
		}

		return null; //an error occurred
	}



	//get an apache HttpClient supporting  SSL
	private static HttpClient getNewHttpClient() {
		// Registers plain http on port 80 and https on 443 with a thread-safe connection manager.
		// If any step throws, a default client is returned instead, so callers always receive a
		// client.
		try {
			// default factory: checks server certificates and host names
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * Expects args[0] to be an af_Printables and args[1] the sdk token string; any other types
	 * fail their casts on the background thread. The task returns nothing, and its effects are the
	 * upload plus, on ACK, the clearing of both event sources.
	 */
	public static class sendEventsAsyncTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Used to read the device id and to open the event database, both on the background
		 * thread.
		 */
		Context context;
		public sendEventsAsyncTask(Context context) {
			this.context = context;
		}
		@Override
		protected Void doInBackground(Object... args) {

			af_Printables printables = (af_Printables) args[0];
			String sdkToken = (String)args[1];

			af_db db = af_db.getDBSync(context);
			List<af_db.Event> rows = db.getEvents();

			// fast check of no events, stored or printed
			if (rows.size() == 0 && printables.isEmpty()) return null;

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("deviceid", af_Network.getDeviceID(context)));
			params.add(new BasicNameValuePair("sdktoken", sdkToken));

			// the JSON way
			JSONArray events = new JSONArray();

			try {
				// Time is in seconds. Stored events and printables send their age, now minus their
				// creation time, and the closing packet sends now itself. Example: a printable
				// stamped at 1000 with now at 1060 is sent with t equal to 60.
				long now = System.currentTimeMillis() / 1000;

				for (af_db.Event event : rows) {

					JSONObject jsonObj = new JSONObject();
					// Each entry uses short keys: id, e (event type) and t (time); ta is added
					// only when a target app id exists.
					jsonObj.put("id", event.notificationId);
					jsonObj.put("e", event.type);
					jsonObj.put("t", now - event.creationDate);

					if (event.targetAppid != null) {
						jsonObj.put("ta", event.targetAppid); // optional
					}
					events.put(jsonObj);
				}

				for (af_Printables.af_Printable printable : printables) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("id", printable.id);
					jsonObj.put("e", printable.event);
					jsonObj.put("t", now - printable.timestamp);
					events.put(jsonObj);
				}

				// Timestamp event 'packet'
				JSONObject jsonObj = new JSONObject();
				// org.json drops a key whose put value is null, so this closing object carries
				// only e and t.
				jsonObj.put("id", null);
				jsonObj.put("e", "5");
				jsonObj.put("t", now);
				events.put(jsonObj);


			} catch (JSONException e) {
				Log.e(TAG, "Failed to send Event");
			}

			// The whole array travels as the text of a single form field named events.
			params.add(new BasicNameValuePair("events", events.toString()));

			String rst = postRequest("http://sdk.vendor.example/ws/sdk/generic/v1/setevents.php", params);
			// A null result from a failed post, or any reply other than exactly ACK, keeps the
			// stored events and the printables, so a later run sends them again.
			if (rst != null) {
				if (rst.equals("ACK")) {
					// data was sent successfully: remove it
					af_db.getDBSync(context).clearEvents();
					printables.clear();
				}
			}
			return null;
		}
	}
}
