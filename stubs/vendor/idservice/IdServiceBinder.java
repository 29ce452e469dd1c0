// Stand-in for a phone maker's device-identifier service (another app on the phone): the Binder it
// hands out on bind. Code 1 answers whether the id is available, code 3 answers the id.
package vendor.idservice;

import android.os.Binder;
import android.os.Parcel;

public class IdServiceBinder extends Binder {
    private final String id;

    public IdServiceBinder(String id) {
        this.id = id;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            reply.writeNoException();
            reply.writeInt(id != null ? 1 : 0);
            return true;
        }
        if (code == 3) {
            reply.writeNoException();
            reply.writeString(id);
            return true;
        }
        return false;
    }
}
