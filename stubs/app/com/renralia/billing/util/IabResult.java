/*
 * Stand-in for the outside in-app billing helper library (com.renralia.billing.util), which no
 * package registry serves: the result of a billing operation, a response code and a message.
 * Codes as BillingMain reads them: 0 OK, 7 item already owned, anything else a failure.
 */
package com.renralia.billing.util;

public class IabResult {

	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_USER_CANCELED = 1;
	public static final int RESPONSE_ITEM_ALREADY_OWNED = 7;

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
