package com.evvivan.u3d.plugins.samsung.iap;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * Sends the plug-in's results to the game object "SamsungIAP" of the Unity scene, one method per
 * kind of result. It is also the listener of owned-items queries.
 */
class UnityBridge implements OwnedItemsListener {
	static final String GAME_OBJECT = "SamsungIAP";

	private static final UnityBridge INSTANCE = new UnityBridge();

	static UnityBridge getInstance() {
		return INSTANCE;
	}

	private void send(final String method, final String message) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
	}

	void sendPurchaseError(final String itemId, final String message) {
		send("OnPurchaseError", itemId + "|" + message);
	}

	void sendResult(final boolean ok) {
		send("OnPurchaseResult", String.valueOf(ok));
	}

	void sendStatus(final boolean ok, final int code) {
		send("OnSetupStatus", ok + "|" + code);
	}

	void sendErrorCode(final boolean ok, final int code) {
		send("OnErrorCode", ok + "|" + code);
	}

	/** The owned item ids, comma-separated. */
	@Override
	public void onSuccess(final Map<String, OwnedItem> items) {
		send("OnOwnedItems", TextUtils.join(",", items.keySet()));
	}

	@Override
	public void onFailure(final String error) {
		send("OnOwnedItemsError", error);
	}
}
