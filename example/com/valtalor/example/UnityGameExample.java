/*
 * The start. Unity is served by no registry, so this example plays the game's part: under
 * Robolectric it starts the game activity and calls the plug-ins as the game's C# scripts would;
 * every UnitySendMessage shows on the console. Where a job needs the device or a store's screen
 * (an answer handed back, an ad activity started), the example does the device's part.
 * Run: mvn -B test -Dtest=UnityGameExample
 */
package com.valtalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.chartboost.sdk.CBImpressionActivity;
import com.evvivan.u3d.plugins.samsung.iap.SamsungIapPlugin;
import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.standin.GraphStandIn;
import com.valtalor.AmazonIAPPlugin;
import com.valtalor.AmazonIAPPluginBase;
import com.valtalor.WelneRelIABPlugin;
import com.valtalor.WildTangentIABPlugin;
import com.valtalor.ase.ASE_AdMob;
import com.valtalor.ase.ASE_ChartBoost;
import com.valtalor.ase.ASE_Facebook;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric supplies the Android classes, so the game activity and the plug-ins run on a plain
 * JVM inside one test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	// Lets the game run for a while: posted work, background answers and the SDKs' timers.
	static void play(int seconds) throws InterruptedException {
		// Each round advances the main looper's clock by one second, running whatever falls due,
		// then sleeps 100 ms of real time so background threads can post their answers; play(3)
		// moves the clock 3 s in about 0.3 s.
		for (int i = 0; i < seconds; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(100);
		}
	}

	@Test
	public void playTheGame() throws Exception {
		// setup() takes the activity through create, start and resume, so it can start other
		// activities for a result as the store screens below need.
		WelneRelIABPlugin game = Robolectric.buildActivity(WelneRelIABPlugin.class).setup().get();

		System.out.println("-- Amazon Appstore (sandbox catalogue stubs/amazon.sdktester.json)");
		AmazonIAPPlugin amazon = AmazonIAPPluginBase.instance();
		amazon.initiateItemDataRequest(new String[] { "coins", "noads" });
		amazon.requestInfos(new String[] { "coins", "noads", "gold" });
		// The pause after each request lets its answer reach the console before the next call.
		play(1);
		amazon.initiatePurchaseRequest("coins");
		play(1);
		amazon.initiatePurchaseRequest("gold");
		play(1);
		amazon.ReturnCompletedTransactions();
		play(1);

		System.out.println("-- SAM store: the store's purchase screen gives no answer");
		WelneRelIABPlugin.instance().init("YOUR_BASE64_PUBLIC_KEY");
		WelneRelIABPlugin.instance().purchaseProduct("gem", "payload", false);
		// The store's screen was started for a result; answering its intent with RESULT_CANCELED
		// and no data plays a screen closed without a choice.
		IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);

		System.out.println("-- WildTangent (the Games App is not installed: the error is logged)");
		WildTangentIABPlugin.instance().init("partner", "site", "game", "key");
		WildTangentIABPlugin.instance().setUserID("player-1");
		WildTangentIABPlugin.instance().purchaseProduct("sword");

		System.out.println("-- Samsung IAP (not installed on this device)");
		SamsungIapPlugin.getInstance().setup();
		play(1);

		System.out.println("-- Chartboost: an interstitial is shown, then closed with the back key");
		ASE_ChartBoost chartboost = ASE_ChartBoost.Instance();
		chartboost.init("app-id", "app-signature");
		chartboost.cacheInterstitial("Home Screen");
		chartboost.showInterstitial("Home Screen");
		play(1);
		// The intent the game started for the interstitial is built into a real activity, and the
		// back key then closes it.
		Robolectric.buildActivity(CBImpressionActivity.class, shadowOf(game).getNextStartedActivity())
				.setup().get().onBackPressed();

		System.out.println("-- Facebook (Graph stand-in on this machine; a cached login)");
		GraphStandIn.start();
		GraphStandIn.addUser("token-ann", "1", "Ann");
		GraphStandIn.addUser("token-bob", "2", "Bob");
		GraphStandIn.addFriends("1", "2");
		// Opening a session with the token-ann token caches that login; clearing the active
		// session afterwards leaves only the cache for init to pick up.
		Session.openActiveSessionWithAccessToken(game, AccessToken.createFromExistingAccessToken(
				"token-ann", null, null, null, Arrays.asList("public_profile")), null);
		Session.setActiveSession(null);
		ASE_Facebook facebook = ASE_Facebook.Instance();
		facebook.init(true);
		// The three-second pause lets the login and its Graph call finish before the user name and
		// id are read.
		play(3);
		System.out.println("logged in as " + facebook.getUserName() + " (" + facebook.getUserId() + ")");
		facebook.getFriends();
		play(3);
		facebook.postAction("beat", "boss", "http://example.com/boss", "game");
		play(3);

		System.out.println("-- AdMob (the ad network can't be reached: the request fails)");
		// A fixed ANDROID_ID is written to the secure settings before AdMob starts.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
		ASE_AdMob.Instance().init(true);
		ASE_AdMob.Instance().createBanner("ca-app-pub-0000000000000000/0000000000", 0, true);
		// play(100) moves the clock 100 s in about 10 s, leaving room for the failing request to
		// report.
		play(100);
	}
}
