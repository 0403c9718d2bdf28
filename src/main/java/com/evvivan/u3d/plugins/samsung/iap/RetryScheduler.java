/*
 * Schedules one RetryRunnable five seconds later on plugin.retryHandler; nothing is scheduled
 * while that handler is null.
 */
package com.evvivan.u3d.plugins.samsung.iap;

class RetryScheduler implements Runnable {

	final SamsungIapPlugin plugin;

	RetryScheduler(final SamsungIapPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		if (plugin.retryHandler != null) {
			plugin.retryHandler.postDelayed(new RetryRunnable(this), 5000L);
		}
	}
}
