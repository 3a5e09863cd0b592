/*
 * Receives purchasing callbacks and handles only their successful statuses. A user-id lookup
 * writes the id into userIdTarget. A purchase reports its SKU and request id through
 * MoreCoinsActivity.notifyPurchaseComplete, with the application taken from the activity given at
 * construction.
 */
package com.drabeto.incredigame.library;

import android.app.Activity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;

/**
 * Amazon purchasing observer of the More coins screen.
 */
public class PurchaseObserver extends BasePurchasingObserver {
	private final Activity activity;
	private final TextSource userIdTarget;

	public PurchaseObserver(Activity activity, TextSource userIdTarget) {
		super(activity);
		this.activity = activity;
		this.userIdTarget = userIdTarget;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			userIdTarget.setText(response.getUserId());
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		if (response.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			// The request id takes the place that the order id has in the Google Play flow, so
			// both stores report completions through one method.
			MoreCoinsActivity.notifyPurchaseComplete(activity, (MainApplication) activity.getApplication(),
					response.getReceipt().getSku(), response.getRequestId());
		}
	}
}
