/*
 * Implements the Binder plumbing for IDataShare. Stub is the receiving side: its onTransact
 * unpacks each call and invokes the subclass's execute or onAction. Proxy is the calling side: it
 * packs the same arguments into a Parcel and transacts. asInterface returns the object itself when
 * the binder lives in this process, and a Proxy otherwise. Both sides must agree on the
 * transaction codes and on the field order: extra, action, a 0/1 presence flag, then the optional
 * Bundle.
 */
package cn.jiguang.android;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Binder interface between the host's processes and the core service's process: an action with its
// bundle, either answered (execute) or just delivered (onAction).
public interface IDataShare extends IInterface {
    Bundle execute(String extra, String action, Bundle bundle) throws RemoteException;

    void onAction(String extra, String action, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IDataShare {
        private static final String DESCRIPTOR = "cn.jiguang.android.IDataShare";
        /**
         * The codes are positional from FIRST_CALL_TRANSACTION, so both processes must number the
         * calls in the same order or execute and onAction get swapped.
         */
        static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onAction = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so asInterface
            // in the same process returns it directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDataShare asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy around nothing.
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDataShare) return (IDataShare) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without reading any arguments.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_execute: {
                    // enforceInterface rejects a parcel written under another descriptor before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String extra = data.readString();
                    String action = data.readString();
                    // The int mirrors Proxy.request: 1 means a Bundle follows and 0 means null.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = execute(extra, action, bundle);
                    // The status must come before the result, because the caller's readException
                    // reads it first.
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onAction: {
                    data.enforceInterface(DESCRIPTOR);
                    String extra = data.readString();
                    String action = data.readString();
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onAction(extra, action, bundle);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes this interface does not define go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDataShare {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Builds the header and arguments shared by both calls; the caller owns the returned
             * Parcel and must recycle it.
             */
            private Parcel request(String extra, String action, Bundle bundle) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(extra);
                data.writeString(action);
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return data;
            }

            @Override
            public Bundle execute(String extra, String action, Bundle bundle) throws RemoteException {
                Parcel data = request(extra, action, bundle);
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(TRANSACTION_execute, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply, before any
                    // result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAction(String extra, String action, Bundle bundle) throws RemoteException {
                Parcel data = request(extra, action, bundle);
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make onAction a blocking two-way call as well; it differs from
                    // execute only in reading no result.
                    remote.transact(TRANSACTION_onAction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
