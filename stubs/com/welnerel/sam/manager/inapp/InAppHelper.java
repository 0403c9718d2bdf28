/*
 * Stand-in for the SAM store connection (the SAM store app can't be had here). It answers as a
 * store with nothing paid: ready once its connection is made after create(), it owns only the purchases that a test's own call
 * puts there with own(), and a purchase opens the store's purchase screen (request 1111), whose
 * answer the device hands back to the activity's onActivityResult.
 */
package com.welnerel.sam.manager.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONException;

public class InAppHelper {
	public static final String ACTION_PURCHASE = "com.welnerel.sam.manager.inapp.PURCHASE";

	private static final String BUNDLE_STATUS = "com.welnerel.sam.manager.inapp.BUNDLE_STATUS";

	public interface InAppHelperCallback {
		void onIapError(IapError error);

		void onIapReady();

		void onListLoaded(ListResult result);

		void onPurchaseConsumed(int status);

		void onPurchasesLoaded(PurchasesListResult result);
	}

	public enum IapError {
		NOT_CONNECTED, DESTROYED
	}

	private Activity activity;
	private InAppHelperCallback callback;
	private final ArrayList<String> owned = new ArrayList<String>();

	/** A test's own call: the store then holds this purchase (its JSON, as the store signs it). */
	public void own(String purchaseJson) {
		owned.add(purchaseJson);
	}

	public void create(Activity activity, InAppHelperCallback callback) {
		this.activity = activity;
		this.callback = callback;
		// the store's connection is made on the main thread after create() returns
		new Handler(Looper.getMainLooper()).post(() -> {
			if (this.callback == callback) {
				callback.onIapReady();
			}
		});
	}

	public void loadPurchases(String type) {
		if (callback == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_STATUS, 1);
		bundle.putStringArrayList("com.welnerel.sam.manager.inapp.BUNDLE_PURCHASES", new ArrayList<String>(owned));
		callback.onPurchasesLoaded(new PurchasesListResult(bundle));
	}

	public void purchase(String sku, String developerPayload) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra("sku", sku);
		intent.putExtra("developerPayload", developerPayload);
		activity.startActivityForResult(intent, 1111);
	}

	public void consumePurchase(String transactionId) {
		if (callback == null) {
			return;
		}
		for (String json : owned) {
			try {
				if (new Purchase(json).transactionId.equals(transactionId)) {
					owned.remove(json);
					callback.onPurchaseConsumed(1);
					return;
				}
			} catch (JSONException e) {
				// not a purchase: never consumed
			}
		}
		callback.onPurchaseConsumed(0);
	}

	public void destroy() {
		activity = null;
		callback = null;
	}
}
