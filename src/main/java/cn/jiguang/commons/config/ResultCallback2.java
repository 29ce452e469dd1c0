/*
 * Binder callback that a remote service calls to hand a string back to its owning ServiceClient.
 * Transaction 2 carries a status int and an optional Bundle. On status 0, a non-empty value stored
 * under the decoded result key is copied into owner.cachedValue. In every case the owner's
 * readyLatch is then counted down, which lets fetchValue stop waiting.
 */
package cn.jiguang.commons.config;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

final class ResultCallback2 extends Binder implements IRemoteCallback {
    private final boolean enabled;
    final ServiceClient owner;

    public ResultCallback2(ServiceClient serviceClient, boolean z) {
        this.owner = serviceClient;
        this.enabled = true;
        // Registers this object under the callback descriptor, so queryLocalInterface in the same
        // process returns it directly instead of a proxy.
        attachInterface(this, StringDecoder.decode(ServiceClient.DESCRIPTOR_CALLBACK));
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i == 2) {
            parcel.enforceInterface(StringDecoder.decode(ServiceClient.DESCRIPTOR_CALLBACK));
            int readInt = parcel.readInt();
            // The second int marks whether a Bundle follows: non-zero means one is written next in
            // the parcel, zero means null.
            Bundle createFromParcel = parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
            if (readInt == 0 && createFromParcel != null && this.enabled) {
                String string = createFromParcel.getString(StringDecoder.decode(ServiceClient.RESULT_KEY));
                if (!TextUtils.isEmpty(string)) {
                    this.owner.cachedValue = string;
                    Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(this.owner.cachedValue).toString());
                }
            }
            // Counted down even for a non-zero status or a missing value, so the waiter wakes at
            // once with cachedValue left as it was.
            this.owner.readyLatch.countDown();
            parcel2.writeNoException();
            return true;
        } else if (i != 1598968902) {
            // Any other code except the interface query falls back to Binder's default handling.
            return super.onTransact(i, parcel, parcel2, i2);
        } else {
            // INTERFACE_TRANSACTION: report the interface descriptor
            parcel2.writeString(StringDecoder.decode(ServiceClient.DESCRIPTOR_CALLBACK));
            return true;
        }
    }
}
