/*
 * Holds a failed owned-items query's status code, error text and upgrade URL, each set separately;
 * logError writes them in one error line, adding the URL only when one is set.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.util.Log;

/**
 * The failure details of an owned-items query.
 */
class QueryResult {
	private int statusCode;

	private String errorString;

	private String upgradeUrl;

	void setStatusCode(final int statusCode) {
		this.statusCode = statusCode;
	}

	void setErrorString(final String errorString) {
		this.errorString = errorString;
	}

	void setUpgradeUrl(final String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	String getErrorString() {
		return errorString;
	}

	void logError() {
		Log.e("SamsungIapPlugin", "Owned items query failed: " + statusCode + " "
				+ errorString + (upgradeUrl == null ? "" : " " + upgradeUrl));
	}
}
