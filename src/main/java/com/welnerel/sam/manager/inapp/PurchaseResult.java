package com.welnerel.sam.manager.inapp;

import android.os.Bundle;

import org.json.JSONException;

public class PurchaseResult {
	public int status;
	public Purchase purchaseData;
	public String signedPurchaseData;
	public String signature;

	/**
	 * A response without purchase data, or with data that is not a purchase, keeps a Purchase
	 * with every field at its default.
	 */
	public PurchaseResult(Bundle data) {
		this.status = data.getInt("com.welnerel.sam.manager.inapp.BUNDLE_STATUS");
		this.signedPurchaseData = data.getString("com.welnerel.sam.manager.inapp.BUNDLE_PURCHASE_DATA");
		this.signature = data.getString("com.welnerel.sam.manager.inapp.BUNDLE_SIGNATURE");
		try {
			this.purchaseData = new Purchase(signedPurchaseData);
		} catch (JSONException e) {
			if (Utils.debug) {
				e.printStackTrace();
			}
			try {
				this.purchaseData = new Purchase((String) null);
			} catch (JSONException never) {
			}
		}
	}
}
