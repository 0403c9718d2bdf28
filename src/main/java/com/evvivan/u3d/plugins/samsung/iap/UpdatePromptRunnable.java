package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Task for prompting to notify that the version of installed IAP component
 * needs to be updated.
 */
class UpdatePromptRunnable implements Runnable {
	final SamsungIapPlugin plugin;
	private final String updateUrl;

	UpdatePromptRunnable(final SamsungIapPlugin plugin, final String updateUrl) {
		this.plugin = plugin;
		this.updateUrl = updateUrl;
	}

	/**
	 * The dialog's callback opens updateUrl only from onSuccess. Its failure and cancel handlers
	 * do nothing, so no other outcome of this prompt has any effect.
	 */
	@Override
	public void run() {
		// Show an option to update IAP component.
		DialogHelper
				.showDialog(
						"prompt_update_iap",
						1,
						DialogHelper
								.getLocalizedString("com.evvivan.samsungiap.update", "Update"),
						null,
						DialogHelper
								.getLocalizedString("com.evvivan.samsungiap.cancel", "Cancel"),
						DialogHelper
								.getLocalizedString("com.evvivan.samsungiap.iaptitle", "Samsung In-App Purchase"),
						DialogHelper
								.getLocalizedString("com.evvivan.samsungiap.iapupdaterequired",
										"A new version of Samsung In-App Purchase is available, you must update to that version to enable In-App Purchase for this App."),
						new MarketLinkCallback(this, updateUrl));
	}
}
