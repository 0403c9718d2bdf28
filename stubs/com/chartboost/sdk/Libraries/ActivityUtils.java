/*
 * Stand-in for the Chartboost SDK's ActivityUtils (the SDK is served by no registry): the activity
 * that the SDK tracks for a given one, which here is the activity itself.
 */
package com.chartboost.sdk.Libraries;

import android.app.Activity;

public final class ActivityUtils {
	public static Activity getActivity(Activity activity) {
		return activity;
	}
}
