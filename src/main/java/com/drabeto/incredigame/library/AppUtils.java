/*
 * Static helpers shared across the app's screens: they read device and app identity, encrypt and
 * decrypt strings for server traffic, send server requests on a background thread, unpack response
 * text, and show dialogs, popups and toasts. Encryption and decryption both pick their Triple DES
 * key from the static MainApplication.useDeskey2 flag, so text decrypts correctly only under the
 * same flag setting it was encrypted with. readResponseText can decrypt a whole response body, and
 * parseResponseText splits a leading session id off response text and either stores it in
 * MainApplication or compares it with the stored one. The Facebook and Tapjoy helpers wrap those
 * SDKs, and several UI helpers go through startPopup, which launches the Popup activity.
 */
package com.drabeto.incredigame.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.googlecode.gwt.crypto.client.TripleDesCipher;
import com.tapjoy.TapjoyConnect;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection of miscellaneous utility functions
 * 
 */
public class AppUtils {
	
	/**
	 * Returns the installed versionCode, not the versionName, as a string; any lookup failure
	 * falls back to "1", so the result is never null.
	 */
	public static String getAppVersion(Context context) {
		String version = "1";
		try {
		    version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			Log.e("UTILS", "Error getting version sending 1 as defualt");
		}
		
		
		return version;
	}
	
	/**
	 * Connects with the app id and secret key from string resources, then asks the instance to
	 * cache videos; a failure while caching is only printed and does not undo the connect request.
	 */
	public static void initTapjoy(Context context) {		
		TapjoyConnect.requestTapjoyConnect(context, context.getString(AppResources.StringResources.TAPJOY_APP_ID), context.getString(AppResources.StringResources.TAPJOY_SECRET_KEY));
		try {
			TapjoyConnect.getTapjoyConnectInstance().cacheVideos();	
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Encrypts the given string using the app encryption key
	 * 
	 * @param str
	 *            The string to be encrypted
	 * @return
	 */
	public static String encrypt(String str) {
		String result = null;
		TripleDesCipher cd = new TripleDesCipher();
		// The key is chosen from the flag at call time, and decrypt reads the same flag the same
		// way.
		cd.setKey((MainApplication.useDeskey2)? AppConfig.DES_KEY_2 : AppConfig.DES_KEY_1);
		try {
			// A null input skips encryption and returns null; a cipher error also yields null
			// after logging, so the result alone does not tell the two cases apart.
			if (str != null)
				result = cd.encrypt(str);
		} catch (Exception e) {
			Log.d("UTILS", "Error on encryption of: " + str);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Decrypts a string from its encrypted format
	 * 
	 * @param str
	 *            The string in encrypted format
	 * @return
	 */
	public static String decrypt(String str) {
		String result = null;
		// Null input returns null without building a cipher; an exception from the cipher is
		// logged and also leaves the result null.
		if (str != null) {
			TripleDesCipher cd = new TripleDesCipher();
			cd.setKey((MainApplication.useDeskey2)? AppConfig.DES_KEY_2 : AppConfig.DES_KEY_1);
			try {
				result = cd.decrypt(str);
			} catch (Exception e) {
				Log.d("UTILS", "Error on decryption of: " + str);
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Sends aysnc request to server with the given url and parameters
	 * 
	 * @param context
	 *            The current application context
	 * @param uri
	 *            The URL to which the request is sent
	 * @param params
	 *            The request parameters
	 * @param showDialog
	 *            Whether a loading dialog is shown while the request runs
	 * 
	 */
	public static void sendRequestAsync(Context context, String uri,
			List<NameValuePair> params, boolean showDialog) {
		// The dialog is created and shown on the calling thread before the request thread starts,
		// so with showDialog true this must run on a thread that can show UI; the dialog goes to
		// ServerResponseHandler with the context, and this method returns as soon as the thread is
		// started.
		Dialog d = null;
		if (showDialog)
			d = showLoadingDialog(context);

		ServerResponseHandler r = new ServerResponseHandler(context, d);
		ServerRequestThread t = new ServerRequestThread(params, uri, r, false, context);
		t.start();
	}

	/**
	 * Checks if there is active/open network connection
	 * 
	 * @param ctx
	 *            The current application context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		// getActiveNetworkInfo is null when there is no active network, so the null check must
		// come first; the network then has to be both available and connected for a true result.
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable() && cm
				.getActiveNetworkInfo().isConnected());
	}

	/**
	 * Displays a loading dialog indicating the current app activity/state
	 * 
	 * @param ctx
	 *            The current application context
	 * @return
	 */
	public static Dialog showLoadingDialog(Context ctx) {
		// Touches outside the dialog do not dismiss it; the caller gets the shown dialog and has
		// to dismiss it.
		Dialog d = new ThemedDialog(ctx);
		d.setCanceledOnTouchOutside(false);
		d.show();
		return d;
	}

	/**
	 * Reads the response from the server and optionally decrypts it
	 * 
	 * @param httpResponse
	 *            The http response to read
	 * @param decrypt
	 *            Whether the response text is decrypted
	 * @return
	 */
	public static String readResponseText(HttpResponse httpResponse, boolean decrypt) {
		String text = null;
		try {
			InputStream is = httpResponse.getEntity().getContent();
			BufferedReader bReader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = "";
			// readLine drops line terminators, so a multi-line body such as "ab\ncd" is joined as
			// "abcd" before any decryption.
			while ((line = bReader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			// Decryption runs on the whole joined text; if it fails, decrypt returns null and so
			// does this method.
			if(decrypt){
				text = sb.toString();
				text = decrypt(text);
			}else{
				text = sb.toString();
			}
		} catch (Exception e) {
			// logMessage discards the message, so a read failure shows only as a null result.
			logMessage("UTILS", "error in reading response text");
		}
		return text;
	}

	/**
	 * Parses the actual repsonse text out of the whole text read from the
	 * server
	 * 
	 * @param txt
	 *            The text to parse
	 * @return
	 */
	public static String parseResponseText(String txt, boolean matchSession , Context ctx) {

		
		try {

			// Element 0 is the session id, and the result is everything after the first separator:
			// with a separator of "#", "S1#A#B" gives session id "S1" and result "A#B".
			String[] elements = txt.split(MainApplication.RESPONSE_ELEMENTS_SEPARATOR);
			String sessionId = elements[0];
			// With matchSession true, a missing or different stored id is only logged and parsing
			// continues; otherwise the incoming id replaces the stored one.
			if(matchSession){
				String oldSessionId = ((MainApplication) ctx.getApplicationContext()).getSessionId();
				if(oldSessionId == null || !oldSessionId.equals(sessionId)){
					Log.d("UTILS", "not same session id old = " + oldSessionId + " new " + sessionId);
				}
			}else{		
				((MainApplication) ctx.getApplicationContext()).setSessionId(sessionId);
			}
			

			String res = txt
					.substring(txt
							.indexOf(MainApplication.RESPONSE_ELEMENTS_SEPARATOR)
							+ MainApplication.RESPONSE_ELEMENTS_SEPARATOR.length());
		
			return res;
		} catch (Exception e) {
			// A null txt or any other failure is logged and makes the method return null.
			Log.d("UTILS", "Cant parse response text " + txt, e);
		}
		return null;
	}

	/**
	 * Logging hook; messages are discarded
	 * 
	 * @param Tag
	 * @param text
	 */
	public static void logMessage(String Tag, String text) {
	}

	/**
	 * Gets the user current device id as string
	 * 
	 * @param ctx
	 *            The current application context
	 * @return
	 */
	public static String getDeviceId(Context ctx) {
		String id = "";
		TelephonyManager manager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		id = manager.getDeviceId();

		// The telephony id is preferred; when it is null or whitespace-only, the ANDROID_ID from
		// Settings.Secure is used instead.
		if (isNullOrBlank(id)) {
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * Checks if the given string is blank i.e 0 length or only whitespace
	 * 
	 * @param str
	 *            The string to check
	 * @return
	 */
	public static boolean isBlank(String str) {
		// str must not be null. "" and "   " both give true, and " a " gives false; the length
		// check catches the empty string, and trim covers whitespace-only input.
		return (str.length() == 0 || str.trim().equals(""));
	}

	/**
	 * Checks if the length of the given string is below the given length
	 * ignoring leading and trailing whitespace
	 * 
	 * @param str
	 *            The string to check
	 * @param length
	 *            The maximum length
	 * @return
	 */
	public static boolean isLengthBelow(String str, int length) {
		// Only the trimmed length counts: "  ab  " with length 3 trims to "ab", and 2 < 3 gives
		// true. A null str throws.
		str = str.trim();
		return str.length() < length;
	}

	/**
	 * Displays a generic alert to the user
	 * 
	 * @param ctx
	 *            The current application context
	 * @param message
	 *            The message to display
	 */
	public static void showAlert(final Context ctx, String message) {

		try {
			// The OK button only cancels the dialog; any exception while building or showing it,
			// for example from a context that cannot host a dialog, is printed and swallowed.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					ctx);
			alertDialogBuilder.setPositiveButton(ctx.getResources().getString(AppResources.StringResources.BUTTON_OK),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isValidEmail(String email){
        // The whole string must match AppConfig.EMAIL_PATTERN, not just part of it; a null email
        // makes Pattern.matcher throw.
        return AppConfig.EMAIL_PATTERN.matcher(email).matches();
	}

	
	
	public static boolean isNullOrBlank(String param) {
	    // matches() must cover the whole string, so "" and " \t" count as blank while " a" does
	    // not; unlike isBlank, this accepts null.
	    return param == null || param.matches("^\\s*$");
	}
	
	/**
	 * ctx must be an Activity, because the OK handler casts it and finishes it.
	 */
	public static void showAlertAndExit(final Context ctx, String message) {

		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					ctx);
			alertDialogBuilder.setPositiveButton(ctx.getResources()
					.getString(AppResources.StringResources.BUTTON_OK),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity)ctx).finish();
						}
					});
			alertDialogBuilder.setMessage(message);
			// Back presses cannot dismiss this alert, so OK, which finishes the activity, is the
			// only way to close it.
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void processServerCommand(String [] commandElements , Activity activity) {
		try {
			// Elements 1 to 3 are read as balance, title and message, and element 0 is not read.
			// All three are parsed before any is stored, so a non-numeric balance or a short array
			// stores nothing and shows no popup.
			int balance = Integer.parseInt(commandElements[1]);
			String title = commandElements[2];
			String message = commandElements[3];
			
			((MainApplication)activity.getApplication()).setBalance(balance);
			((MainApplication)activity.getApplication()).setTitle(title);
			((MainApplication)activity.getApplication()).setMessage(message);

			// The popup shows one close button, no second button and the info icon. Request code
			// -1 starts it without expecting a result, and the calling activity is finished right
			// after the popup is launched.
			startPopup(
					activity, 
					activity.getString(AppResources.StringResources.BUTTON_CLOSE), 
					null, 
					title, 
					message, 
					AppResources.DialogResources.ICON_INFO, 
					-1 , true);
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void initFacebook(Activity activity, MainApplication app , String link){
		
		// Replaces any earlier helper on the application object, so later code that reads
		// app.fbHelper sees this instance; read permissions are requested at once.
		app.fbHelper = new FacebookManager(activity, link);
		app.fbHelper.requestReadPermissions();
	}
	
	public static Bundle createFacebookShareParams(Activity activity, String link) {
		 Bundle params = new Bundle();
		 params.putString("name", activity.getString(AppResources.StringResources.FACEBOOK_SHARE_NAME));
		 // The link argument goes under "message", while "link" and "description" come from fields
		 // on MainApplication; the picture is icon.png under AppConfig.IMAGE_BASE_URL.
		 params.putString("message", link);
         params.putString("description", ((MainApplication)activity.getApplication()).descriptionForFacebookShare);
         params.putString("link", ((MainApplication)activity.getApplication()).linkForFacebookShare);
         params.putString("picture", AppConfig.IMAGE_BASE_URL + "icon.png");
         return params;
	}
	
	public static void shareOnFacebook(final Activity activity, String link) {
		try {				
	         final Bundle params = createFacebookShareParams(activity, link);
	         Request.Callback callback= new Request.Callback() {
	             public void onCompleted(Response response) {
	                 // Only a response without error leads to the success popup, and an error
	                 // shows nothing. A missing "id" in the returned object is only logged and
	                 // still counts as success.
	                 if (response.getError() == null) {
	                     JSONObject  jso = response.getGraphObject().getInnerJSONObject();
	                     try {
	                         jso.getString("id");
	                     } catch (JSONException e) {
	                         Log.d("Facebook error", "JSON error " + e.getMessage());
	                     }
	                     
	                     // runOnUiThread makes sure the popup activity is started from the
	                     // activity's UI thread, whatever thread delivers the callback.
	                     activity.runOnUiThread(new Runnable() {
	         				
	                    	
	         				@Override
	         				public void run() {
	         			    		startPopup(
               					activity, 
               					activity.getString(AppResources.StringResources.BUTTON_OK), 
               					null, 
               					activity.getString(AppResources.StringResources.FACEBOOK_SHARE_SUCCESS_TITLE), 
               					activity.getString(AppResources.StringResources.FACEBOOK_SHARE_SUCCESS_TEXT), 
               					AppResources.DialogResources.ICON_SUCCESS, 
               					-1 , 
               					true);
	         				}
	         			});
	                	 
	                 }
	            }
	         };
	         // Posts the bundle to the user's feed with the active session; RequestAsyncTask runs
	         // it in the background, so this method returns before the callback fires.
	         Request request = new Request(Session.getActiveSession(), "me/feed", params, HttpMethod.POST, callback);
	    

	         RequestAsyncTask task = new RequestAsyncTask(request);
	         task.execute();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	public static void startPopup(Activity activity,String button1Text,String button2Text ,String title,String text,int drawable,int requestCode , boolean cancelable){
		Intent popupIntent = new Intent(activity, Popup.class);
		// Each extra key is the package name plus a suffix, e.g. for package "p.q" the title goes
		// under "p.q.title", so any reader of these extras has to build the same keys.
		popupIntent.putExtra(activity.getApplicationContext().getPackageName()+".b1t", button1Text);
		popupIntent.putExtra(activity.getApplicationContext().getPackageName()+".b2t", button2Text);
		popupIntent.putExtra(activity.getApplicationContext().getPackageName()+".title", title);
		popupIntent.putExtra(activity.getApplicationContext().getPackageName()+".text", text);
		// A drawable of 0 means no icon was given and is replaced by ICON_DEFAULT.
		int popupIcon = (drawable == 0? AppResources.DialogResources.ICON_DEFAULT :drawable);
		popupIntent.putExtra(activity.getApplicationContext().getPackageName()+".drawable", popupIcon);
		popupIntent.putExtra(activity.getApplicationContext().getPackageName()+".cancellable", cancelable);
		// -1 means launch without a result; any other value starts the popup for a result returned
		// to the activity under that request code.
		if(requestCode != -1)
			activity.startActivityForResult(popupIntent, requestCode);
		else
			activity.startActivity(popupIntent);
		
	}
	
	 public static void openFacebookPage(Activity activity) {
		 openFacebookProfile(activity);
	}
	
	public static void showOffers(Activity activity){
		// Connects to Tapjoy first when no instance exists yet, so the offers call does not start
		// from a missing instance.
		if(TapjoyConnect.getTapjoyConnectInstance() == null)
			initTapjoy(activity);
		TapjoyConnect.getTapjoyConnectInstance().showOffers();			
	}
	
	public static void openFacebookProfile(Activity activity) {
		try {
			 // getPackageInfo throws when the Facebook app is not installed, and the catch then
			 // opens the mobile web page in a browser instead of the profile URI.
			 activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			 activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000")));
	    } catch (Exception e) {
	    	 activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/example.games.page")));
	    }
		 // The toast appears in both cases, after the view intent has been started.
		 Toast.makeText (activity.getApplicationContext(), 
				 activity.getText (AppResources.StringResources.FACEBOOK_PAGE_TOAST), 
				 Toast.LENGTH_LONG).show();

	}
}
