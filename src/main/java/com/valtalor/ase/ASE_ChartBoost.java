/*
 * Bridges Unity and the Chartboost SDK through a lazily created singleton that also serves as the
 * SDK's delegate. init obtains the shared Chartboost object on the UI thread, registers this class
 * and starts the session. The cache, show and lifecycle calls are then forwarded on the UI thread.
 * Delegate callbacks become ChartBoostEvent indices sent through SendMessage, with the location or
 * an empty message. The SDK's should-request and should-display questions are answered from flags
 * set by setInterstitialRules and setMoreAppsRules.
 */
package com.valtalor.ase;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/*============================================================================
* This class is a JNI bridge to the ChartBoost SDK.
============================================================================*/
public class ASE_ChartBoost extends ASE_PluginBase implements ChartboostDelegate
{
	//============================================================================
	// Settings
	//============================================================================
	static final String TAG = "_ChartBoost";
	
	//============================================================================
	// Enums
	//============================================================================
	public enum ChartBoostEvent
	{
		/**
		 * The explicit index is what SendMessage receives, and show and cache events have no
		 * entries.
		 */
		CBEVENT_INTERSTITIAL_DISMISS(0),
		CBEVENT_INTERSTITIAL_CLOSE(1),
		CBEVENT_INTERSTITIAL_CLICK(2),
		CBEVENT_INTERSTITIAL_LOADFAIL(3),
		CBEVENT_MOREAPPS_DISMISS(4),
		CBEVENT_MOREAPPS_CLOSE(5),
		CBEVENT_MOREAPPS_CLICK(6),
		CBEVENT_MOREAPPS_LOADFAIL(7);
		
		private final int index;
		
		ChartBoostEvent(int index)
		{
			this.index = index;
		}
		
		public int index()
		{
			return index;
		}	
	}
	
	//============================================================================
	// Instance
	//============================================================================
	private static ASE_ChartBoost pInstance = null;
	
	//============================================================================
	// Variables
	//============================================================================
	private boolean bInterstitalShouldRequest = true;
    /**
     * All four flags start true, so ads are requested and displayed until rules are set.
     */
    private boolean bInterstitalShouldDisplay = true;
    private boolean bMoreAppsShouldRequest    = true;
    private boolean bMoreAppsShouldDisplay    = true;
	/**
	 * Null until init's UI runnable runs; the cache and show methods check for it, but
	 * onBackPressed, onDestroy, onStart and onStop do not.
	 */
	private Chartboost pChartboost = null;
	
	//============================================================================
	// Functions
	//============================================================================
	public ASE_ChartBoost()
	{
		// Clears the static reference. Instance() stores the new object right after this returns,
		// but a direct new leaves the next Instance() call to create another.
		pInstance = null;
		SetMethodName("ChartBoostEvent");
	}
	
	public static ASE_ChartBoost Instance()
	{
		if (pInstance == null)
		{
			pInstance = new ASE_ChartBoost();
		}
		
		return pInstance;
	}
	
	public void cacheInterstitial(final String sLocation)
	{
		if(pChartboost != null) 
		{
			GetActivity().runOnUiThread(new Runnable()
			{
		    	public void run()
		    	{
		    		// A null or empty location falls back to the SDK's call with no location.
		    		if(sLocation != null && sLocation.length() > 0)
		    		{
		    			pChartboost.cacheInterstitial(sLocation);
		    		} else
		    		{
		    			pChartboost.cacheInterstitial();
		    		}
		    	}
		    });
		}
	}
	
	public void cacheMoreApps()
	{
		if(pChartboost != null) 
		{
			GetActivity().runOnUiThread(new Runnable()
			{
		    	public void run()
		    	{
		    		pChartboost.cacheMoreApps();
		    	}
		    });
		}
	}
	
	@Override
	public void didCacheInterstitial(String location) 
	{
		
	}

	@Override
	public void didCacheMoreApps() 
	{
		
	}

	@Override
	public void didClickInterstitial(String location) 
	{
		SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_CLICK.index(), location);
	}

	@Override
	public void didClickMoreApps() 
	{
		SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_CLICK.index(), "");
	}

	@Override
	public void didCloseInterstitial(String location) 
	{
		SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_CLOSE.index(), location);
	}

	@Override
	public void didCloseMoreApps() 
	{
		SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_CLOSE.index(), "");
	}

	@Override
	public void didDismissInterstitial(String location) 
	{
		SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_DISMISS.index(), location);
	}

	@Override
	public void didDismissMoreApps() 
	{
		SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_DISMISS.index(), "");
	}

	@Override
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) 
	{
		// The message is the location, a space, then the error's text.
		SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_LOADFAIL.index(), location + " " + error.toString());
	}

	@Override
	public void didFailToLoadMoreApps(CBError.CBImpressionError error) 
	{
		// The error is dropped, and Unity gets an empty message.
		SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_LOADFAIL.index(), "");
	}

	@Override
	public void didFailToRecordClick(String location, CBError.CBClickError error) 
	{
	}

	@Override
	public void didShowInterstitial(String location) 
	{
	}

	@Override
	public void didShowMoreApps() 
	{
	}

	public void init(final String sAppId, final String sAppSignature)
	{
		GetActivity().runOnUiThread(new Runnable() 
		{ 
		    public void run() 
		    {
		    	pChartboost = Chartboost.sharedChartboost();

		        pChartboost.onCreate(GetActivity(), sAppId, sAppSignature, ASE_ChartBoost.this);
		        pChartboost.getPreferences().setImpressionsUseActivities(true);
		    }
		});
		
		// Both runnables are queued on the UI thread in order, or run inline in order when already
		// on it, so onStart always sees pChartboost set.
		onStart();
	}
	
	public void onBackPressed()
	{
		GetActivity().runOnUiThread(new Runnable() 
		{ 
		    public void run() 
		    {
		    	pChartboost.onBackPressed();
		    }
		});
	}
	
	public void onDestroy()
	{
		GetActivity().runOnUiThread(new Runnable() 
		{ 
		    public void run() 
		    {
		    	pChartboost.onDestroy(GetActivity());
		    }
		});
	}
	
	public void onStart()
	{
		GetActivity().runOnUiThread(new Runnable() 
		{ 
		    public void run() 
		    {
		    	pChartboost.onStart(GetActivity());
		    }
		});
	}
	
	public void onStop()
	{
		GetActivity().runOnUiThread(new Runnable() 
		{ 
		    public void run() 
		    {
		    	pChartboost.onStop(GetActivity());
		    }
		});
	}
	
	/**
	 * The location is ignored, so the rules apply to every interstitial location.
	 */
	public void setInterstitialRules(String sLocation, final boolean shouldRequest, final boolean shouldDisplay) 
	{
		bInterstitalShouldRequest = shouldRequest;
		bInterstitalShouldDisplay = shouldDisplay;
	}

	public void setMoreAppsRules(final boolean shouldRequest, final boolean shouldDisplay) 
	{
		bMoreAppsShouldRequest = shouldRequest;
		bMoreAppsShouldDisplay = shouldDisplay;
	}
	
	/**
	 * Answers for any location from the single flag set by setInterstitialRules.
	 */
	public boolean shouldDisplayInterstitial(String location) 
	{
		return bInterstitalShouldDisplay;
	}

	/**
	 * Fixed answers: a loading view is shown for more apps, clicks never wait for age
	 * confirmation, and interstitials may be requested in the first session.
	 */
	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() 
	{
		return true;
	}

	@Override
	public boolean shouldDisplayMoreApps() 
	{
		return bMoreAppsShouldDisplay;
	}

	@Override
	public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation confirmation) 
	{
		return false;
	}

	public boolean shouldRequestInterstitial(String location) 
	{
		return bInterstitalShouldRequest;
	}

	@Override
	public boolean shouldRequestInterstitialsInFirstSession() 
	{
		return true;
	}

	public boolean shouldRequestMoreApps() 
	{
		return bMoreAppsShouldRequest;
	}
	
	/**
	 * Uses the same location rule as cacheInterstitial, so null or "" shows the default location.
	 */
	public void showInterstitial(final String sLocation)
	{
		if(pChartboost != null) 
		{
			GetActivity().runOnUiThread(new Runnable()
			{
		    	public void run()
		    	{
		    		if(sLocation != null && sLocation.length() > 0)
		    		{
		    			pChartboost.showInterstitial(sLocation);
		    		} else
		    		{
		    			pChartboost.showInterstitial();
		    		}
		    	}
		    });
		}
	}
	
	public void showMoreApps()
	{
		if(pChartboost != null) 
		{
			GetActivity().runOnUiThread(new Runnable()
			{
		    	public void run()
		    	{
		    		pChartboost.showMoreApps();
		    	}
		    });
		}
	}
}
