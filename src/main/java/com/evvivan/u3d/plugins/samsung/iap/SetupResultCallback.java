/*
 * Code 0 hands control to onSetupSucceeded. Any other code reports 2 as both status and error
 * code, fails a waiting purchase and clears setupInProgress.
 */
package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Handles the setup result reported once the IAP service connection is bound.
 */
class SetupResultCallback implements SetupCallback {
	final SamsungIapPlugin plugin;

	SetupResultCallback(final SamsungIapPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onSetupResult(final int resultCode) {

		if (resultCode == 0) {
			plugin.onSetupSucceeded();
		} else {
			UnityBridge.getInstance().sendStatus(false, 2);
			UnityBridge.getInstance().sendErrorCode(false, 2);
			// A purchase started before setup finished gets an item-specific error, and the
			// request is cleared so none stays attached after the failed setup.
			if (plugin.currentRequest != null) {
				UnityBridge.getInstance().sendPurchaseError(
						plugin.currentRequest.itemId,
						"IAP is not supported.");
				plugin.currentRequest = null;
			}
			plugin.setupInProgress = false;
		}
	}

}
