/*
 * Robolectric tests of ASE_ChartBoost that check which ads open and which events reach the game.
 * Each test sets the callback, sets permissive interstitial and more-apps rules and inits the SDK.
 * ad() then builds the CBImpressionActivity the game asked for and returns its ad view. Events
 * build up in one string as index:message pairs; with no callback they go out through
 * UnitySendMessage instead.
 */
package com.valtalor.ase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chartboost.sdk.CBImpressionActivity;
import com.valtalor.WelneRelIABPlugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ASE_ChartBoostTest {
	WelneRelIABPlugin game;
	/**
	 * The instance is shared by every test, so start() sets the callback and rules again each
	 * time.
	 */
	ASE_ChartBoost cb = ASE_ChartBoost.Instance();
	StringBuilder events = new StringBuilder();

	@Before
	public void start() {
		game = Robolectric.buildActivity(WelneRelIABPlugin.class).setup().get();
		cb.SetCallback((i, m) -> events.append(i + ":" + m + ";"));
		cb.setInterstitialRules("", true, true);
		cb.setMoreAppsRules(true, true);
		cb.init("app", "sig");
		ShadowLooper.idleMainLooper();
	}

	// Plays the system starting the ad activity the game asked for: the ad view in it, or null.
	ViewGroup ad() {
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(game).getNextStartedActivity();
		if (intent == null)
			return null;
		Activity a = Robolectric.buildActivity(CBImpressionActivity.class, intent).setup().get();
		// The ad view is taken to be the second child of the activity's content view.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(1);
	}

	boolean finished(ViewGroup ad) {
		return ((Activity) ad.getContext()).isFinishing();
	}

	@Test
	public void lifecycleReachesSdk() {
		cb.onStop();
		cb.showInterstitial("Pause");
		cb.onStart();
		cb.showInterstitial("Pause");
		ViewGroup ad = ad();
		cb.onBackPressed();
		cb.onDestroy();
		cb.showInterstitial("Quit");
		ShadowLooper.idleMainLooper();
		// While stopped or destroyed, a show fails with index 3 and NO_HOST_ACTIVITY after the
		// location; the shown-and-backed ad brings 1 then 0.
		assertEquals("3:Pause NO_HOST_ACTIVITY;1:Pause;0:Pause;3:Quit NO_HOST_ACTIVITY;", events.toString());
		// Pressing back on the game closes the ad activity that was opened.
		assertTrue(finished(ad));
		// Without a callback, the event goes to the game object through UnitySendMessage.
		PrintStream console = System.out;
		ByteArrayOutputStream unity = new ByteArrayOutputStream();
		System.setOut(new PrintStream(unity, true));
		cb.SetCallback(null);
		cb.showInterstitial("Quit");
		System.setOut(console);
		// Without a callback the index and message are joined with a bar and sent to
		// ASE_ChartBoost's ChartBoostEvent.
		assertEquals("UnitySendMessage(ASE_ChartBoost, ChartBoostEvent, 3|Quit NO_HOST_ACTIVITY)\n", unity.toString());
	}

	@Test
	public void interstitialFollowsRules() {
		cb.init("", "");
		// Caching with empty IDs fails with NO_APP_ID, and the empty location is reported as
		// Default.
		cb.cacheInterstitial("");
		cb.init("app", "sig");
		cb.setInterstitialRules("", true, false);
		cb.cacheInterstitial("Pause");
		cb.showInterstitial("Pause");
		assertNull(ad());
		cb.setInterstitialRules("", false, true);
		cb.showInterstitial("Quit");
		// Under these rules Quit opens no ad but Pause does.
		assertNull(ad());
		cb.showInterstitial("Pause");
		ViewGroup ad = ad();
		// The ad view holds two texts, Ad and Close.
		assertEquals("Ad Close", ((TextView) ad.getChildAt(0)).getText() + " " + ((TextView) ad.getChildAt(1)).getText());
		ad.performClick();
		// Clicking the ad and then Close adds 1 and 0 after the 2 for Pause, and finishes the
		// activity.
		ad.getChildAt(1).performClick();
		assertEquals("3:Default NO_APP_ID;2:Pause;1:Pause;0:Pause;", events.toString());
		assertTrue(finished(ad));
	}

	@Test
	public void moreAppsFollowRules() {
		cb.init("", "");
		cb.cacheMoreApps();
		cb.init("app", "sig");
		cb.setMoreAppsRules(true, false);
		cb.cacheMoreApps();
		cb.showMoreApps();
		assertNull(ad());
		cb.setMoreAppsRules(false, true);
		cb.showMoreApps();
		ViewGroup ad = ad();
		ad.performClick();
		((Activity) ad.getContext()).onBackPressed();
		cb.showMoreApps();
		// A second show after the ad was clicked and closed with back opens no activity.
		assertNull(ad());
		// More-apps events use indices 4 to 7 and carry empty messages.
		assertEquals("7:;6:;5:;4:;", events.toString());
		assertTrue(finished(ad));
	}
}
