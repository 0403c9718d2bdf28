/*
 * Opens the stored update URL from the plugin's activity when the prompt reports success; failure
 * and cancel do nothing.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.content.Intent;
import android.net.Uri;

class MarketLinkCallback implements LinkCallback {

	final UpdatePromptRunnable prompt;

	private final String url;

	MarketLinkCallback(final UpdatePromptRunnable prompt, final String url) {
		this.prompt = prompt;
		this.url = url;
	}

	@Override
	public void onSuccess(final String text) {
		final Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		// NEW_TASK starts the target in its own task; any failure to launch, such as no handler
		// for the URL, is printed and swallowed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			prompt.plugin.activity.startActivity(intent);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(final String text) {

	}

	@Override
	public void onCancelled(final String text) {

	}

}
