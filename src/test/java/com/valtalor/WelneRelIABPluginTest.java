/*
 * Robolectric tests of WelneRelIABPlugin's billing flow, reading what it prints to Unity through
 * System.out. start() builds the activity and calls init with a key. Store answers are played back
 * into the activity with receiveResult on the request the plugin started, and each answer is
 * wrapped under the RESPONSE extra. The tests cover owned and consumed purchases, signature
 * checks, result codes, releasing the helper, and parcel round trips of ListResult and Purchase.
 */
package com.valtalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;

import com.welnerel.sam.manager.inapp.ListResult;
import com.welnerel.sam.manager.inapp.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class WelneRelIABPluginTest {
	/**
	 * Purchase data used both as a stored purchase and as signed store data; its developer_payload
	 * "d" is checked after a parcel round trip.
	 */
	static final String GEM = "{\"tid\":\"t1\",\"package_name\":\"p\",\"token\":\"k\",\"developer_payload\":\"d\",\"product_id\":\"gem\",\"purchase_time\":7}";
	final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	final PrintStream console = System.out;
	WelneRelIABPlugin game;

	@Before
	public void start() {
		// Autoflush is on, so each message is in the buffer as soon as it is printed.
		System.setOut(new PrintStream(unity, true));
		game = Robolectric.buildActivity(WelneRelIABPlugin.class).setup().get();
		WelneRelIABPlugin.instance().init("key");
	}

	@After
	public void stop() {
		System.setOut(console);
	}

	IntentForResult storeScreen() {
		// Gives null when the plugin opened no store screen, which is what the owned-purchase test
		// relies on.
		return shadowOf(game).getNextStartedActivityForResult();
	}

	void answer(IntentForResult screen, Bundle response) {
		// A null bundle sends a result with no intent at all, and otherwise the bundle goes in
		// under the RESPONSE extra; the result code is always 0.
		shadowOf(game).receiveResult(screen.intent, 0, response == null ? null
				: new Intent().putExtra("com.welnerel.sam.manager.inapp.extra.RESPONSE", response));
	}

	@Test
	public void ownedPurchasesAreListedAndKept() {
		// Makes the store report GEM as already owned before the purchase is asked.
		game.helper.own(GEM);
		shadowOf(Looper.getMainLooper()).idle();
		game.purchaseProduct("gem", "d", false);
		// An owned, non-consumed product is reported as bought at once, without any store screen.
		assertEquals("UnitySendMessage(IABManager, PurchaseCallback, 1gem)\n", unity.toString());
		assertNull(storeScreen());
	}

	@Test
	public void purchaseAnswersReachUnity() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		// A fresh RSA public key is given in Base64, so only data signed by its private key passes
		// the check.
		WelneRelIABPlugin.instance().init(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
		game.purchaseProduct("gem", "pay", false);
		IntentForResult screen = storeScreen();
		// The store screen is started for result with request code 1111 and carries the developer
		// payload.
		assertEquals(1111, screen.requestCode);
		assertEquals("pay", screen.intent.getStringExtra("developerPayload"));
		answer(screen, null);
		Bundle unpaid = new Bundle();
		unpaid.putInt("com.welnerel.sam.manager.inapp.BUNDLE_STATUS", 2);
		answer(screen, unpaid);
		Bundle forged = new Bundle();
		forged.putInt("com.welnerel.sam.manager.inapp.BUNDLE_STATUS", 1);
		forged.putString("com.welnerel.sam.manager.inapp.BUNDLE_PURCHASE_DATA", GEM);
		forged.putString("com.welnerel.sam.manager.inapp.BUNDLE_SIGNATURE", "c2lnbmF0dXJl");
		answer(screen, forged);
		// Signs the exact bytes of GEM with SHA1withRSA, so this fourth answer is the one that
		// verifies.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(GEM.getBytes());
		forged.putString("com.welnerel.sam.manager.inapp.BUNDLE_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.DEFAULT));
		answer(screen, forged);
		// Stripping the prefix leaves status and paren per answer: 4 for no intent, 2 for a status
		// of 2, an incorrect signature, and finally 1gem.
		assertEquals(Arrays.asList("04)", "02)", "0Incorrect Signature)", "1gem)"), Arrays.asList(
				unity.toString().replace("UnitySendMessage(IABManager, PurchaseCallback, ", "").split("\n")));
	}

	@Test
	public void ownedConsumableIsConsumedThenBoughtAgain() {
		game.helper.own(GEM);
		game.listPurchases();
		// With consume set to true, the owned gem is consumed and the store screen then opens for
		// a new purchase.
		game.purchaseProduct("gem", "d", true);
		assertEquals("gem", storeScreen().intent.getStringExtra("sku"));
		// the store no longer holds the consumed purchase
		game.listPurchases();
		game.purchaseProduct("gem", "d", false);
		assertEquals("gem", storeScreen().intent.getStringExtra("sku"));
		// Neither purchase sends anything to Unity, because both go on to the store screen.
		assertEquals("", unity.toString());
	}

	@Test
	public void destroyReleasesTheHelper() {
		WelneRelIABPlugin.instance().destroy();
		assertNull(game.helper);
	}

	@Test
	public void resultsSurviveAParcel() throws Exception {
		Bundle list = new Bundle();
		list.putStringArrayList("com.welnerel.sam.manager.inapp.BUNDLE_PRODUCTS", new ArrayList<String>(Arrays.asList(
				"{\"product_id\":\"gem\",\"title\":\"Gem\",\"description\":\"A gem\",\"price\":\"1\"}", "{\"product_id\":\"x\"}")));
		Parcel parcel = Parcel.obtain();
		new ListResult(list).writeToParcel(parcel, 0);
		new Purchase(GEM).writeToParcel(parcel, 0);
		// Both objects were written one after the other, so reading has to start from the
		// beginning and go in the same order.
		parcel.setDataPosition(0);
		// Only the gem entry appears after reading back; the entry holding just a product_id is
		// not listed.
		assertEquals(" { status: 0,products: [ { iapId: gem,title: Gem,description: A gem,price: 1 }]}",
				ListResult.CREATOR.createFromParcel(parcel).toString());
		Purchase purchase = Purchase.CREATOR.createFromParcel(parcel);
		// The developer payload survives the parcel along with the fields that toString shows.
		assertEquals(new Purchase(GEM).toString() + "d", purchase.toString() + purchase.developerPayload);
	}
}
