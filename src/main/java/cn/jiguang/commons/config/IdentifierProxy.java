/*
 * Client-side proxy that marshals two binder calls to the identifier service: transaction code 3
 * returns the identifier string and code 1 returns an availability flag. Each call writes the
 * decrypted interface token and sends a synchronous transaction. readException rethrows any remote
 * error before the reply is read. Errors are logged and the default result, null or false, is
 * returned. Both parcels are recycled in finally on every path.
 */
package cn.jiguang.commons.config;

import android.os.IBinder;
import android.os.Parcel;

import apkmanager.stringen.v1.XorStringCodec;

public final class IdentifierProxy implements IdentifierService {
    private IBinder remote;

    public IdentifierProxy(IBinder remoteBinder) {
        this.remote = remoteBinder;
    }

    @Override
    public final String readIdentifier() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
        try {
            data.writeInterfaceToken(AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.key));
            // Flag 0 makes the call synchronous, so reply is filled in when transact returns.
            remote.transact(3, data, reply, 0);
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
        return remote;
    }

    @Override
    public final boolean isAvailable() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean available = false;

        try {
            data.writeInterfaceToken(AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.key));
            remote.transact(1, data, reply, 0);
            reply.readException();
            boolean remoteFlag = reply.readInt() != 0;
            // available starts false, so this equals remoteFlag; any non-zero int counts as true,
            // for example a reply of 2 gives true.
            available = available || remoteFlag;
        } catch (Throwable thr) {
            String detail = new StringBuilder(XorStringCodec._se_v1("").intern()).append(thr.getMessage()).toString();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), detail);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return available;
    }
}
