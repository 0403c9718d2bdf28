/*
 * Closes the stored activity whenever the dialog this listener is attached to is cancelled, for
 * example by the back button or a touch outside it.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

	final SamsungIapPlugin plugin;

	private final Activity activity;

	DialogCancelListener(final SamsungIapPlugin plugin, final Activity activity) {
		this.plugin = plugin;
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		activity.finish();
	}
}
