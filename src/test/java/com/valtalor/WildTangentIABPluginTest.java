/*
 * Robolectric tests of how WildTangentIABPlugin asks the WildTangent Games App for a purchase. The
 * singleton is cleared before each test. installGamesApp registers the app's purchase service with
 * the package manager. The tests then read the started service intents, the bound connections and
 * the IABPrivelor log.
 */
package com.valtalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.wildtangent.igp.PurchaseServiceClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WildTangentIABPluginTest {
	WelneRelIABPlugin game;
	WildTangentIABPlugin t;

	@Before
	public void start() {
		game = Robolectric.buildActivity(WelneRelIABPlugin.class).setup().get();
		// Clears the singleton so that values set by init or setUserID in an earlier test don't
		// carry over.
		WildTangentIABPlugin._instance = null;
		t = WildTangentIABPlugin.instance();
	}

	void installGamesApp() {
		// Registers the purchase service so the plugin can find the Games App; without it a
		// purchase only logs.
		shadowOf(game.getPackageManager()).addServiceIfNotPresent(
				new ComponentName(PurchaseServiceClient.GAMES_APP, PurchaseServiceClient.PURCHASE_SERVICE));
	}

	@Test
	public void initAndUserIdReachThePurchaseRequest() {
		t.init("p", "s", "g", "k");
		t.setUserID("u");
		installGamesApp();
		t.purchaseProduct("sword");
		Intent request = shadowOf(game.getApplication()).getNextStartedService();
		// The partner, site, game, user and item extras must carry init's values, the user ID and
		// the SKU, in that order.
		assertEquals("p s g u sword", request.getStringExtra("partner") + " " + request.getStringExtra("site") + " "
				+ request.getStringExtra("game") + " " + request.getStringExtra("user") + " " + request.getStringExtra("item"));
	}

	@Test
	public void purchaseBindsTheGamesAppOrLogsItsAbsence() {
		t.purchaseProduct("sword");
		assertEquals("the WildTangent Games App is not installed", ShadowLog.getLogsForTag("IABPrivelor").get(0).msg);
		installGamesApp();
		t.purchaseProduct("shield");
		t.purchaseProduct("bow");
		// Only the purchase made before the app was installed logged anything.
		assertEquals(1, ShadowLog.getLogsForTag("IABPrivelor").size());
		ShadowApplication app = shadowOf(game.getApplication());
		assertEquals("shield", app.getNextStartedService().getStringExtra("item"));
		assertEquals("bow", app.getNextStartedService().getStringExtra("item"));
		List<ServiceConnection> clients = app.getBoundServiceConnections();
		// Both purchases bound with the same ServiceConnection object.
		assertSame(clients.get(0), clients.get(1));
	}
}
