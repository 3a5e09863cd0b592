/*
 * Callback for a failed connection; SplashActivity implements it by showing an alert and exiting.
 */
package com.drabeto.incredigame.library;

public interface LoginCallback {

	public void onConnectionFailed();
	
}
