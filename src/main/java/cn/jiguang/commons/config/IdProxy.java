/*
 * Wraps a remote IBinder and fetches one string from it with transaction code 1. The descriptor
 * starts empty and is replaced in the constructor by a value decrypted with Config.cipherKey. That
 * value is sent as the interface token on each call. Remote errors and transport failures are
 * logged, and the caller gets "".
 */
package cn.jiguang.commons.config;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import apkmanager.stringen.v1.XorStringCodec;

public final class IdProxy implements IInterface {
    private IBinder remote;
    private String descriptor = "";

    public IdProxy(IBinder iBinder) {
        this.remote = iBinder;
        this.descriptor = AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.cipherKey);
    }

    @Override
    public final IBinder asBinder() {
        return null;
    }

    public final String queryId() {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        String result;
        try {
            obtain.writeInterfaceToken(this.descriptor);
            this.remote.transact(1, obtain, obtain2, 0);
            // readException throws if the remote side reported an error; the catch then turns it
            // into an empty result.
            obtain2.readException();
            result = obtain2.readString();
        } catch (Throwable th) {
            try {
                Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
            } finally {
                obtain2.recycle();
                obtain.recycle();
            }
            // The finally above has already recycled both parcels, so this early return does not
            // leak them.
            return "";
        }
        obtain2.recycle();
        obtain.recycle();
        return result;
    }
}
