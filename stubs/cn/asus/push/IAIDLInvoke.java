// Stand-in for the phone maker's push service AIDL (another app): the service's call interface.
package cn.asus.push;

import android.os.IInterface;

public interface IAIDLInvoke extends IInterface {
    String DESCRIPTOR = "cn.asus.push.IAIDLInvoke";

    void asyncCall(DataBuffer buf, IAIDLCallback callback);
}
