/*
 * Stand-in for the Samsung IAP app's service interface (com.sec.android.iap.IAPConnector, served by
 * no registry): the one call the plug-in makes, and the Stub that a bound service binder implements.
 */
package com.sec.android.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAPConnector extends IInterface {
	/** The items ownerId owns, at most count: STATUS_CODE, RESULT_LIST, ERROR_STRING, IAP_UPGRADE_URL. */
	Bundle getOwnedList(String ownerId, String count) throws RemoteException;

	public static abstract class Stub extends Binder implements IAPConnector {
		private static final String DESCRIPTOR = "com.sec.android.iap.IAPConnector";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The connector behind a binder of this process; null for a null or other binder. */
		public static IAPConnector asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof IAPConnector ? (IAPConnector) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
