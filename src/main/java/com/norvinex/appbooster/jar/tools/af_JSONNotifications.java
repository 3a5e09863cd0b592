/*
 * Parses a server JSON response into notifications, a poll timestamp and per-type limits.
 * getNotifications turns each element of "notifications" into an af_Notification. Elements whose
 * package is installed get a database event and are left out; the rest are kept with their raw
 * JSON as metadata. getTypeLimits saves setTypeLimits in preferences, so the last limits received
 * still apply when a later response omits them.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvinex.appbooster.jar.af_Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class af_JSONNotifications extends JSONObject implements af_Config {
	
	public af_JSONNotifications(String json) throws JSONException {
		super(json);
	}
	
	public af_Notification getNotification(Context context)throws JSONException{
		return getNotification(context,this);
	}
	
	public long getLastPoll() {
		
		return optLong("lastpoll", -1);
	}

	public af_List getNotifications(Context context , af_db db) throws JSONException {
		

		af_List notifs = new af_List();
		
		JSONArray array = getJSONArray("notifications");
		for (int i=0; i<array.length(); i++) { //extract notifs
			
			af_Notification notif = getNotification(context, array.getJSONObject(i)); 
			
			Log.e("af_ArrayList"," from network<"+notif.type+"> "+notif.id);
			ApplicationInfo info = null;
			// getApplicationInfo succeeds only for installed packages, so info stays null for
			// absent apps and for entries without a package name.
			if (notif.packageName!=null)
				try {

					info = context.getPackageManager().getApplicationInfo(notif.packageName, 0);
					db.setEvent(notif, "7");
				} catch (PackageManager.NameNotFoundException e) {

					
				}
			if (info==null)//we do not add notification about already installed apps
			{
				notif.metadata = array.getJSONObject(i).toString();
				notifs.add(notif);
			}
		}
		
		return  notifs;
	}


	
	public af_ListTypeLimits getTypeLimits(Context context) throws JSONException {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		
		//extract type limits if present
		JSONArray array = optJSONArray("setTypeLimits");
		// With neither a response array nor a saved copy, an empty list is returned. Otherwise the
		// array, from the response or else from preferences, is written back, and each entry
		// becomes a limit whose min defaults to 0 and max to -1.
		if (array!=null || prefs.getString("TypeLimits", null)!=null)
		{
			af_ListTypeLimits typeLimits;
			if (array==null  && prefs.getString("TypeLimits", null)!=null)
			    array = new JSONArray(prefs.getString("TypeLimits", null));
			if (array!=null){
				SharedPreferences.Editor  prefedit = prefs.edit();
				prefedit.putString("TypeLimits", array.toString()); //used if not sent by network next time
				prefedit.commit();	
			}
			
			
			typeLimits = new af_ListTypeLimits();
			for (int i=0; i<array.length(); i++) {
				JSONObject limit = array.getJSONObject(i);
				typeLimits.add(typeLimits.new af_TypeLimits(limit.getInt("id"), limit.optInt("min", 0), limit.optInt("max", -1)));
			}
			return typeLimits;
		}
		return new af_ListTypeLimits();

	}

	
	private af_Notification getNotification(Context context, JSONObject json)throws JSONException{
		af_Notification notif = new af_Notification();
		notif.priority = json.optInt("priority", 2);
		// type, id, title and content are required. A missing one throws JSONException and aborts
		// the whole getNotifications call; the other keys fall back to defaults.
		notif.type = json.getInt("type");
		notif.id = json.getInt("id");
		notif.title = json.getString("title");
		notif.dropToBottom = json.optInt("dropToBottom", 1)==1;
		notif.content = json.getString("content");
		notif.packageName = json.optString("packageName",null);
		notif.iconurl = json.optString("icon_url", null);
		notif.smalliconurl = json.optString("small_icon_url", null);
		notif.action = json.optString("action", null);
		notif.url = json.optString("url",null);
		notif.release_date = json.optLong("release_date");
		notif.expiration_date=json.optLong("expiration_date");
		notif.target_appid = json.optString("target_appid", null);
		
		if (json.optString("bgcolor", null)!=null){
			// bgcolor holds hex digits without the hash, so FF0000 is parsed as #FF0000. An absent
			// key leaves the colour null.
			notif.bgcolor = Color.parseColor("#"+json.optString("bgcolor", "FFFFFF"));
		}else notif.bgcolor = null;
		
		
		
		
		notif.read = false;
		
		int sponsored = json.optInt("sponsored", -1);
		// With no sponsored key, types 6 and 7 count as sponsored. An explicit value counts only
		// above 1, so 1 means not sponsored.
		if (sponsored==-1)
			notif.sponsored = notif.type==6 || notif.type == 7;
		else notif.sponsored = sponsored>1;
		
		if(json.optString("sponsoredLabel", null)!=null){
			notif.sponsoredLabel= json.optString("sponsoredLabel");
		}else{
			notif.sponsoredLabel = af_lang.getInstance(context).getLocalizedString("SPONSORED");
		}
		int more = json.optInt("more", -1);
		// With no more key, goOut holds for types below 10 or any entry with an action. An
		// explicit value again must exceed 1.
		if (more==-1)
			notif.goOut = notif.type < 10 || notif.action != null;
		else notif.goOut = more>1;
		
		if(json.optString("typeLabel", null)!=null){
			notif.moreLabel= json.optString("typeLabel");
		}else{
			notif.moreLabel = af_lang.getInstance(context).getLocalizedString("MORE");
		}
		
		if(json.optString("typeImage", null)!=null){
			notif.moreImage= json.getString("typeImage");
		}else{
			notif.moreImage = "http://static.sdk-host.example/sdk/android/moreArrow.png";
		}
		
		notif.test=json.optBoolean("test", false);
		notif.count = json.optInt("count", 1);
		notif.maxRepeatCount = json.optInt("maxRepeatCount", 0);
		notif.repeatInterval = json.optLong("repeatInterval", 0);
		return  notif;
	}
	
}
