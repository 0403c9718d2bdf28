package com.valtalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.welnerel.sam.manager.inapp.InAppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelneRelIABPluginTest {
	WelneRelIABPlugin game;

	@Before
	public void start() {
		game = Robolectric.buildActivity(WelneRelIABPlugin.class).setup().get();
	}

	@Test
	public void initListsAndKeepsPurchases() {
		WelneRelIABPlugin.instance().init("key");
		game.helper.own("{\"tid\":\"t1\",\"package_name\":\"p\",\"token\":\"k\",\"developer_payload\":\"d\",\"product_id\":\"gem\",\"purchase_time\":1}");
		game.listPurchases();
		ShadowLooper.idleMainLooper();
		game.purchaseProduct("gem", "d", false);
		Intent store = shadowOf(game).getNextStartedActivityForResult() == null ? null : new Intent();
		assertNull(store);
	}
}
