/*
 * Saves an install referrer to private preferences unless it starts with "utm_", then forwards the
 * same intent to two other referrer receivers. Each step has its own try block, so a failure in
 * one step, such as an intent with no extras, is printed and the later steps still run.
 */
package com.drabeto.incredigame.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.appbrain.ReferrerReceiver;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String refStr = intent.getExtras().getString("referrer");
			// commit writes synchronously. A new referrer replaces any earlier one under key "r",
			// and every referrer still reaches both receivers below.
			if (refStr != null && !refStr.startsWith("utm_")) {
				SharedPreferences sp = context.getSharedPreferences("refPref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("r", refStr);
				editor.commit();
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			ReferrerReceiver rr = new ReferrerReceiver();
			rr.onReceive(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			CampaignTrackingReceiver refReceiver = new CampaignTrackingReceiver();
			refReceiver.onReceive(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
