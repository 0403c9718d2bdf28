package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Handles the setup result reported once the IAP service connection is bound.
 */
class SetupResultCallback implements SetupCallback {
	final PluginHolder owner;

	SetupResultCallback(final PluginHolder owner) {
		this.owner = owner;
	}

	@Override
	public void onSetupResult(final int resultCode) {

		// Only result code 0 counts as success. Any other code reports failure code 2 to Unity.
		if (resultCode == 0) {
			owner.plugin.onSetupSucceeded();
		} else {
			UnityBridge.getInstance().sendStatus(false, 2);
			UnityBridge.getInstance().sendErrorCode(false, 2);
			// A purchase that was waiting on setup is failed and cleared here.
			if (owner.plugin.currentRequest != null) {
				UnityBridge.getInstance().sendPurchaseError(
						owner.plugin.currentRequest.itemId,
						"IAP is not supported.");
				owner.plugin.currentRequest = null;
			}
			// Clearing the flag lets setup be started again.
			owner.plugin.setupInProgress = false;
		}
	}

}
