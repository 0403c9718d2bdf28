package com.evvivan.u3d.plugins.samsung.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the service's owned-items list (JSON).
 */
class OwnedItem {
	private final String itemId;

	OwnedItem(final String json) throws JSONException {
		itemId = new JSONObject(json).optString("itemId", null);
	}

	String getItemId() {
		return itemId;
	}
}
