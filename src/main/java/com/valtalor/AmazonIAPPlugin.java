/*
 * Bridges Amazon In-App Purchasing to a Unity game. Public methods start SDK requests, and the SDK
 * later answers asynchronously through the observer callbacks, which pass the results to the Unity
 * object named by MANAGER_NAME through UnitySendMessage. Two flags decide whether a response is
 * forwarded to Unity or only logged: the method that starts a request sets its flag, and the
 * callback that forwards the result clears it. The purchase-updates offset is kept in
 * SharedPreferences, so each updates request resumes from the last saved position.
 */
package com.valtalor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AmazonIAPPlugin extends AmazonIAPPluginBase {
    /**
     * Preference key under which the last purchase-updates offset is stored, in a preferences file
     * named after the app package.
     */
    private final String _offsetPrefsKey = "LWSOffset";

    /**
     * Set by ReturnCompletedTransactions and cleared when a successful updates response is
     * forwarded; the updates request that onSdkAvailable starts leaves it false, so that response
     * only saves the offset.
     */
    private boolean _hasAskedRestoreTransactions = false;
    private boolean _hasAskedInformations = false;
    private boolean _isSandboxMode;

    /**
     * Sku of the purchase in progress, needed for the ALREADY_ENTITLED reply; every purchase
     * response resets it to "".
     */
    private String _skuPurchase = "";

    public void ReturnCompletedTransactions(){
       // The flag is set before the request so that its response is forwarded to RestoreCallback.
       _hasAskedRestoreTransactions = true;
       PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(), Context.MODE_PRIVATE).getString(_offsetPrefsKey, null)));
    }

    public void initiateGetUserIdRequest() {
        PurchasingManager.initiateGetUserIdRequest();
    }

    public void initiateItemDataRequest(String[] skus) {
        // The set drops duplicate skus before they are sent to the SDK.
        Set<String> productSkus = new HashSet<String>(Arrays.asList(skus));

        // include skus in the log message
        if (_isSandboxMode) {
            // The log text ends with a trailing separator; for example, skus a and b log as "a, b,
            // ".
            StringBuilder skuBuilder = new StringBuilder();
            for (String sku : skus) {
                skuBuilder.append(sku + ", ");
            }
            Log.i(TAG, "initiateItemDataRequest with items: " + skuBuilder.toString());
        }

        // Registers this object as the SDK observer before the request is sent.
        PurchasingManager.registerObserver(this);

        PurchasingManager.initiateItemDataRequest(productSkus);
    }

    public void initiatePurchaseRequest(String sku) {
        _skuPurchase = sku;
        PurchasingManager.initiatePurchaseRequest(sku);
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        if (_isSandboxMode) {
            Log.i(TAG, "onGetUserIdResponse");
        }
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        if (_isSandboxMode) {
            Log.i(TAG, "onItemDataResponse called");
        }

        if (itemDataResponse.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.FAILED) {
            // A failed response returns before the flag check, so nothing reaches Unity and
            // _hasAskedInformations stays set for the next successful response.
            return;
        }

        Set<String> unavailableSkus = itemDataResponse.getUnavailableSkus();
        final Map<String, Item> itemData = itemDataResponse.getItemData();
        // Only responses to requestInfos are forwarded; responses to initiateItemDataRequest leave
        // the flag false and only log the sku counts.
        if (_hasAskedInformations) {
            _hasAskedInformations = false;

            String products = "";

            Iterator<Map.Entry<String, Item>> iterator = itemData.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Item> pair = iterator.next();
                Item item = pair.getValue();
                
                // Entries are separated by ";" and their fields by "/": two items give
                // "a/T1/D1/P1;b/T2/D2/P2", and no items give "".
                if (products != "")
                    products += ";";

                products += item.getSku() + "/" + item.getTitle() + "/" + item.getDescription() + "/" + item.getPrice();
            }

            UnityPlayer.UnitySendMessage(MANAGER_NAME, "InfoCallback", products);

        }

        Log.i(TAG, "unavilable skus: " + unavailableSkus.size());
        Log.i(TAG, "available skus: " + itemData.size());
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        if (_isSandboxMode) {
            Log.i(TAG, "onPurchaseResponse called");
        }
        // Each message starts with 0 for failure, followed by a reason, or 1 for success, followed
        // by the sku; for example, a successful purchase of sku x sends "1x".
        if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.FAILED) {
            UnityPlayer.UnitySendMessage(MANAGER_NAME, "PurchaseCallback", "0Unknown Reason");
            _skuPurchase = "";
        } else if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU) {
            UnityPlayer.UnitySendMessage(MANAGER_NAME, "PurchaseCallback", "0Invalid SKU");
            _skuPurchase = "";
        } else if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
            // Uses the sku stored when the purchase was started rather than reading a receipt from
            // the response.
            UnityPlayer.UnitySendMessage(MANAGER_NAME, "PurchaseCallback", "1"+_skuPurchase);
            _skuPurchase = "";
        } else {
            UnityPlayer.UnitySendMessage(MANAGER_NAME, "PurchaseCallback", "1"+purchaseResponse.getReceipt().getSku());
            _skuPurchase = "";
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (_isSandboxMode) {
            Log.i(TAG, "onPurhcaseUpdatesResponse called");
        }

        // The offset is saved before the status check, so a FAILED response still overwrites it;
        // commit writes it synchronously.
        SharedPreferences.Editor prefsEditor = UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(), Context.MODE_PRIVATE).edit();
        prefsEditor.putString(_offsetPrefsKey, response.getOffset().toString());
        prefsEditor.commit();

        if (response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED) {

            Log.d(TAG, "PURCHASE RESPONSE "+_hasAskedRestoreTransactions);

            if (_hasAskedRestoreTransactions){
                _hasAskedRestoreTransactions = false;

                String receipts = "";
                Iterator<Receipt> iterator = response.getReceipts().iterator();
                if (! response.getReceipts().isEmpty()) {
                    while (iterator.hasNext()) {
                        final Receipt receipt = iterator.next();
                        Log.d(TAG, "Try Restoring... " + receipt.getSku());

                        // Skus are joined with a trailing "/", so receipts for a and b send
                        // "a/b/"; an empty receipt set sends "".
                        receipts += receipt.getSku() + "/";
                    }

                    UnityPlayer.UnitySendMessage(MANAGER_NAME, "RestoreCallback", receipts);
                }else{
                    UnityPlayer.UnitySendMessage(MANAGER_NAME, "RestoreCallback", "");
                }
            }
        }
    }

    @Override
    public void onSdkAvailable(boolean isSandbox) {
        // The sandbox flag turns on the verbose logs in the other callbacks; startup then requests
        // the user id and the purchase updates since the saved offset.
        _isSandboxMode = isSandbox;
        PurchasingManager.initiateGetUserIdRequest();

        final String offsetString = UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(), Context.MODE_PRIVATE).getString(_offsetPrefsKey, null);
        if (offsetString != null) {
            Log.i(TAG, "found saved offset: " + offsetString);
        }

        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offsetString));
    }

    public void requestInfos(String[] skuArray) {
        // Setting the flag makes onItemDataResponse forward the next successful response to
        // InfoCallback.
        _hasAskedInformations = true;
        Set<String> productSkus = new HashSet<String>(Arrays.asList(skuArray));
        PurchasingManager.initiateItemDataRequest(productSkus);
    }
}
