/*
 * Drives SamsungIapPlugin under Robolectric and asserts on the UnitySendMessage lines printed for
 * SamsungIAP, with System.out captured. Each test builds a fresh game activity and shapes the
 * device through the helpers: install sets Samsung IAP's version, payment adds its payment screen
 * and bind routes the service binding to an IAPServiceBinder. Posted work runs only when the test
 * idles the main looper, and await polls for answers from background tasks.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sec.android.iap.IAPServiceBinder;
import com.valtalor.WelneRelIABPlugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SamsungIapPluginTest {
	static final String IAP = "com.sec.android.iap";
	final PrintStream stdout = System.out;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final IAPServiceBinder store = new IAPServiceBinder();
	WelneRelIABPlugin game;

	@Before
	public void start() {
		// Captured before the activity is built so every line printed afterwards lands in out; end
		// puts the console back.
		System.setOut(new PrintStream(out, true));
		game = Robolectric.buildActivity(WelneRelIABPlugin.class).setup().get();
	}

	@After
	public void end() {
		System.setOut(stdout);
	}

	void install(int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = IAP;
		info.versionCode = version;
		shadowOf(game.getPackageManager()).installPackage(info);
	}

	void payment() {
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(new ComponentName(IAP, IAP + ".activity.PaymentMethodListActivity"));
	}

	void bind() {
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(IAP, IAP + ".service.IAPService"), store);
	}

	void ready() {
		// 2000000 is the lowest version hasRequiredVersion accepts.
		install(2000000);
		payment();
		bind();
	}

	boolean got(String s) {
		return out.toString().contains("UnitySendMessage(SamsungIAP, " + s + ")");
	}

	void sent(String s) {
		assertTrue(out.toString(), got(s));
	}

	void await(String s) throws InterruptedException {
		// At most 100 rounds of a 50 ms sleep and a main-looper idle, about 5 s, before sent fails
		// showing the captured output.
		for (int i = 0; i < 100 && !got(s); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		sent(s);
	}

	@Test
	public void setupChecksThenRetriesAfterFiveSeconds() {
		SamsungIapPlugin iap = SamsungIapPlugin.getInstance();
		iap.setup();
		// Each missing piece gives its own answer: no package, then version 1, then no payment
		// screen, which goes through OnErrorCode and shows the retry dialog.
		sent("OnSetupStatus, false|-1101");
		install(1);
		iap.setup();
		sent("OnSetupStatus, false|-1102");
		install(2000000);
		iap.setup();
		sent("OnErrorCode, false|-1105");
		payment();
		// Pressing Retry checks again only after 5 s of looper time; the still-unbound service
		// then reports 2, the bind failure code.
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(got("OnSetupStatus, false|2"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		sent("OnSetupStatus, false|2");
		bind();
		iap.setup();
		ShadowLooper.idleMainLooper();
		sent("OnSetupStatus, true|0");
		// A connection without a setup callback reports nothing and does not throw.
		new IapServiceConnection(iap, null).onServiceConnected(null, store);
	}

	@Test
	public void purchaseShowsPaymentScreenAndReportsItsAnswer() {
		ready();
		SamsungIapPlugin.getInstance().purchase("gem", "load", "grp");
		ShadowLooper.idleMainLooper();
		IntentForResult pay = shadowOf(game).getNextStartedActivityForResult();
		Bundle x = pay.intent.getExtras();
		// Request code, item, group and payload are joined to compare in one assertion; 19766 is
		// PAYMENT_REQUEST.
		assertEquals("19766 gem grp load", pay.requestCode + " " + x.getString("ITEM_ID") + " " + x.getString("ITEM_GROUP_ID") + " " + x.getString("DEVELOPER_PAYLOAD"));
		SamsungIapPlugin.getInstance().purchase("orb", "", "grp");
		// While the payment screen is open, a second purchase is refused with an error naming its
		// own item.
		sent("OnPurchaseError, orb|Another purchase is in process.");
		shadowOf(game).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		sent("OnPurchaseResult, false");
		sent("OnPurchaseError, gem|Purchase failed.");
		// An answer reaching a game activity made anew is reported at the next purchase, which is dropped.
		out.reset();
		// The new activity makes getInstance build a new plug-in with no current request, so the
		// cancelled answer is kept as pending under its ITEM_ID extra.
		game = Robolectric.buildActivity(WelneRelIABPlugin.class).setup().get();
		game.onActivityResult(19766, Activity.RESULT_CANCELED, new Intent().putExtra("ITEM_ID", "gem"));
		SamsungIapPlugin.getInstance().purchase("orb", "", "grp");
		sent("OnPurchaseError, gem|Purchase failed.");
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void ownedItemsReachUnity() throws Exception {
		ready();
		// The store holds one owned item; OnOwnedItems carries the ids comma-joined, here only
		// gem.
		store.own("{\"itemId\":\"gem\"}");
		SamsungIapPlugin.getInstance().setup();
		ShadowLooper.idleMainLooper();
		SamsungIapPlugin.getInstance().queryOwnedItems();
		await("OnOwnedItems, gem");
	}

	@Test
	public void upgradeAnswerPromptsAndUpdateOpensMarket() throws Exception {
		ready();
		// An owned-list answer carrying an upgrade URL makes the query report an error and posts a
		// prompt whose Update button opens that URL.
		store.requireUpgrade("samsungapps://ProductDetail/" + IAP);
		SamsungIapPlugin.getInstance().setup();
		ShadowLooper.idleMainLooper();
		SamsungIapPlugin.getInstance().queryOwnedItems();
		await("OnOwnedItemsError, Samsung In-App Purchase must be upgraded.");
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update", prompt.getButton(BUTTON_POSITIVE).getText().toString());
		prompt.getButton(BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("samsungapps://ProductDetail/" + IAP, shadowOf(game).getNextStartedActivity().getData().toString());
	}
}
