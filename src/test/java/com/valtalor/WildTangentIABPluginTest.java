package com.valtalor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.wildtangent.example.GameSettings;
import com.wildtangent.example.ItemGranter;
import com.wildtangent.igp.PurchaseServiceClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WildTangentIABPluginTest {
	WelneRelIABPlugin game;
	WildTangentIABPlugin t;

	@Before
	public void start() {
		game = Robolectric.buildActivity(WelneRelIABPlugin.class).setup().get();
		WildTangentIABPlugin._instance = null;
		t = WildTangentIABPlugin.instance();
	}

	@Test
	public void initAndUserIdFillTheSettings() {
		t.init("p", "s", "g", "k");
		t.setUserID("u");
		assertEquals("psgku", GameSettings.PARTNER_NAME + GameSettings.SITE_NAME + GameSettings.GAME_NAME
				+ GameSettings.PUBLIC_SIGNATURE_KEY + ItemGranter.GAME_USER_ID);
	}

	@Test
	public void purchaseBindsTheGamesAppOrLogsItsAbsence() {
		t.purchaseProduct("sword");
		assertEquals("the WildTangent Games App is not installed", ShadowLog.getLogsForTag("IABPrivelor").get(0).msg);
		shadowOf(game.getPackageManager()).addServiceIfNotPresent(
				new ComponentName(PurchaseServiceClient.GAMES_APP, PurchaseServiceClient.PURCHASE_SERVICE));
		t.purchaseProduct("shield");
		assertEquals(1, ShadowLog.getLogsForTag("IABPrivelor").size());
		assertEquals("shield", shadowOf(game.getApplication()).getNextStartedService().getStringExtra("item"));
	}
}
