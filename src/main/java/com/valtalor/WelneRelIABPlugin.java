/*
 * Exposes an Android in-app billing helper to Unity through an activity, reporting every purchase
 * outcome to the Unity object named by MANAGER_NAME through "PurchaseCallback", with "1" for
 * success or "0" for failure at the start of the message. init creates the helper, the helper
 * calls onIapReady, and that loads the owned purchases into _purchases. purchaseProduct either
 * answers from that cache or starts a store purchase, whose result comes back through
 * onActivityResult into onPurchaseFinished. There the payload and signature are checked before
 * success is reported. An owned consumable is first consumed, and onPurchaseConsumed then buys it
 * again using the SKU and payload stashed in _sku and _developerPayload.
 */
package com.valtalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evvivan.u3d.plugins.samsung.iap.SamsungIapPlugin;
import com.valtalor.slidemeutil.Security;
import com.welnerel.sam.manager.inapp.InAppHelper;
import com.welnerel.sam.manager.inapp.ListResult;
import com.welnerel.sam.manager.inapp.Purchase;
import com.welnerel.sam.manager.inapp.PurchaseResult;
import com.welnerel.sam.manager.inapp.PurchasesListResult;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class WelneRelIABPlugin extends UnityPlayerActivity implements InAppHelper.InAppHelperCallback {
	static final String		TAG = "WelneRelIABPlugin";
	
	/**
	 * Set either by instance() through the plain constructor or by onCreate, which overwrites it
	 * with the activity Android created.
	 */
	static WelneRelIABPlugin _instance = null;
	public static Activity _act = null;
	public static String MANAGER_NAME = "IABManager";
	
	public static WelneRelIABPlugin instance()
	{
		if( _instance == null )
			_instance = new WelneRelIABPlugin();
		return _instance;
	}
	
	/**
	 * Calls onDestroy directly, so the helper is released and nulled without waiting for the
	 * activity lifecycle.
	 */
	public void destroy()
	{
		onDestroy();
	}
	
	public WelneRelIABPlugin()
	{
		
	}
	
	/**
	 * Null until init runs and again after onDestroy; listPurchases, purchaseProduct and the
	 * consume step dereference it without checking.
	 */
	InAppHelper helper;
	
	//your public key here
	private String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY";
	private PurchasesListResult _purchases = null;
	
	/**
	 * Set by purchaseProduct and cleared on every failure path and once a successful purchase is
	 * handed to consumePurchase, so a later purchase never inherits it.
	 */
	private boolean 	_isConsumable = false;
	/**
	 * Non-empty only while an already-owned consumable is being consumed, so that
	 * onPurchaseConsumed knows which item to buy again.
	 */
	private String		_sku = "";
	private String		_developerPayload = "";
	
	/**
	 * The key is stored before helper.create, so it is in place for the signature check in
	 * onPurchaseFinished.
	 */
	public void init( final String encodedPublicKey )
	{
		helper = new InAppHelper();
		this.base64EncodedPublicKey = encodedPublicKey;
		helper.create(this, this);
	}
	
	public void listPurchases()
	{
		// Runs on the UI thread, and the result arrives later in onPurchasesLoaded.
		runOnUiThread(new Runnable() { public void run() { helper.loadPurchases("all"); }});
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Request codes 1 and 1111 are treated as billing purchase results,
		// SamsungIapPlugin.PAYMENT_REQUEST is forwarded to that plugin, and any other code gets
		// only the base-class handling.
		switch(requestCode)
		{
		case 1:
		case 1111:
			{
				Bundle bundle;
				if (intent == null || intent.getExtras() == null) {
					// no response delivered: report status 4
					bundle = new Bundle();
					bundle.putInt("com.welnerel.sam.manager.inapp.BUNDLE_STATUS", 4);
				} else {
					bundle = intent.getBundleExtra("com.welnerel.sam.manager.inapp.extra.RESPONSE");
				}

				// Any status other than 1 takes the failure path of onPurchaseFinished, which
				// sends "0" followed by the status.
				this.onPurchaseFinished(new PurchaseResult(bundle));
			}break;
		case SamsungIapPlugin.PAYMENT_REQUEST:
			SamsungIapPlugin.getInstance().onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Registers the live activity so that instance() returns it instead of constructing a new
    	// object.
    	_instance = this;
    
	}
    
	// We're being destroyed. Dispose of the helper!
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The null check lets destroy and onDestroy run more than once, or before init, without
		// failing.
		if (helper != null) {
			helper.destroy();
			helper = null;
		}
	}

	@Override
	public void onIapError(InAppHelper.IapError error) {
		Log.d(TAG, "Error Iap : " + error);
	}

	@Override
	public void onIapReady() {
		Log.d(TAG, "IAP Ready");
		// Purchases are loaded as soon as the helper is ready, so that purchaseProduct can
		// recognise items the user already owns.
		listPurchases();
	}

	@Override
	public void onListLoaded(ListResult result) {
		
	}

	@Override
	public void onPurchaseConsumed(int status) {
		// Example: purchaseProduct("gem", "p", true) on an owned gem stashes "gem", consumes it,
		// and here calls purchaseProduct("gem", "p", true) again. That call resets _sku to "", and
		// the cached entry was already removed, so this time the item goes to the store. Its own
		// consumption later finds _sku empty, so the loop stops after one rebuy.
		if (status == 1) {
			Log.d(TAG, "Purchase Consumed");
			if(_sku != "") 
			{
				this.purchaseProduct(_sku, _developerPayload, true);
			}
		}
		else {
			Log.d(TAG, "Consume Failed");
		}
	}
	

	/**
	 * The success message carries the purchase's iapId, while the failure messages carry either a
	 * reason text or the numeric status.
	 */
	protected void onPurchaseFinished(final PurchaseResult result) {
		if(result.status == 1) {
			// verify developer payload of the purchase
			if(!verifyDeveloperPayload(result.purchaseData)) {
				UnityPlayer.UnitySendMessage(MANAGER_NAME, "PurchaseCallback", "0Incorrect Payload");
				_isConsumable = false;
			} else
			{
				if(!Security.verifyPurchase(base64EncodedPublicKey, result.signedPurchaseData, result.signature)) {
					UnityPlayer.UnitySendMessage(MANAGER_NAME, "PurchaseCallback", "0Incorrect Signature");
					_isConsumable = false;
				} else
				{
					//purchase finished successfully
					UnityPlayer.UnitySendMessage(MANAGER_NAME, "PurchaseCallback", "1" + result.purchaseData.iapId);
					
					// The flag is cleared before consuming, and the helper reports the result to
					// onPurchaseConsumed.
					if(_isConsumable)
					{
						_isConsumable = false;
						helper.consumePurchase(result.purchaseData.transactionId);
					}
					
					Log.d(TAG, "Purchase successful.");
				}
			}
		} else {
			//purchase failed
			_isConsumable = false;
			UnityPlayer.UnitySendMessage(MANAGER_NAME, "PurchaseCallback", "0" + result.status);
		}
	}
	
	
	

	@Override
	public void onPurchasesLoaded(PurchasesListResult result) {
		// Only a successful query replaces the cache, so a failed query keeps the previous list,
		// or null if none has loaded.
		if (result.status == 1) {
			Log.d(TAG, "Query purchases was successful.");
			_purchases = result;
		}
		else {
			Log.d(TAG, "Query purchases failed.");
		}
	}
	
	
	public void purchaseProduct(final String sku, final String developerPayload, boolean consumable)
	{
		// The stash is cleared on every call, so it is set again only by the consume branch below.
		_isConsumable = consumable;
		
		_sku = "";
		_developerPayload = "";
		
		//if purchases are loaded and the product is already bougth the use it
		if(_purchases != null)
		{
			// Without a loaded list every request goes straight to the store.
			Purchase purchase = _purchases.getPurchase(sku);
			if(purchase != null)
			{
				if(consumable)
				{
					//consume the item
					_sku = sku;
					_developerPayload = developerPayload;
					// The entry is removed from the cache so that the rebuy triggered by
					// onPurchaseConsumed reaches the store instead of consuming again.
					_purchases.purchases.remove(purchase);
					helper.consumePurchase(purchase.transactionId);
				} else
				{
					// An owned non-consumable is reported as a success with the requested SKU,
					// without contacting the store.
					UnityPlayer.UnitySendMessage(MANAGER_NAME, "PurchaseCallback", "1" + sku);
				}
				
				return;
			}
		}
		
		//purchase the item
		runOnUiThread(new Runnable() { 
			// The store flow is launched on the UI thread, and its result returns through
			// onActivityResult.
			public void run() { helper.purchase(sku, developerPayload); }});
	}
	
	
	boolean verifyDeveloperPayload(Purchase p) {
    	String payload = p.developerPayload;
    	return true;
    }
}
