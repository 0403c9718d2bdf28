/*
 * Checks that IAppbillingService's Proxy and Stub carry each call's arguments and answer across a
 * Binder transaction. The service answers by joining its arguments into one string, so a single
 * comparison shows every argument arrived in order, and the assertions cover a Bundle result, a
 * null result and a boolean.
 */
package com.privelor.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.IInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAppbillingServiceTest {
	// A service in another process: no local interface, so calls go through the Proxy and onTransact.
	static class RemoteService extends IAppbillingService.Stub {
		@Override
		public IInterface queryLocalInterface(String descriptor) {
			return null;
		}

		public Bundle getInventory(String v, String pkg, Bundle ids, String type, String extra) {
			Bundle b = new Bundle();
			b.putString("echo", v + pkg + ids.getString("id") + type + extra);
			return b;
		}

		public Bundle getPurchaseIntent(String v, String pkg, String sku, String type, String dev, String extra) {
			// For sku none the null answer must come back as null; otherwise the echo gets an
			// empty Bundle, so 3pkgnullskuinappdevx has null where the id would be.
			return sku.equals("none") ? null : getInventory(v, pkg, new Bundle(), sku + type, dev + extra);
		}

		/**
		 * True only for version 3 with exactly these strings, so the int must cross intact too.
		 */
		public boolean isBillingSupported(int version, String pkg, String sku, String type, String extra) {
			return version == 3 && (pkg + sku + type + extra).equals("pkgskuinappx");
		}
	}

	@Test
	public void callsReachTheServiceAndAnswersComeBack() throws Exception {
		IAppbillingService service = IAppbillingService.Stub.asInterface(new RemoteService());
		Bundle ids = new Bundle();
		ids.putString("id", "gem");
		assertEquals("3pkggeminappx", service.getInventory("3", "pkg", ids, "inapp", "x").getString("echo"));
		assertEquals("3pkgnullskuinappdevx", service.getPurchaseIntent("3", "pkg", "sku", "inapp", "dev", "x").getString("echo"));
		assertEquals(null, service.getPurchaseIntent("3", "pkg", "none", "inapp", "dev", "x"));
		assertTrue(service.isBillingSupported(3, "pkg", "sku", "inapp", "x"));
		assertFalse(service.isBillingSupported(2, "pkg", "sku", "inapp", "x"));
	}
}
