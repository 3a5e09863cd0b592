package com.drabeto.incredigame.library;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the library's screens: gives them the application as app and the resource names bare.
 */
public class BaseActivity extends Activity implements AppResources {
	protected MainApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		app = (MainApplication) getApplication();
		super.onCreate(savedInstanceState);
	}
}
