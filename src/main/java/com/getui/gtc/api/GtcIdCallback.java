/*
 * Defines a two-method callback as a Binder interface. On the receiving side, Stub's onTransact
 * reads the string argument and calls onSuccess or onFailure. On the sending side, Proxy writes
 * the descriptor and argument into a Parcel and transacts. asInterface returns an in-process
 * object unchanged and wraps a remote binder in a Proxy.
 */
package com.getui.gtc.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Receives the client id, across processes if need be. */
public interface GtcIdCallback extends IInterface {

    void onSuccess(String cid) throws RemoteException;

    void onFailure(String msg) throws RemoteException;

    abstract class Stub extends Binder implements GtcIdCallback {
        /**
         * The class name serves as the interface token; enforceInterface checks it on every
         * incoming call, so both sides must use the same one.
         */
        private static final String DESCRIPTOR = GtcIdCallback.class.getName();
        /**
         * Proxy and Stub must use the same codes; onFailure takes the code right after onSuccess.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GtcIdCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the Stub only when it lives in this process, which lets
            // local calls skip parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof GtcIdCallback) {
                return (GtcIdCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a caller that asks for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface(DESCRIPTOR);
                    onFailure(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements GtcIdCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // reply.readException rethrows an exception the remote side wrote, and the finally
                // block recycles both parcels on every path.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(arg);
                    // Flags 0 makes the call synchronous, so it waits until the remote method
                    // returns.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSuccess(String cid) throws RemoteException {
                call(TRANSACTION_onSuccess, cid);
            }

            @Override
            public void onFailure(String msg) throws RemoteException {
                call(TRANSACTION_onFailure, msg);
            }
        }
    }
}
