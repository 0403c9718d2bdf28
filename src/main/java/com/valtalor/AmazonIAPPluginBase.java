/*
 * Holds the shared Unity target name and log tag, and a lazily created singleton of the plugin
 * subclass, on top of the SDK's purchasing observer. It also has helpers that encode SDK item
 * data, a single receipt and purchase updates as JSON strings. These helpers return a fixed empty
 * literal when encoding fails.
 */
package com.valtalor;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Receipt;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonIAPPluginBase extends BasePurchasingObserver {
	public static Activity _activity; 

	/**
	 * Name of the Unity object that receives the plugin's UnitySendMessage calls; it is mutable,
	 * so reassigning it redirects later callbacks.
	 */
	public static String MANAGER_NAME = "IABManager";

    protected static final String TAG = "Amazon";

    private static AmazonIAPPlugin _instance;

    /**
     * Created on first call, and later calls return the same object; the constructor reads
     * UnityPlayer.currentActivity, so the first call must come once that activity exists.
     */
    public static AmazonIAPPlugin instance() {
        if (_instance == null) {
            _instance = new AmazonIAPPlugin();
        }

        return _instance;
    }

    public AmazonIAPPluginBase() {
        // Hands the current Unity activity to the SDK's base observer.
        super(UnityPlayer.currentActivity);
    }

    /**
     * Produces
     * {"unavailableSkus":[skus],"availableSkus":[{description,type,price,sku,smallIconUrl,title}]};
     * a JSONException yields "{}".
     */
    protected String itemDataResponseToJSON(Set<String> unavailableSkus, Map<String, Item> itemData) {
        JSONObject json = new JSONObject();
        try {
            JSONArray unavailable = new JSONArray();
            for (String sku : unavailableSkus) {
                unavailable.put(sku);
            }
            json.put("unavailableSkus", unavailable);
            JSONArray available = new JSONArray();
            for (String sku : itemData.keySet()) {
                Item item = itemData.get(sku);
                JSONObject itemJson = new JSONObject();
                itemJson.put("description", item.getDescription());
                itemJson.put("type", item.getItemType());
                itemJson.put("price", item.getPrice());
                itemJson.put("sku", item.getSku());
                itemJson.put("smallIconUrl", item.getSmallIconUrl());
                itemJson.put("title", item.getTitle());

                available.put(itemJson);
            }
            json.put("availableSkus", available);
            return json.toString();
        } catch (JSONException e) {
            Log.i(TAG, "error encoding JSON: " + e.getMessage());
            return "{}";
        }
    }

    protected String purchaseResponseToJSON(Receipt response) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", response.getItemType());
            json.put("token", response.getPurchaseToken());
            json.put("sku", response.getSku());
            // Start and end dates are added only for subscription receipts; other item types carry
            // type, token and sku alone.
            if (response.getItemType() == Item.ItemType.SUBSCRIPTION) {
                json.put("subscriptionStartDate", response.getSubscriptionPeriod().getStartDate());
                json.put("subscriptionEndDate", response.getSubscriptionPeriod().getEndDate());
            }
            return json.toString();
        } catch (JSONException e) {
            Log.i(TAG, "error encoding JSON: " + e.getMessage());
            return "{}";
        }
    }

    /**
     * Produces {"revokedSkus":[skus],"receipts":[receipt objects shaped as in
     * purchaseResponseToJSON]}; unlike the other helpers, an encoding error here returns "[]".
     */
    protected String purchaseUpdateResponseToJSON(Set<String> revokedSkus, Set<Receipt> receipts) {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (String sku : revokedSkus) {
                array.put(sku);
            }
            json.put("revokedSkus", array);
            JSONArray receiptArray = new JSONArray();
            for (Receipt receipt : receipts) {
                JSONObject recieptJson = new JSONObject();
                recieptJson.put("type", receipt.getItemType());
                recieptJson.put("token", receipt.getPurchaseToken());
                recieptJson.put("sku", receipt.getSku());
                if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION) {
                    recieptJson.put("subscriptionStartDate", receipt.getSubscriptionPeriod().getStartDate());
                    recieptJson.put("subscriptionEndDate", receipt.getSubscriptionPeriod().getEndDate());
                }
                receiptArray.put(recieptJson);
            }
            json.put("receipts", receiptArray);
            return json.toString();
        } catch (JSONException e) {
            Log.i(TAG, "error encoding JSON: " + e.getMessage());
            return "[]";
        }
    }
}
