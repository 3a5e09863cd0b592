/*
 * Reads Configuration.screenLayout and DisplayMetrics.densityDpi through reflection, so callers
 * work even where those fields are absent. The static initializer looks each field up once. The
 * has_ methods report whether the lookup succeeded. The try_get_ methods return the field's value,
 * or a fixed fallback when the field is missing or cannot be read.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Field;

public class af_Reflect {
	public final static String TAG = "af_Reflect";

	/**
	 * These copies double as the fallbacks: SCREENLAYOUT_SIZE_SMALL for screenLayout and
	 * DENSITY_LOW for densityDpi.
	 */
	public static int SCREENLAYOUT_SIZE_MASK = Configuration.SCREENLAYOUT_SIZE_MASK;
	public static int SCREENLAYOUT_SIZE_SMALL = Configuration.SCREENLAYOUT_SIZE_SMALL;
	public static int DENSITY_LOW = DisplayMetrics.DENSITY_LOW;

	private static Field mConfiguration_screenLayout = null;
	private static Field mDisplayMetrics_densityDpi = null;
	
	static {
		initCompatibility();
	}

	// Init compatibility backward for repeated methods / fields
	private static void initCompatibility() {
	
		// android.content.res.Configuration & android.util.DisplayMetrics

		try {
			// Lookup failures are swallowed and leave the Field null, which every has_ and
			// try_get_ method checks.
			mConfiguration_screenLayout = Configuration.class.getDeclaredField("screenLayout");
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}

		try {
			mDisplayMetrics_densityDpi = DisplayMetrics.class.getDeclaredField("densityDpi");
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}

	}

	// android.content.res.Configuration.screenLayout (int)
	public static boolean has_screenLayout() {
		if (mConfiguration_screenLayout != null)
			return true;
		else
			return false;
	}

	public static int try_get_screenLayout(Configuration configuration) {

		int result = SCREENLAYOUT_SIZE_SMALL;

		if (mConfiguration_screenLayout != null) {
			try {
				// The raw value is returned unmasked and can carry bits beyond the size;
				// SCREENLAYOUT_SIZE_MASK isolates the size part.
				result = mConfiguration_screenLayout.getInt(configuration);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "screenLayout not supported");
			} catch (IllegalAccessException e) {
				Log.e(TAG, "screenLayout not supported");
			} catch (NullPointerException e) {
				Log.e(TAG, "screenLayout not supported");
			}
		} else {
			Log.d(TAG, "screenLayout not supported");
		}

		return result;
	}

	// android.util.DisplayMetrics.densityDpi (int)
	public static boolean has_densityDpi() {
		if (mDisplayMetrics_densityDpi != null)
			return true;
		else
			return false;
	}

	public static int try_get_densityDpi(DisplayMetrics displayMetrics) {

		int result = DENSITY_LOW;

		if (mDisplayMetrics_densityDpi != null) {			
			try {
				// A null displayMetrics throws NullPointerException and yields DENSITY_LOW, just
				// as a missing field does.
				result = mDisplayMetrics_densityDpi.getInt(displayMetrics);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "densityDpi not supported");
			} catch (IllegalAccessException e) {
				Log.e(TAG, "densityDpi not supported");
			} catch (NullPointerException e) {
				Log.e(TAG, "densityDpi not supported");
			}
		} else {
			Log.d(TAG, "densityDpi not supported");
		}

		return result;
	}
}
