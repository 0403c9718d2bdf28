package com.evvivan.u3d.plugins.samsung.iap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sec.android.iap.IAPConnector;

class IapServiceConnection implements ServiceConnection {

	final SamsungIapPlugin plugin;

	private final SetupCallback callback;

	IapServiceConnection(final SamsungIapPlugin plugin,
			final SetupCallback callback) {
		this.plugin = plugin;
		this.callback = callback;
	}

	@Override
	public void onServiceConnected(final ComponentName name,
			final IBinder service) {
		// asInterface returns null for a null binder. That case reports code 2, which
		// SetupResultCallback treats as a failure; without a callback nothing is reported.
		plugin.connector = IAPConnector.Stub.asInterface(service);
		if (plugin.connector == null || callback == null) {
			plugin.connected = false;
			if (callback != null) {
				callback.onSetupResult(2);
			}
		} else {
			plugin.connected = true;
			callback.onSetupResult(0);
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// Only the connector is cleared here; the connected flag keeps its last value.
		plugin.connector = null;
	}
}
