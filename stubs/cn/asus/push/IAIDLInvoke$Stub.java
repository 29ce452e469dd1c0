// Stand-in for the phone maker's push service AIDL (another app): the service binder; in-process binders only.
package cn.asus.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IAIDLInvoke$Stub extends Binder implements IAIDLInvoke {
    public IAIDLInvoke$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IAIDLInvoke asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof IAIDLInvoke ? (IAIDLInvoke) local : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
