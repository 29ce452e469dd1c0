/*
 * Wraps a binder, caches its decrypted interface token at construction and reads an identifier
 * with transaction code 1. The result starts as an empty string and stays empty when the call
 * fails. asBinder returns null rather than the wrapped binder.
 */
package cn.jiguang.commons.config;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import apkmanager.stringen.v1.XorStringCodec;

public final class IdentifierStub implements IInterface {
    private String descriptor;
    private IBinder remote;

    public IdentifierStub(IBinder remoteBinder) {
        this.remote = remoteBinder;
        this.descriptor = AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.key);
    }

    public final String readIdentifier() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = "";
        try {
            data.writeInterfaceToken(this.descriptor);
            // Code 1 here is the identifier read, while IdentifierProxy uses code 3 for its
            // identifier and code 1 for availability.
            remote.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Throwable thr) {
            String detail = new StringBuilder(XorStringCodec._se_v1("").intern()).append(thr.getMessage()).toString();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), detail);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public final IBinder asBinder() {
        return null;
    }
}
