/*
 * Click handler for a dialog button that runs an optional confirm action, dismisses the dialog
 * and, if asked, finishes the activity.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

	final SamsungIapPlugin plugin;

	private final Runnable onConfirm;

	private final boolean finishActivity;

	private final Activity activity;

	DialogConfirmListener(final SamsungIapPlugin plugin,
			final Runnable onConfirm, final boolean finishActivity,
			final Activity activity) {
		this.plugin = plugin;
		this.onConfirm = onConfirm;
		this.finishActivity = finishActivity;
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// A null action is allowed; the click then only dismisses the dialog and, when
		// finishActivity is set, finishes the activity.
		if (onConfirm != null) {
			onConfirm.run();
		}

		// The steps run in a fixed order, so the dialog is dismissed before its activity is
		// finished.
		dialog.dismiss();

		if (finishActivity) {
			activity.finish();
		}
	}
}
