/*
 * Unpacks a store's purchase-list Bundle into its status and the Purchases parsed from its
 * strings; getPurchase then finds one by id.
 */
package com.welnerel.sam.manager.inapp;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PurchasesListResult {
	public int status;
	public List<Purchase> purchases;

	/**
	 * Strings that fail to parse as Purchase are dropped, as in ListResult.
	 */
	public PurchasesListResult(Bundle data) {
		this.status = data.getInt("com.welnerel.sam.manager.inapp.BUNDLE_STATUS");
		List<String> strings = data.getStringArrayList("com.welnerel.sam.manager.inapp.BUNDLE_PURCHASES");
		// Always created, so a missing list key gives an empty list rather than null.
		this.purchases = new ArrayList<>();

		if (strings != null) {
			for (String s : strings) {
				try {
					purchases.add(new Purchase(s));
				} catch (JSONException e) {
					if (Utils.debug) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public Purchase getPurchase(String iapId) {
		for (Purchase purchase : purchases) {
			// The first match wins; a null iapId argument finds nothing.
			if (purchase.iapId != null && purchase.iapId.equals(iapId)) {
				return purchase;
			}
		}
		return null;
	}
}
