package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

/**
 * Dialogs shown over the game activity, and the texts of the app's string resources.
 */
class DialogHelper {

	/**
	 * Shows an AlertDialog with the buttons whose text is not null. The positive button calls
	 * onSuccess, the neutral one onFailure, the negative one and a cancel onCancelled.
	 */
	static void showDialog(final String id, final int type, final String positive,
			final String neutral, final String negative, final String title,
			final String message, final LinkCallback callback) {
		final DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					callback.onSuccess(positive);
				} else if (which == DialogInterface.BUTTON_NEUTRAL) {
					callback.onFailure(neutral);
				} else {
					callback.onCancelled(negative);
				}
			}
		};
		new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle(title)
				.setMessage(message).setPositiveButton(positive, buttons)
				.setNeutralButton(neutral, buttons)
				.setNegativeButton(negative, buttons)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						callback.onCancelled(null);
					}
				}).show();
	}

	/**
	 * The app's string resource named key, or defaultValue where the app has none.
	 */
	static String getLocalizedString(final String key, final String defaultValue) {
		final Activity activity = UnityPlayer.currentActivity;
		final int id = activity.getResources().getIdentifier(key, "string",
				activity.getPackageName());
		return id == 0 ? defaultValue : activity.getString(id);
	}
}
