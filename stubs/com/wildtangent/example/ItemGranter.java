/*
 * Stand-in for WildTangent's example ItemGranter (WildTangent's SDK is served by no registry): the
 * purchase service client that buys one item for the game's user.
 */
package com.wildtangent.example;

import android.app.Activity;

import com.wildtangent.igp.PurchaseServiceClient;

public class ItemGranter extends PurchaseServiceClient {
	public static String GAME_USER_ID;

	public ItemGranter(Activity activity, String itemName) {
		super(activity, itemName);
	}
}
