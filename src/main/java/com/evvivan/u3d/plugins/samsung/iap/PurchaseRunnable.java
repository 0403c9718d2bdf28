package com.evvivan.u3d.plugins.samsung.iap;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Begins the purchase flow for an item.
 */
class PurchaseRunnable implements Runnable {
	final SamsungIapPlugin plugin;

	private final String itemId;

	private final String itemGroupId;

	private final String developerPayload;

	PurchaseRunnable(final SamsungIapPlugin plugin, final String itemId,
			final String developerPayload, final String itemGroupId) {
		this.plugin = plugin;
		this.itemId = itemId;
		this.developerPayload = developerPayload;
		this.itemGroupId = itemGroupId;
	}

	@Override
	public void run() {
		try {

			// A result stored from an earlier flow is reported first, and this purchase is dropped
			// rather than queued.
			if (plugin.hasPendingResult) {
				plugin.notifyFailure(plugin.pendingResult);
				return;
			}

			// Install and version are read here but acted on only after currentRequest and the
			// payload are recorded. Both are therefore set when a failure is reported.
			final boolean installed = plugin.isInstalled();
			final boolean versionValid = plugin.hasRequiredVersion();

			if (plugin.purchaseInProgress) {
				UnityBridge
						.getInstance()
						.sendPurchaseError(itemId,
								"Another purchase is in process.");
				return;
			}

			plugin.currentRequest = new PurchaseRequest(plugin, plugin.ownerId,
					itemId, developerPayload);
			// Only the latest payload per item id is kept.
			if (plugin.pendingPayloads.containsKey(itemId)) {
				plugin.pendingPayloads.remove(itemId);
			}
			plugin.pendingPayloads.put(itemId, developerPayload);

			// Abort if the IAP component is not installed
			if (!installed) {
				UnityBridge.getInstance().sendResult(false);
				plugin.notifyFailure();
				return;
			}

			// Abort if the installed IAP component is too old
			if (!versionValid) {
				UnityBridge.getInstance().sendResult(false);
				plugin.notifyFailure();
				return;
			}

			// Before initialization the purchase first binds the IAP service. Once initialized,
			// the payment screen starts directly only when usePaymentActivity is set; otherwise
			// nothing is launched.
			if (!plugin.initialized) {
				plugin.bindIapService();
			} else if (plugin.usePaymentActivity) {
				Bundle bundle = new Bundle();
				bundle.putString("THIRD_PARTY_NAME",
						plugin.activity.getPackageName());
				bundle.putString("ITEM_GROUP_ID", itemGroupId);
				bundle.putString("ITEM_ID", itemId);
				bundle.putString("DEVELOPER_PAYLOAD",
						developerPayload);

				// item purchase
				ComponentName paymentManager = new ComponentName(
						SamsungIapPlugin.IAP_PACKAGE,
						"com.sec.android.iap.activity.PaymentMethodListActivity");
				Intent paymentIntent = new Intent(Intent.ACTION_MAIN);
				paymentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				paymentIntent.setComponent(paymentManager);

				paymentIntent.putExtras(bundle);
				// The flag is set before starting, so further requests are refused until it is
				// cleared. The outcome arrives in onActivityResult under request code 19766.
				plugin.purchaseInProgress = true;
				plugin.activity.startActivityForResult(paymentIntent, SamsungIapPlugin.PAYMENT_REQUEST);
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
