package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Receives the result of binding the IAP service: 0 on success, else a failure code.
 */
interface SetupCallback {
	void onSetupResult(int resultCode);
}
