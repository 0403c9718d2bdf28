/*
 * Runs after the retry delay: binds the IAP service if a payment method is now available;
 * otherwise it reports -1105 as both status and error code and calls handleUnavailable.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class RetryRunnable implements Runnable {

	final RetryScheduler scheduler;

	RetryRunnable(final RetryScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void run() {
		if (scheduler.plugin.hasPaymentMethod()) {
			scheduler.plugin.bindIapService();
		} else {
			UnityBridge
					.getInstance()
					.sendStatus(false, -1105);
			UnityBridge
					.getInstance()
					.sendErrorCode(false, -1105);
			scheduler.plugin.handleUnavailable();
		}
	}

}
