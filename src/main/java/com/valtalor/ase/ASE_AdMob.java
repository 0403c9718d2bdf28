/*
 * Bridges Unity and the AdMob SDK through a lazily created singleton. Results are sent back
 * through the base class's SendMessage, using the AdMobEvent indices. Every view and ad call is
 * posted to the activity's UI thread. createBanner builds an AdView, sizes it from an integer
 * type, places it in a reused RelativeLayout added as content and requests an ad.
 * requestInterstital creates a single InterstitialAd and loads it, isInterstitalReady blocks the
 * caller while the UI thread checks it, and showInterstital displays it. The flag set by init
 * decides whether requests register this device as a test device.
 */
package com.valtalor.ase;

import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CountDownLatch;

/*============================================================================
* This class is a JNI bridge for the Google Admob SDK.
============================================================================*/
public class ASE_AdMob extends ASE_PluginBase 
{
	//============================================================================
	// Settings
	//============================================================================
	static final String TAG = "_AdMob";
	
	//============================================================================
	// Enums
	//============================================================================
	public enum AdMobEvent
	{
		/**
		 * The explicit index, not the ordinal, is passed as the first argument of SendMessage.
		 */
		AD_DID_RECEIVED_AD(0),
		AD_FAILED_TO_RECEIVED_AD(1),
		INTERSTITIAL_DID_RECEIVED_AD(2),
		INTERSTITIAL_FAILED_TO_RECEIVED_AD(3);
		
		private final int index;
		
		AdMobEvent(int index)
		{
			this.index = index;
		}
		
		public int index()
		{
			return index;
		}	
	}
	
	public enum AdMobBannerType
	{
		 /**
		  * The index values match the cases of the switch in createBanner: 0 BANNER, 1
		  * MEDIUM_RECTANGLE, 2 FULL_BANNER, 3 LEADERBOARD, 4 SMART_BANNER.
		  */
		 phone_320x50(0), 
		 tablet_300x250(1), 
		 tablet_468x60(2),
		 tablet_728x90(3),
		 SmartBanner(4);

		private final int index;
		
		AdMobBannerType(int index)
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
	private static ASE_AdMob pInstance;
	
	//============================================================================
	// Variables
	//============================================================================
	private boolean bIsTesting = false;
	/**
	 * Written on the UI thread and read by the caller of isInterstitalReady once the latch has
	 * released.
	 */
	private boolean bIsInterstitialReady;
	private InterstitialAd pInterstitial = null;
	private AdView pAdView = null;
	private LinearLayout pMainLayout;
	/**
	 * Created once by prepLayout and reused for every later banner, being detached from its old
	 * parent each time.
	 */
	private RelativeLayout pLayout;
	private PopupWindow pPopupWindow;
	
	//============================================================================
	// Functions
	//============================================================================
	public ASE_AdMob()
	{
		// Every instance sets the base-class method name to "AdMobEvent" when constructed.
		SetMethodName("AdMobEvent");
	}
	
	public static ASE_AdMob Instance()
	{
		if (pInstance == null) 
		{
			pInstance = new ASE_AdMob();
		}
		
		return pInstance;
	}
	
	/**
	 * Returns the MD5 of the device's ANDROID_ID as 32 uppercase hex digits, left-padded with
	 * zeros because BigInteger drops leading zero bytes. The sign value 1 makes the digest read as
	 * a positive number. This value is the one passed as a test device when bIsTesting is set.
	 */
	public String GetAndroidID()
	{
		String sAndroidID = Settings.Secure.getString(GetActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		MessageDigest digest;
		
		try
		{
			digest = MessageDigest.getInstance("MD5");
			digest.update(sAndroidID.getBytes(),0, sAndroidID.length());
			sAndroidID = String.format("%032X", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) 
		{
			// The fallback keeps the raw ID's first 32 characters, and substring throws if the ID
			// is shorter than that.
			sAndroidID = sAndroidID.substring(0, 32);
		}
		
		return sAndroidID;
	}
	
	/**
	 * A bannerType outside 0 to 4 matches no case, and the AdView is left without a size.
	 */
	public void createBanner(final String finalAdUnitId, final int bannerType, final boolean bnnrOnBottom)
	{		
		GetActivity().runOnUiThread(new Runnable() 
		{ 
		    public void run() 
		    {
		    	if (pAdView != null)
		    	{
		    		// Called from the UI thread, runOnUiThread runs destroyBanner's work
		    		// immediately, so the old views are removed before the new AdView is made.
		    		destroyBanner();
		    	}
		    	
		    	pAdView = new AdView(GetActivity());
		  
			    pAdView.setAdUnitId(finalAdUnitId);
			    switch (bannerType) 
				{
					case 0:
						pAdView.setAdSize(AdSize.BANNER);
						break;		    			
					case 1:
						pAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
						break;
					case 2:
						pAdView.setAdSize(AdSize.FULL_BANNER);
						break;
					case 3:
						pAdView.setAdSize(AdSize.LEADERBOARD);
						break;
					case 4:
						pAdView.setAdSize(AdSize.SMART_BANNER);
						break;
				}

			    // prepLayout detaches the reused layout from its previous parent, because adding a
			    // view that already has a parent throws.
			    prepLayout(bnnrOnBottom);
			    pLayout.addView(pAdView);
	            GetActivity().addContentView(pLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));	
	            pLayout.setVisibility(View.VISIBLE);
	            
	            // Being on the UI thread, the load request is issued at once, before the listener
	            // below is attached.
	            refreshAd();
			    
			    pAdView.setAdListener(new AdListener()
			    {
			    	@Override
			    	public void onAdFailedToLoad(int errorCode) 
			    	{
			    		SendMessage(AdMobEvent.AD_FAILED_TO_RECEIVED_AD.index(), String.valueOf(errorCode));
			         	Log.d("ASE" + TAG, "onFailedToReceiveAd. errorCode: " + String.valueOf(errorCode));
			        }

			    	@Override
			        public void onAdLoaded() 
			        {

			    		GetActivity().runOnUiThread(new Runnable()
			    		{
				    		public void run()
				    		{
						    	if (pLayout != null)
				    			{
						    		//new Ad has been loaded force a layout draw for the views (otherwise the previous ad size will be used,i.e. no size)
						    		pLayout.invalidate();
						    		pLayout.requestLayout();
				    			}
				    		}
				    	});

			    		SendMessage(AdMobEvent.AD_DID_RECEIVED_AD.index(), "");

			        	Log.d("ASE" + TAG, "adView: onReceiveAd");
			        }
			    });
		    }
		});
	}
	
	public void createBanner(final String sAdUnitId, AdMobBannerType cAdMobBannerType, final boolean bnnrOnBottom)
	{
		createBanner(sAdUnitId, cAdMobBannerType.index(), bnnrOnBottom);
	}
	
	/**
	 * The layout is emptied and hidden but kept for reuse. The runnable assumes pLayout is set,
	 * which holds whenever a banner has been created.
	 */
	public void destroyBanner()
	{
		if (pAdView != null)
		{
			GetActivity().runOnUiThread(new Runnable() 
			{ 
			    public void run() 
			    {
			    	pLayout.removeAllViews();
					pLayout.setVisibility(View.GONE);
					pAdView   = null;
				}
			});
		}
	}

	
	public void init(final boolean isTesting)
	{
		bIsTesting = isTesting;
	}
	
	/**
	 * Blocks the calling thread until the UI thread has read isLoaded, using a latch of count 1.
	 * When called on the UI thread, runOnUiThread runs inline, so the wait does not deadlock. If
	 * interrupted, it restores the interrupt flag and returns the false set before posting. With
	 * no interstitial it returns the last stored value, false until a check has run.
	 */
	public boolean isInterstitalReady() 
	{
		if(pInterstitial != null) 
		{
			bIsInterstitialReady = false;
			final CountDownLatch checked = new CountDownLatch(1);
			GetActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					bIsInterstitialReady = pInterstitial.isLoaded();
					checked.countDown();
				}
			});
			try
			{
				checked.await();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		
		return bIsInterstitialReady;
	}
	
	public void onPause() 
	{
        if (pPopupWindow != null)
        {
            pPopupWindow.dismiss();
            pPopupWindow = null;
        }
    }
	
	/**
	 * The parent is cast to FrameLayout, as it is once addContentView has placed the layout. The
	 * gravity pins the banner to the bottom or top centre.
	 */
	protected void prepLayout(boolean bBottom) 
	{
        if (pLayout == null)
        {
            pLayout = new RelativeLayout(GetActivity());
        } else
        {
            FrameLayout pOldParent = (FrameLayout) pLayout.getParent();
            if (pOldParent != null)
            {
                pOldParent.removeView(pLayout);
            }
        }
        pLayout.setGravity(bBottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                : Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }
	
	/**
	 * Each call builds a new request, so a banner is reloaded on every call.
	 */
	public void refreshAd()
	{
		if (pAdView != null)
    	{
			GetActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (bIsTesting)
					{
				    	AdRequest pAdRequest = new AdRequest.Builder().addTestDevice(GetAndroidID()).build();
				    	pAdView.loadAd(pAdRequest);
					} else
					{
				    	AdRequest pAdRequest = new AdRequest.Builder().build();
				    	pAdView.loadAd(pAdRequest);
					}
				}
			});
    	}
	}
	
	public void requestInterstital(final String interstitialUnitId)
	{
		GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The interstitial and its unit ID are fixed on the first call, so later calls
				// ignore a different interstitialUnitId and only load again.
				if (pInterstitial == null)
				{
					pInterstitial = new InterstitialAd(GetActivity());
					pInterstitial.setAdUnitId(interstitialUnitId);
					
					pInterstitial.setAdListener(new AdListener() 
					{
						@Override
				    	public void onAdFailedToLoad(int errorCode) 
				    	{
							SendMessage(AdMobEvent.INTERSTITIAL_FAILED_TO_RECEIVED_AD.index(), String.valueOf(errorCode));
				         	Log.d("ASE" + TAG, "interstitial onFailedToReceiveAd. errorCode: " + String.valueOf(errorCode));
				        }

						@Override
				        public void onAdLoaded() 
				        {
							SendMessage(AdMobEvent.INTERSTITIAL_DID_RECEIVED_AD.index(), "");
				        	Log.d("ASE" + TAG, "interstitial: onReceiveAd");
				        }
					});
				}
				
				if (bIsTesting)
		    	{
		    		AdRequest pAdRequest = new AdRequest.Builder().addTestDevice(GetAndroidID()).build();
		        	pInterstitial.loadAd(pAdRequest);
		    	} else
		    	{
		    		AdRequest pAdRequest = new AdRequest.Builder().build();
		        	pInterstitial.loadAd(pAdRequest);
		    	}
			}
		});
	}
	
	public void showInterstital()
	{
		if(pInterstitial != null) 
		{
			GetActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Nothing is shown or reported if the ad has not finished loading when the
					// runnable runs.
					if (pInterstitial.isLoaded())
					{
						pInterstitial.show();
					}
				}
			});
		}
	}
}
