package com.evvivan.u3d.plugins.samsung.iap;

import java.util.Map;

/**
 * Receives the outcome of an owned-items query: the owned items by item id, or the error text.
 */
interface OwnedItemsListener {
	void onSuccess(Map<String, OwnedItem> items);

	void onFailure(String error);
}
