/*
 * Stand-in for Amazon's IAP v1 PurchasingManager (the Amazon Appstore SDK is served by no registry):
 * a sandbox store whose catalogue is the JSON file amazon.sdktester.json on the class path (as the
 * SDK's own sandbox reads one), keyed by SKU. It answers on the main thread through the registered
 * observer. The user pays for nothing unless a test's own call to pay() says so; what the user
 * bought, except consumables, stays owned and comes back in purchase updates.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static final List<Receipt> receipts = new ArrayList<Receipt>();
	private static boolean paying;

	/** A test's own call: the user pays for the next purchase. */
	public static void pay() {
		paying = true;
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		answer(() -> observer.onSdkAvailable(true));
	}

	public static void initiateGetUserIdRequest() {
		answer(() -> observer.onGetUserIdResponse(new GetUserIdResponse("sandboxUser")));
	}

	public static void initiateItemDataRequest(Set<String> skus) {
		Map<String, Item> items = new HashMap<String, Item>();
		Set<String> unavailable = new HashSet<String>();
		ItemDataResponse.ItemDataRequestStatus status = ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL;
		try {
			JSONObject catalogue = catalogue();
			for (String sku : skus) {
				Item item = item(catalogue, sku);
				if (item == null) {
					unavailable.add(sku);
				} else {
					items.put(sku, item);
				}
			}
		} catch (JSONException e) {
			status = ItemDataResponse.ItemDataRequestStatus.FAILED;
		}
		final ItemDataResponse response = new ItemDataResponse(status, unavailable, items);
		answer(() -> observer.onItemDataResponse(response));
	}

	public static void initiatePurchaseRequest(String sku) {
		boolean paid = paying;
		paying = false;
		PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		Receipt receipt = null;
		try {
			Item item = item(catalogue(), sku);
			if (item == null) {
				status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
			} else if (owned(sku)) {
				status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
			} else if (paid) {
				status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
				Item.ItemType type = item.getItemType();
				receipt = new Receipt(sku, type, UUID.randomUUID().toString(),
						type == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod(new Date(), null) : null);
				if (type != Item.ItemType.CONSUMABLE) {
					receipts.add(receipt);
				}
			}
		} catch (JSONException e) {
			// no catalogue: the purchase fails
		}
		final PurchaseResponse response = new PurchaseResponse(status, receipt);
		answer(() -> observer.onPurchaseResponse(response));
	}

	public static void initiatePurchaseUpdatesRequest(Offset offset) {
		Set<Receipt> after = new LinkedHashSet<Receipt>(receipts.subList(Math.min(offset.index, receipts.size()), receipts.size()));
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, after, new Offset(receipts.size()));
		answer(() -> observer.onPurchaseUpdatesResponse(response));
	}

	private static boolean owned(String sku) {
		for (Receipt receipt : receipts) {
			if (receipt.getSku().equals(sku)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject catalogue() throws JSONException {
		InputStream in = PurchasingManager.class.getResourceAsStream("/amazon.sdktester.json");
		if (in == null) {
			throw new JSONException("no amazon.sdktester.json on the class path");
		}
		try (Scanner file = new Scanner(in, "UTF-8")) {
			return new JSONObject(file.useDelimiter("\\A").next());
		}
	}

	/** The catalogue's item for this SKU, or null when it holds none. */
	private static Item item(JSONObject catalogue, String sku) throws JSONException {
		JSONObject item = catalogue.optJSONObject(sku);
		if (item == null) {
			return null;
		}
		return new Item(sku, Item.ItemType.valueOf(item.getString("itemType")), item.getString("price"),
				item.getString("title"), item.getString("description"), item.optString("smallIconUrl"));
	}

	/** Runs the observer's callback on the main thread, once an observer is registered. */
	private static void answer(Runnable callback) {
		if (observer != null) {
			new Handler(Looper.getMainLooper()).post(callback);
		}
	}
}
