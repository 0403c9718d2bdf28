package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Begins the setup flow.
 */
class SetupCheckRunnable implements Runnable {
	final SamsungIapPlugin plugin;

	SetupCheckRunnable(final SamsungIapPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		plugin.usePaymentActivity = false;
		plugin.setupInProgress = true;

		// Abort if the IAP component is not installed
		if (!plugin.isInstalled()) {
			UnityBridge.getInstance().sendStatus(false, -1101);
			UnityBridge.getInstance().sendErrorCode(false, -1101);
			plugin.setupInProgress = false;
			return;
		}

		// Abort if the installed IAP component is too old
		if (!plugin.hasRequiredVersion()) {
			UnityBridge.getInstance().sendStatus(false, -1102);
			UnityBridge.getInstance().sendErrorCode(false, -1102);
			plugin.setupInProgress = false;
			return;
		}

		if (plugin.hasPaymentMethod()) {
			plugin.bindIapService();
		} else {
			UnityBridge.getInstance().sendStatus(false, -1105);
			UnityBridge.getInstance().sendErrorCode(false, -1105);
			plugin.handleUnavailable();
		}
	}
}
