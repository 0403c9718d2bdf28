/*
 * Robolectric tests of AmazonIAPPlugin that read its answers to Unity from standard output. Each
 * test builds the WelneRelIABPlugin activity, sends System.out to a buffer, takes the plugin
 * instance and asks it for item data. sent() idles the main looper so posted work runs, then takes
 * and clears the captured text, and expect() checks that exactly one UnitySendMessage line came
 * out. The purchase test shows that the same request fails before PurchasingManager.pay() and
 * succeeds after it, and the restore tests call pay() before the purchase they want restored.
 */
package com.valtalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.Collections.singleton;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AmazonIAPPluginTest {
	/**
	 * Kept so that end() can put the real console back after System.out is redirected.
	 */
	PrintStream stdout = System.out;
	/**
	 * Receives every UnitySendMessage line the plugin prints; sent() empties it after each read.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	WelneRelIABPlugin game;
	AmazonIAPPlugin p;

	@Before
	public void start() {
		game = Robolectric.buildActivity(WelneRelIABPlugin.class).setup().get();
		System.setOut(new PrintStream(out));
		p = AmazonIAPPluginBase.instance();
		p.initiateItemDataRequest(new String[] {"noads"});
		// Discards the answer to the start-up item request, so each test begins with an empty
		// buffer.
		sent();
	}

	@After
	public void end() {
		System.setOut(stdout);
	}

	String sent() {
		// Runs the work queued on the main looper first, since the plugin's answers are printed
		// only once that work has run.
		ShadowLooper.idleMainLooper();
		String s = out.toString();
		out.reset();
		return s;
	}

	void expect(String method, String msg) {
		// The whole buffer must equal one line with its trailing newline, so a missing or extra
		// message fails the test.
		assertEquals("UnitySendMessage(IABManager, " + method + ", " + msg + ")\n", sent());
	}

	@Test
	public void startAsksForTheUserIdAndUpdatesFromTheSavedOffset() {
		assertTrue(ShadowLog.getLogsForTag("Amazon").stream().anyMatch(l -> l.msg.equals("onGetUserIdResponse")));
		PurchasingManager.pay();
		p.initiatePurchaseRequest("noads");
		p.ReturnCompletedTransactions();
		sent();
		// The game starts again; a restore asked once the store is available also reports the start's updates.
		p.initiateItemDataRequest(new String[] {"noads"});
		// Runs only the next queued task instead of idling the looper, so the restore is asked
		// before later queued work has run.
		shadowOf(Looper.getMainLooper()).runOneTask();
		p.ReturnCompletedTransactions();
		expect("RestoreCallback", "");
	}

	@Test
	public void infosOfKnownItems() {
		p.requestInfos(new String[] {"noads", "gone"});
		// The unknown SKU "gone" gets no entry, and a known item is reported as
		// sku/title/description/price.
		expect("InfoCallback", "noads/No Ads/Removes the ads/$1.99");
	}

	@Test
	public void purchase() {
		p.initiatePurchaseRequest("gone");
		// A failed purchase is sent as 0 followed by the reason, and a successful one as 1
		// followed by the SKU.
		expect("PurchaseCallback", "0Invalid SKU");
		p.initiatePurchaseRequest("coins");
		expect("PurchaseCallback", "0Unknown Reason");
		PurchasingManager.pay();
		p.initiatePurchaseRequest("coins");
		expect("PurchaseCallback", "1coins");
		PurchasingManager.pay();
		p.initiatePurchaseRequest("noads");
		// The first noads purchase is thrown away; buying the same SKU again is still reported as
		// a success.
		sent();
		p.initiatePurchaseRequest("noads");
		expect("PurchaseCallback", "1noads");
	}

	@Test
	public void restoreFromTheKeptOffset() {
		p.ReturnCompletedTransactions();
		expect("RestoreCallback", "");
		PurchasingManager.pay();
		p.initiatePurchaseRequest("vip");
		sent();
		p.ReturnCompletedTransactions();
		// Each restored SKU is followed by a slash, so one receipt gives "vip/".
		expect("RestoreCallback", "vip/");
		// A second restore reports nothing, because the offset kept by the first one is where it
		// starts.
		p.ReturnCompletedTransactions();
		expect("RestoreCallback", "");
	}

	@Test
	public void jsonHelpers() {
		Item i = new Item("noads", Item.ItemType.ENTITLED, "$1", "No Ads", "d", "u");
		// The comparison is exact, so it fixes both the key order of the JSON and the array names
		// unavailableSkus and availableSkus.
		assertEquals("{\"unavailableSkus\":[\"gone\"],\"availableSkus\":[{\"description\":\"d\",\"type\":\"ENTITLED\","
				+ "\"price\":\"$1\",\"sku\":\"noads\",\"smallIconUrl\":\"u\",\"title\":\"No Ads\"}]}",
				p.itemDataResponseToJSON(singleton("gone"), Collections.singletonMap("noads", i)));
		Receipt r = new Receipt("vip", Item.ItemType.SUBSCRIPTION, "t", new SubscriptionPeriod(new Date(), null));
		String j = p.purchaseResponseToJSON(r);
		// The start date comes from new Date(), so it is matched by a pattern; the null end date
		// adds no subscriptionEndDate key.
		assertTrue(j, j.matches("\\{\"type\":\"SUBSCRIPTION\",\"token\":\"t\",\"sku\":\"vip\",\"subscriptionStartDate\":\"[^\"]+\"}"));
		assertEquals("{\"revokedSkus\":[\"x\"],\"receipts\":[" + j + "]}", p.purchaseUpdateResponseToJSON(singleton("x"), singleton(r)));
	}
}
