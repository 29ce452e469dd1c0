// Stand-in for the phone maker's push service AIDL (another app): the local binder of the callback.
package cn.asus.push;

import android.os.Binder;
import android.os.IBinder;

public abstract class IAIDLCallback$Stub extends Binder implements IAIDLCallback {
    public IAIDLCallback$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
