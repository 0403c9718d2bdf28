/*
 * Stand-in for Amazon's IAP v1 GetUserIdResponse (the Amazon Appstore SDK is served by no registry):
 * the store's user.
 */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
	private final String userId;

	GetUserIdResponse(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
