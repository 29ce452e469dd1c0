// Stand-in for the phone maker's push service AIDL (another app): the callback the service answers through.
package cn.asus.push;

import android.os.IInterface;

public interface IAIDLCallback extends IInterface {
    String DESCRIPTOR = "cn.asus.push.IAIDLCallback";

    void call(DataBuffer buf);
}
