// Stand-in for Amazon's in-app purchasing client: the purchase answer.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
	/**
	 * Amazon's client also has INVALID_SKU and ALREADY_ENTITLED statuses.
	 */
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

	private final String requestId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	public PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.status = status;
		this.receipt = receipt;
	}

	public String getRequestId() {
		return requestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	public Receipt getReceipt() {
		return receipt;
	}
}
