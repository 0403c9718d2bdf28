/*
 * Stand-in for WildTangent's PurchaseServiceClient (WildTangent's SDK is served by no registry): binds
 * the purchase service of the WildTangent Games App to buy one item. bind() is false where the Games
 * App is not installed; the service answers unpaid, so nothing is granted.
 */
package com.wildtangent.igp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class PurchaseServiceClient implements ServiceConnection {
	public static final String GAMES_APP = "com.wildtangent.gamesapp";
	public static final String PURCHASE_SERVICE = GAMES_APP + ".PurchaseService";

	private final Context context;
	private String itemName;

	public PurchaseServiceClient(Context context, String itemName) {
		this.context = context;
		this.itemName = itemName;
	}

	public void ChangeItemName(String itemName) {
		this.itemName = itemName;
	}

	protected Intent request(String itemName) {
		return new Intent().setClassName(GAMES_APP, PURCHASE_SERVICE).putExtra("item", itemName);
	}

	public boolean bind() {
		Intent intent = request(itemName);
		// as on a device, nothing is bound where no installed app holds the service
		return context.getPackageManager().resolveService(intent, 0) != null
				&& context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.i("PurchaseServiceClient", itemName + " not paid");
		context.unbindService(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
