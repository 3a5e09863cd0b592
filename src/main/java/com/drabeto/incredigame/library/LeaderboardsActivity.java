/*
 * A landscape screen whose View-taking handlers each log an analytics event and send an
 * asynchronous leaderboard request. showViewer then passes a response array on to
 * LeaderboardsViewerActivity. The four period handlers share the device id and app version
 * parameters from getCommonParams and differ only in the encrypted period value. The special board
 * calls its own action instead.
 */
package com.drabeto.incredigame.library;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LeaderboardsActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This has to come before setContentView, because Android rejects window feature requests
		// made after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(AppResources.LayoutResources.leaderboards);
		app.trackPageView("LeaderboardsActivity");
	}
	
	/**
	 * Returns a new mutable list on each call so a handler can append its own parameters. The
	 * device id and app version are encrypted before they are sent.
	 */
	private List<NameValuePair> getCommonParams() {
		List<NameValuePair> list = new ArrayList<NameValuePair>(2);
		list.add(new BasicNameValuePair("se", AppUtils.encrypt(AppUtils.getDeviceId(this))));
		list.add(new BasicNameValuePair("cv", AppUtils.encrypt(AppUtils.getAppVersion(this))));
		return list;
	}

	public void getAlltimeLeaderboards(View view) {
		app.trackEvent("Leaderboards-Alltime", "Leaderboards-Alltime", "Leaderboards-Alltime", 1);
		List<NameValuePair> list = getCommonParams();
		// lbp selects the board: -1 here, and 1, 7 and 30 in the daily, weekly and monthly
		// handlers. Only this value and the event names differ between the four.
		list.add(new BasicNameValuePair("lbp", AppUtils.encrypt("-1")));
		AppUtils.sendRequestAsync(this, "GetLeaderboards.action", list, true);
	}
	
	public void getDailyLeaderboards(View view) {
		app.trackEvent("Leaderboards-Daily", "Leaderboards-Daily", "Leaderboards-Daily", 1);
		List<NameValuePair> list = getCommonParams();
		list.add(new BasicNameValuePair("lbp", AppUtils.encrypt("1")));
		AppUtils.sendRequestAsync(this, "GetLeaderboards.action", list, true);
	}
	
	public void getWeeklyLeaderboards(View view) {
		app.trackEvent("Leaderboards-Weekly", "Leaderboards-Weekly", "Leaderboards-Weekly", 1);
		List<NameValuePair> list = getCommonParams();
		list.add(new BasicNameValuePair("lbp", AppUtils.encrypt("7")));
		AppUtils.sendRequestAsync(this, "GetLeaderboards.action", list, true);
	}
	
	public void getMonthlyLeaderboards(View view) {
		app.trackEvent("Leaderboards-Monthly", "Leaderboards-Monthly", "Leaderboards-Monthly", 1);
		List<NameValuePair> list = getCommonParams();
		list.add(new BasicNameValuePair("lbp", AppUtils.encrypt("30")));
		AppUtils.sendRequestAsync(this, "GetLeaderboards.action", list, true);
	}
	
	public void getSpecialLeaderboards(View view) {
		app.trackEvent("Leaderboards-Special", "Leaderboards-Special", "Leaderboards-Special", 1);
		List<NameValuePair> list = getCommonParams();
		list.add(new BasicNameValuePair("se", AppUtils.encrypt(AppUtils.getDeviceId(this))));
		list.add(new BasicNameValuePair("cv", AppUtils.encrypt(AppUtils.getAppVersion(this))));
		AppUtils.sendRequestAsync(this, "GetSpecialLeaderboard.action", list, true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  
	}

	/**
	 * Hands a response array to the viewer screen, which reads it back from the "response" extra.
	 */
	public void showViewer(String[] response) {
		Intent intent = new Intent(this, LeaderboardsViewerActivity.class);
		intent.putExtra("response", response);
		startActivity(intent);
	}
}
