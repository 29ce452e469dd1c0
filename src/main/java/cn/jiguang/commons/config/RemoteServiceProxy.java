package cn.jiguang.commons.config;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** The client side of IRemoteService over the service's binder. */
final class RemoteServiceProxy implements IRemoteService {
    private final IBinder remote;

    RemoteServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void registerCallback(IRemoteCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(StringDecoder.decode(ServiceClient.DESCRIPTOR_SERVICE));
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
