/*
 * Builds a JSON description of the device (OS release, model, language, app version code) and
 * keeps the last one in default shared preferences under "config". Callers compare the current
 * description with the saved one to see whether it changed: needUpdate and getOld read that key,
 * and saveConfig writes it.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.norvinex.appbooster.jar.af_Config;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class af_DeviceConfiguration implements af_Config {

	public static String buildConfig(Context context) {
		JSONObject configuration = new JSONObject();
		String conf = null;
		
		try {
			configuration.put("deviceos", URLEncoder.encode(Build.VERSION.RELEASE));
			configuration.put("devicetype", URLEncoder.encode(Build.MODEL));
			configuration.put("sdkVersion", "1");
			configuration.put("locale", Locale.getDefault().getLanguage().toLowerCase());
			configuration.put("appversion", context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).versionCode);
		} catch (JSONException e) {
			// A JSON error yields null. A missing package info only leaves out appversion, and the
			// string is still built from the fields already put.
			return conf;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		conf = configuration.toString();
		return conf;
	}

	public static boolean needUpdate(Context context, String currentConfig) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String oldconfig = prefs.getString("config", null);
		
		// True when nothing has been saved yet or the stored string differs in any character.
		return oldconfig == null || currentConfig.compareTo(oldconfig) != 0;
	}
	
	public static String getOld(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("config", null);
	}
	
	public static void saveConfig(Context context, String config) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putString("config", config);
		e.commit();
	}

}
