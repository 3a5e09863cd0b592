package com.norvinex.appbooster.jar.tools;

import android.util.Base64;

/**
 * Base64 in the URL- and file-safe alphabet, on one line.
 */
public class af_Base64 {
	public static String encodeBytes(byte[] source) {
		return Base64.encodeToString(source, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
