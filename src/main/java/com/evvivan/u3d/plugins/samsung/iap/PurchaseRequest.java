package com.evvivan.u3d.plugins.samsung.iap;

/**
 * A purchase that was asked for and has not been answered yet.
 */
class PurchaseRequest {
	final String itemId;

	PurchaseRequest(final SamsungIapPlugin plugin, final String ownerId,
			final String itemId, final String developerPayload) {
		this.itemId = itemId;
	}
}
