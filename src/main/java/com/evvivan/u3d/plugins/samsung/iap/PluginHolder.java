package com.evvivan.u3d.plugins.samsung.iap;

class PluginHolder {
	final SamsungIapPlugin plugin;

	PluginHolder(final SamsungIapPlugin plugin) {
		this.plugin = plugin;
	}
}
