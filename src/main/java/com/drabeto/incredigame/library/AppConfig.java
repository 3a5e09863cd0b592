package com.drabeto.incredigame.library;

import java.util.regex.Pattern;

/**
 * Server address, encryption keys and input patterns shared by the library's screens.
 */
public class AppConfig {
	/** 24-byte TripleDES keys; MainApplication.useDeskey2 picks the second. */
	public static final byte[] DES_KEY_1 = "incredigame-des-key-one!".getBytes();
	public static final byte[] DES_KEY_2 = "incredigame-des-key-two!".getBytes();

	public static final Pattern EMAIL_PATTERN = Pattern.compile(
			"[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/** The game server; requests go to serverUrl + action. */
	public static String serverUrl = "https://localhost:8443/incredigame/";

	public static final String IMAGE_BASE_URL = serverUrl + "images/";
}
