/*
 * Stand-in for the Chartboost SDK's CBError (the SDK is served by no registry): why an ad could not
 * be loaded or shown, and why a click could not be recorded.
 */
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError {
		NO_APP_ID, NO_HOST_ACTIVITY
	}

	// The placeholder ad records every click, so no click error arises here.
	public enum CBClickError {
	}
}
