/*
 * Robolectric tests of ASE_AdMob's banner and interstitial handling. The ad SDK cannot reach its
 * network here, so each load fails, and the tests count the callback events, recorded as
 * index:message, that these failures produce. awaitEvents runs the main looper and real time
 * together until enough events with a given prefix have arrived. A shadow that makes every
 * interstitial report itself loaded covers the ready check made from another thread.
 */
package com.valtalor.ase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valtalor.WelneRelIABPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ASE_AdMobTest {
	final List<String> events = new ArrayList<String>();
	Activity game;
	ASE_AdMob admob;

	@Before
	public void start() {
		game = Robolectric.buildActivity(WelneRelIABPlugin.class).setup().get();
		// Gives GetAndroidID a known device ID, so the expected hash in the last test is fixed.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		admob = ASE_AdMob.Instance();
		admob.SetCallback((index, message) -> events.add(index + ":" + message));
		admob.init(true);
	}

	// The ad network can't be reached: the SDK answers each request with onAdFailedToLoad.
	void awaitEvents(String prefix, int count) throws InterruptedException {
		// Up to 200 rounds, each advancing the main looper by one second and sleeping 100 ms,
		// about 20 s of real time in all.
		for (int i = 0; i < 200 && events.stream().filter(e -> e.startsWith(prefix)).count() < count; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(100);
		}
		// The count must match exactly, so an extra event with the same prefix fails too.
		assertEquals(count, events.stream().filter(e -> e.startsWith(prefix)).count());
	}

	@Test
	public void bannerIsPlacedLoadedRefreshedAndDestroyed() throws Exception {
		admob.createBanner("banner-unit", ASE_AdMob.AdMobBannerType.tablet_728x90, true);
		ShadowLooper.idleMainLooper();
		ViewGroup content = game.findViewById(android.R.id.content);
		// The banner's layout is taken to be the last child added to the content view, with the
		// AdView as its first child.
		RelativeLayout layout = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
		AdView ad = (AdView) layout.getChildAt(0);
		assertEquals(728, ad.getAdSize().getWidth());
		// A bottom banner is placed at the bottom and centred horizontally.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout.getGravity());
		// Banner events carry index 1; the refresh must bring exactly one more.
		awaitEvents("1:", 1);
		admob.refreshAd();
		awaitEvents("1:", 2);
		admob.destroyBanner();
		ShadowLooper.idleMainLooper();
		// After destroyBanner the layout holds no views and is gone.
		assertEquals(0, layout.getChildCount());
		assertEquals(View.GONE, layout.getVisibility());
	}

	@Test
	public void interstitialFailureReachesUnityAndNothingIsShown() throws Exception {
		admob.requestInterstital("interstitial-unit");
		ShadowLooper.idleMainLooper();
		assertFalse(admob.isInterstitalReady());
		// A failed interstitial load is reported with index 3.
		awaitEvents("3:", 1);
		// init(true) asked for test ads on this device, so the SDK does not tell how to.
		assertFalse(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.contains("addTestDevice")));
		// Showing an interstitial that never loaded leaves it not ready.
		admob.showInterstital();
		assertFalse(admob.isInterstitalReady());
	}

	// The ad network can't be reached here, so an interstitial that has loaded is this shadow's.
	@Implements(InterstitialAd.class)
	public static class LoadedInterstitial {
		@Implementation
		protected boolean isLoaded() {
			// Every interstitial reports itself loaded in tests that use this shadow.
			return true;
		}
	}

	@Test
	@Config(shadows = LoadedInterstitial.class)
	public void loadedInterstitialIsReadyWhenTheGameThreadAsks() throws Exception {
		admob.requestInterstital("interstitial-unit");
		ShadowLooper.idleMainLooper();
		// Asks from a thread other than the main one while the loop below keeps idling the main
		// looper, up to 100 rounds of 10 ms.
		FutureTask<Boolean> ready = new FutureTask<>(admob::isInterstitalReady);
		new Thread(ready).start();
		for (int i = 0; i < 100 && !ready.isDone(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(ready.get(1, TimeUnit.SECONDS));
	}

	@Test
	public void androidIdIsTheUpperCaseMd5OfTheDeviceId() {
		// The expected value is 32 upper-case hex digits computed from the device ID set in
		// start().
		assertEquals("D111F50A599B0A9FE3EF9E1C6B68EC88", admob.GetAndroidID());
	}
}
