// Stand-in for Amazon's in-app purchasing client. There is no Amazon Appstore here: every
// purchase request is answered as not paid; the user id request answers this device's user.
package com.amazon.inapp.purchasing;

public final class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static int requests;

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiatePurchaseRequest(String sku) {
		String requestId = String.valueOf(++requests);
		if (observer != null) {
			observer.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
		}
		return requestId;
	}

	public static String initiateGetUserIdRequest() {
		String requestId = String.valueOf(++requests);
		if (observer != null) {
			observer.onGetUserIdResponse(new GetUserIdResponse(
					GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, "local-" + observer.context.getPackageName()));
		}
		return requestId;
	}
}
