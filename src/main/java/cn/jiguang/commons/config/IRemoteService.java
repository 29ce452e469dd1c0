package cn.jiguang.commons.config;

import android.os.IInterface;
import android.os.RemoteException;

/** The binder interface of a remote id service: it answers through the callback registered with it. */
interface IRemoteService extends IInterface {
    void registerCallback(IRemoteCallback callback) throws RemoteException;
}
