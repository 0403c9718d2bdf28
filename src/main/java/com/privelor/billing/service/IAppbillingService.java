/*
 * Defines a Binder IPC contract with three billing calls and both ends of its wire format. Stub
 * runs in the service: onTransact reads each request's arguments from the Parcel, calls the
 * subclass's implementation of the matching abstract method, and writes the result back. Proxy
 * runs in the client and turns each method call into a Parcel sent through transact. asInterface
 * decides which of the two a caller gets. Both ends must agree on the descriptor token, the
 * transaction codes, and the exact order and encoding of every argument, or reads on the other
 * side go out of step.
 */
package com.privelor.billing.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IAppbillingService extends IInterface {
    /**
     * itemIds may be null; it travels as a 0 presence flag and reaches the implementation as null,
     * and a null result comes back to the caller as null in the same way.
     */
    Bundle getInventory(String srcVersion, String callerPackage, Bundle itemIds, String itemType, String extraData) throws RemoteException;

    Bundle getPurchaseIntent(String srcVersion, String callerPackage, String sku, String itemType, String developerId,
            String extraData) throws RemoteException;

    boolean isBillingSupported(int billingVersion, String packageName, String sku, String itemType, String extraData)
            throws RemoteException;

    public static abstract class Stub extends Binder implements IAppbillingService {
        /**
         * Written first into every request and checked by enforceInterface on arrival; a request
         * carrying a different token makes enforceInterface throw SecurityException instead of
         * dispatching.
         */
        private static final String DESCRIPTOR = "com.privelor.billing.service.IAppbillingService";
        /**
         * Each code selects one method in onTransact, and Proxy sends the same constant, so
         * changing one of these values breaks every client that does not also change it.
         */
        static final int TRANSACTION_getInventory = 1;
        static final int TRANSACTION_getPurchaseIntent = 2;
        static final int TRANSACTION_isBillingSupported = 3;

        public Stub() {
            // Registering this object lets queryLocalInterface find it when a caller in the same
            // process asks for this descriptor.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppbillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process yields the implementation itself, so calls run directly
            // without parceling; any other binder is wrapped in a Proxy so calls go through
            // transact.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAppbillingService)) {
                return new Proxy(obj);
            }
            return (IAppbillingService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle _result;
            switch (code) {
                // Answers the framework's descriptor query with this interface's token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getInventory:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the Proxy's write order exactly: two strings, a flagged
                    // Bundle, then two strings.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    // A Bundle is preceded by an int flag: 0 means null, and any other value means
                    // a Bundle follows, mirroring what the Proxy writes.
                    Bundle _arg2 = data.readInt()!=0?Bundle.CREATOR.createFromParcel(data):null;
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    _result = getInventory(_arg0, _arg1, _arg2, _arg3, _arg4);
                    // The no-exception header must come before the result because the Proxy's
                    // readException consumes it before it reads the result flag.
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // The result is written as a 1 flag followed by the Bundle, or as a 0 flag
                        // alone when the result is null.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getPurchaseIntent:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg02 = data.readString();
                    String _arg12 = data.readString();
                    String _arg22 = data.readString();
                    String _arg32 = data.readString();
                    String _arg42 = data.readString();
                    String _arg5 = data.readString();
                    _result = getPurchaseIntent(_arg02, _arg12, _arg22, _arg32, _arg42, _arg5);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_isBillingSupported:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg03 = data.readInt();
                    String _arg13 = data.readString();
                    String _arg23 = data.readString();
                    String _arg33 = data.readString();
                    String _arg43 = data.readString();
                    boolean _result2 = isBillingSupported(_arg03, _arg13, _arg23, _arg33, _arg43);
                    reply.writeNoException();
                    // The boolean travels as an int: 1 for true, 0 for false.
                    reply.writeInt(_result2?1:0);
                    return true;
            }
            // Any code not handled above falls back to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAppbillingService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so the object can be passed on
                // or wrapped again.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bundle getInventory(String apiVersion, String packageName, Bundle skusBundle, String type, String cookie)
                    throws RemoteException {
                Bundle _result;
                // Both parcels come from the pool, and the finally block recycles them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apiVersion);
                    _data.writeString(packageName);
                    if (skusBundle != null) {
                        _data.writeInt(1);
                        skusBundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(type);
                    _data.writeString(cookie);
                    // Flags of 0 make this a two-way call that blocks until the remote onTransact
                    // has written the reply.
                    mRemote.transact(Stub.TRANSACTION_getInventory, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in the reply; only after
                    // this is the result flag read.
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getPurchaseIntent(String apiVersion, String packageName, String sku, String type, String developerPayload,
                    String token) throws RemoteException {
                Bundle _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(sku);
                    _data.writeString(type);
                    _data.writeString(developerPayload);
                    _data.writeString(token);
                    // Six plain strings with no presence flags, in the order onTransact reads
                    // them; a null string is written and read back as null.
                    mRemote.transact(TRANSACTION_getPurchaseIntent, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isBillingSupported(int apiVersion, String packageName, String type, String developerPayload, String extraInfo)
                    throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(type);
                    _data.writeString(developerPayload);
                    _data.writeString(extraInfo);
                    mRemote.transact(TRANSACTION_isBillingSupported, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero value is taken as true; 0 leaves the default false.
                    if (0 != _reply.readInt()) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
