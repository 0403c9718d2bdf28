package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Receives the button pressed in a DialogHelper dialog, with that button's text.
 */
interface LinkCallback {
	void onSuccess(String text);

	void onFailure(String text);

	void onCancelled(String text);
}
