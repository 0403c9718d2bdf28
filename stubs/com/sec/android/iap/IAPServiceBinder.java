/*
 * Stand-in for the binder of the Samsung IAP app's service (the app can't be had here). It answers
 * from its own state as a store with nothing paid: it owns only the items that a test's own call
 * adds with own(), and once told requireUpgrade(url) it answers that Samsung IAP must be upgraded.
 */
package com.sec.android.iap;

import android.os.Bundle;

import java.util.ArrayList;

public class IAPServiceBinder extends IAPConnector.Stub {
	public static final int UPGRADE_REQUIRED = -1001;

	private final ArrayList<String> owned = new ArrayList<String>();
	private String upgradeUrl;

	/** A test's own call: the store then holds this item (its JSON, with "itemId"). */
	public void own(String itemJson) {
		owned.add(itemJson);
	}

	/** A test's own call: from now on every answer says to upgrade, at this URL. */
	public void requireUpgrade(String url) {
		upgradeUrl = url;
	}

	@Override
	public Bundle getOwnedList(String ownerId, String count) {
		Bundle bundle = new Bundle();
		if (upgradeUrl != null) {
			bundle.putInt("STATUS_CODE", UPGRADE_REQUIRED);
			bundle.putString("ERROR_STRING", "Samsung In-App Purchase must be upgraded.");
			bundle.putString("IAP_UPGRADE_URL", upgradeUrl);
			return bundle;
		}
		bundle.putInt("STATUS_CODE", 0);
		bundle.putStringArrayList("RESULT_LIST",
				new ArrayList<String>(owned.subList(0, Math.min(owned.size(), Integer.parseInt(count)))));
		return bundle;
	}
}
