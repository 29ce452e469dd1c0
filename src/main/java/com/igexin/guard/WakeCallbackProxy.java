/*
 * Client-side binder proxy that sends one Bundle to a remote interface in a single synchronous
 * transaction.
 */
package com.igexin.guard;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import apkmanager.stringen.v1.XorStringCodec;

public final class WakeCallbackProxy {
    private IBinder binder;
    private static final String descriptor = "com.igexin.push.extension.distribution.gws.action.guard.WakeCallback";
    private static final int TRANSACTION_WAKE = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public WakeCallbackProxy(IBinder binder) {
        this.binder = binder;
    }

    private IBinder getBinder() {
        return this.binder;
    }
    /**
     * If there is no binder, this silently does nothing. The 1 written before the bundle is the
     * AIDL marker for a non-null parcelable. readException rethrows any exception the remote side
     * reported. Both parcels are recycled even when the call fails.
     */
    public final void sendWake(Bundle bundle) throws RemoteException {
        if (binder == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(XorStringCodec._se_v1("").intern());
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
            binder.transact(TRANSACTION_WAKE, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }
}
