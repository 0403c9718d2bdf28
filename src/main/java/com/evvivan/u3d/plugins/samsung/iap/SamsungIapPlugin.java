package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.sec.android.iap.IAPConnector;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Samsung In-App Purchase for Unity. The scripts call getInstance(), then setup(),
 * purchase(itemId, payload, itemGroupId) and queryOwnedItems(); the results reach the game object
 * of UnityBridge.
 */
public class SamsungIapPlugin {
	static final String IAP_PACKAGE = "com.sec.android.iap";

	/** The first version of Samsung IAP that serves this plug-in (2.0.0). */
	static final int IAP_REQUIRED_VERSION = 2000000;

	public static final int PAYMENT_REQUEST = 19766;

	private static SamsungIapPlugin instance;

	final Activity activity;
	IAPConnector connector;
	boolean connected;
	final String ownerId;
	final Map<String, String> pendingPayloads = new HashMap<String, String>();
	final Map<String, OwnedItem> ownedItems = new HashMap<String, OwnedItem>();
	OwnedItemsListener queryListener = UnityBridge.getInstance();
	PurchaseRequest currentRequest;
	boolean hasPendingResult;
	PurchaseRequest pendingResult;
	boolean purchaseInProgress;
	boolean initialized;
	boolean usePaymentActivity;
	boolean setupInProgress;
	final Handler retryHandler = new Handler(Looper.getMainLooper());

	/** The last purchase Unity asked for; it goes on once a setup it waits on succeeds. */
	private PurchaseRunnable lastPurchase;

	SamsungIapPlugin(final Activity activity) {
		this.activity = activity;
		this.ownerId = activity.getPackageName();
	}

	/** The plug-in of the game activity; a new game activity gets a new one. */
	public static SamsungIapPlugin getInstance() {
		if (instance == null || instance.activity != UnityPlayer.currentActivity) {
			instance = new SamsungIapPlugin(UnityPlayer.currentActivity);
		}
		return instance;
	}

	public void setup() {
		activity.runOnUiThread(new SetupCheckRunnable(this));
	}

	public void purchase(final String itemId, final String payload, final String itemGroupId) {
		lastPurchase = new PurchaseRunnable(this, itemId, payload, itemGroupId);
		activity.runOnUiThread(lastPurchase);
	}

	public void queryOwnedItems() {
		new QueryOwnedItemsTask(this).execute();
	}

	/**
	 * The payment screen's answer, forwarded by the game activity. An answer that no purchase
	 * here waits on (the game activity was made anew meanwhile) is kept as the pending result if
	 * it failed, and reported at the next purchase.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode != PAYMENT_REQUEST) {
			return;
		}
		purchaseInProgress = false;
		if (resultCode == Activity.RESULT_OK) {
			UnityBridge.getInstance().sendResult(true);
			currentRequest = null;
		} else if (currentRequest == null) {
			pendingResult = new PurchaseRequest(this, ownerId,
					data == null ? null : data.getStringExtra("ITEM_ID"), null);
			hasPendingResult = true;
		} else {
			UnityBridge.getInstance().sendResult(false);
			notifyFailure();
		}
	}

	private PackageInfo iapPackage() {
		try {
			return activity.getPackageManager().getPackageInfo(IAP_PACKAGE, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	boolean isInstalled() {
		return iapPackage() != null;
	}

	boolean hasRequiredVersion() {
		final PackageInfo info = iapPackage();
		return info != null && info.versionCode >= IAP_REQUIRED_VERSION;
	}

	/** Whether Samsung IAP can show its payment methods (its payment screen is there). */
	boolean hasPaymentMethod() {
		final Intent intent = new Intent().setComponent(new ComponentName(IAP_PACKAGE,
				"com.sec.android.iap.activity.PaymentMethodListActivity"));
		return activity.getPackageManager().resolveActivity(intent, 0) != null;
	}

	/** Binds the IAP service; a service that can't be bound reports 2. */
	void bindIapService() {
		final SetupCallback callback = new SetupResultCallback(this);
		final Intent intent = new Intent().setComponent(new ComponentName(IAP_PACKAGE,
				"com.sec.android.iap.service.IAPService"));
		if (!activity.bindService(intent, new IapServiceConnection(this, callback),
				Context.BIND_AUTO_CREATE)) {
			callback.onSetupResult(2);
		}
	}

	void onSetupSucceeded() {
		initialized = true;
		usePaymentActivity = true;
		setupInProgress = false;
		UnityBridge.getInstance().sendStatus(true, 0);
		// A second binding (setup and purchase both asked) finds the purchase already running.
		if (currentRequest != null && !purchaseInProgress) {
			lastPurchase.run();
		}
	}

	/** No payment method: offers to check again, 5 s after Retry. */
	void handleUnavailable() {
		new AlertDialog.Builder(activity)
				.setTitle(DialogHelper.getLocalizedString("com.evvivan.samsungiap.iaptitle",
						"Samsung In-App Purchase"))
				.setMessage(DialogHelper.getLocalizedString("com.evvivan.samsungiap.nopayment",
						"No payment method is available. Add one in Samsung In-App Purchase, then retry."))
				.setPositiveButton(DialogHelper.getLocalizedString("com.evvivan.samsungiap.retry",
						"Retry"), new DialogConfirmListener(this, new RetryScheduler(this), false, activity))
				.setOnCancelListener(new DialogCancelListener(this, activity)).show();
	}

	void notifyFailure() {
		UnityBridge.getInstance().sendPurchaseError(currentRequest.itemId, "Purchase failed.");
		currentRequest = null;
	}

	void notifyFailure(final PurchaseRequest result) {
		UnityBridge.getInstance().sendPurchaseError(result.itemId, "Purchase failed.");
		hasPendingResult = false;
		pendingResult = null;
	}

	Bundle getOwnedItems(final String ownerId, final String count) throws RemoteException {
		final Bundle bundle = connector.getOwnedList(ownerId, count);
		final String upgradeUrl = bundle == null ? null : bundle.getString("IAP_UPGRADE_URL");
		if (upgradeUrl != null) {
			activity.runOnUiThread(new UpdatePromptRunnable(this, upgradeUrl));
		}
		return bundle;
	}
}
