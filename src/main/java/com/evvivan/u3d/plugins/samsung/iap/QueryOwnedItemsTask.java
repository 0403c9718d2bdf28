/*
 * Fetches the items the owner already holds on a background thread and merges them into the
 * plugin's shared ownedItems map, keyed by item ID. It then reports on the main thread through
 * plugin.queryListener. The worker returns null on success or a QueryResult with the failure
 * details. deliverResult turns that into onSuccess with the whole map or onFailure with the error
 * text.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

class QueryOwnedItemsTask extends AsyncTask<String, Integer, QueryResult> {

	final SamsungIapPlugin plugin;

	QueryOwnedItemsTask(final SamsungIapPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	protected QueryResult doInBackground(final String... params) {
		return queryOwnedItems(params);
	}

	// Returns null on success, otherwise the failure details
	protected QueryResult queryOwnedItems(final String... params) {
		final QueryResult result = new QueryResult();
		try {
			// A null bundle is recorded as -2000, the same code used when an exception is caught
			// below.
			final Bundle ownedItems = plugin.getOwnedItems(plugin.ownerId, "10");
			if (ownedItems == null) {
				result.setStatusCode(-2000);
			} else {
				final int statusCode = ownedItems.getInt("STATUS_CODE");
				if (statusCode == 0) {
					final ArrayList<String> ownedItemList = ownedItems
							.getStringArrayList("RESULT_LIST");
					if (ownedItemList != null) {
						for (final String json : ownedItemList) {
							final OwnedItem item = new OwnedItem(json);
							// Entries without an item ID are skipped; for a repeated ID the later
							// entry replaces the earlier one in the shared map.
							if (item.getItemId() != null) {
								final String iapId = item.getItemId();
								if (plugin.ownedItems.containsKey(iapId)) {
									plugin.ownedItems.remove(iapId);
								}
								plugin.ownedItems.put(iapId, item);
							}
						}
					}
					// Null, not the result object, is the success signal that deliverResult
					// checks.
					return null;
				} else {
					result.setStatusCode(ownedItems.getInt("STATUS_CODE"));
					result.setErrorString(ownedItems.getString("ERROR_STRING"));
					result.setUpgradeUrl(ownedItems.getString("IAP_UPGRADE_URL"));
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
			result.setStatusCode(-2000);
		}

		return result;
	}

	protected void deliverResult(final QueryResult result) {
		if (result == null) {
			if (plugin.queryListener != null) {
				plugin.queryListener.onSuccess(plugin.ownedItems);
			}
		} else {
			result.logError();

			// Falls back to an empty string so onFailure is never passed null.
			String error = "";
			if (result.getErrorString() != null) {
				error = result.getErrorString();
			}
			if (plugin.queryListener != null) {
				plugin.queryListener.onFailure(error);
			}
		}
	}

	@Override
	protected void onPostExecute(final QueryResult result) {
		deliverResult(result);
	}
}
