// Stand-in for the Facebook SDK 3: a request's error.
package com.facebook;

public class FacebookRequestError {
	private final String message;

	public FacebookRequestError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
