/*
 * Stand-in for WildTangent's example ItemGranter (WildTangent's SDK is served by no registry): the
 * purchase service client that buys one item for the game's user; its request tells the purchase
 * service the game's names from GameSettings and the user's id.
 */
package com.wildtangent.example;

import android.app.Activity;
import android.content.Intent;

import com.wildtangent.igp.PurchaseServiceClient;

public class ItemGranter extends PurchaseServiceClient {
	public static String GAME_USER_ID;

	public ItemGranter(Activity activity, String itemName) {
		super(activity, itemName);
	}

	@Override
	protected Intent request(String itemName) {
		return super.request(itemName).putExtra("partner", GameSettings.PARTNER_NAME)
				.putExtra("site", GameSettings.SITE_NAME).putExtra("game", GameSettings.GAME_NAME)
				.putExtra("user", GAME_USER_ID);
	}
}
