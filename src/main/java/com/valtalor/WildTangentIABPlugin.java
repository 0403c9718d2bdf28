/*
 * Forwards WildTangent purchases from Unity. init writes the partner, site, game and key into
 * static GameSettings fields, and setUserID writes ItemGranter.GAME_USER_ID. purchaseProduct then
 * builds an ItemGranter the first time, or renames the existing one, and binds it to start the
 * purchase.
 */
package com.valtalor;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.wildtangent.example.GameSettings;
import com.wildtangent.example.ItemGranter;
import com.wildtangent.igp.PurchaseServiceClient;

public class WildTangentIABPlugin  {
	private static final int NO_GAMES_APP_DIALOG_ID = 1;
	
	protected static final String TAG = "IABPrivelor";
	
	static WildTangentIABPlugin _instance = null;
	
	public static String MANAGER_NAME = "IABManager";
	
	public static WildTangentIABPlugin instance()
	{
		if( _instance == null )
			_instance = new WildTangentIABPlugin();
		
		return _instance;
	}
	
	private PurchaseServiceClient _client;
	
	
	
	/**
	 * These static fields are read when the client is built or bound, so init should run before
	 * the first purchaseProduct.
	 */
	public void init(String partner, String site, String game_name, String secret_key)
	{
		GameSettings.PARTNER_NAME = partner;
		GameSettings.SITE_NAME = site;
		
		GameSettings.GAME_NAME = game_name;
		GameSettings.PUBLIC_SIGNATURE_KEY = secret_key;
		
	}
	
	public void purchaseProduct(String sku)
	{
		// Only the first call passes the current activity; later calls reuse that client and
		// change only the item name.
		if( _client == null )
			_client = new ItemGranter(UnityPlayer.currentActivity, sku );
		else
			_client.ChangeItemName(sku);
		
		// A failed bind is only logged, and nothing is reported back to Unity.
		if (_client.bind() == false)
        {
            Log.e(TAG, "the WildTangent Games App is not installed");
        }
	}
	
	public void setUserID(final String id)
	{
		ItemGranter.GAME_USER_ID = id;
	}
}
