/*
 * Client for a remote service that returns its value through a callback rather than a reply.
 * fetchValue returns cachedValue if it is already set. Otherwise it builds a ResultCallback2,
 * resolves the service interface from the binder and registers the callback. It then waits up to
 * one second on readyLatch for the callback to fill cachedValue. Errors and timeouts are logged,
 * and the caller gets an empty string.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ServiceClient implements IInterface {
    static final byte[] DESCRIPTOR_SERVICE = new byte[]{};
    static final byte[] DESCRIPTOR_CALLBACK = new byte[]{};
    private static final byte[] LEGACY_KEY_A = new byte[]{};
    private static final byte[] LEGACY_KEY_B = new byte[]{};
    static final byte[] RESULT_KEY = new byte[]{};
    private IBinder binder;
    private final String descriptor;
    /**
     * Written by ResultCallback2 on the binder thread and read back by fetchValue after the latch
     * wait.
     */
    String cachedValue;
    /**
     * Starts at one and never resets, so once the callback fires, later waits return at once.
     */
    final CountDownLatch readyLatch = new CountDownLatch(1);

    public ServiceClient(IBinder iBinder) {
        this.binder = iBinder;
        this.descriptor = StringDecoder.decode(DESCRIPTOR_SERVICE);
    }

    @Override
    public final IBinder asBinder() {
        return null;
    }

    /**
     * Prefers a same-process IRemoteService object; otherwise it wraps the binder in
     * RemoteServiceProxy. It returns null only when the lookup throws.
     */
    private IRemoteService getRemoteInterface() {
        try {
            IInterface queryLocalInterface = this.binder.queryLocalInterface(this.descriptor);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IRemoteService)) {
                return new RemoteServiceProxy(this.binder);
            }
            return (IRemoteService) queryLocalInterface;
        } catch (Throwable th) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
            return null;
        }
    }

    public final String fetchValue(Context context) {
        String str = XorStringCodec._se_v1("").intern();
        if (context == null) {
            // A null context returns "" before the cache check and before any remote call.
            return "";
        }
        if (!TextUtils.isEmpty(this.cachedValue)) {
            return this.cachedValue;
        }
        try {
            ResultCallback2 resultCallback = new ResultCallback2(this, true);
            IRemoteService remoteInterface = getRemoteInterface();
            if (remoteInterface == null) {
                Logger3.logWarnQuiet(str, "");
                return "";
            }
            try {
                remoteInterface.registerCallback(resultCallback);
            } catch (Throwable th) {
                Logger3.logWarnQuiet(str, new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
                return "";
            }
            // The callback counts the latch down once the remote side has answered
            if (!this.readyLatch.await(1L, TimeUnit.SECONDS)) {
                // A timeout is only logged; the method still returns whatever cachedValue holds,
                // which may still be null here.
                Logger3.logWarnQuiet(str, "");
            }
        } catch (Throwable th2) {
            Logger3.logWarnQuiet(str, new StringBuilder(XorStringCodec._se_v1("").intern()).append(th2.getMessage()).toString());
        }
        // Maps a missing value to "", so callers never receive null.
        return this.cachedValue != null ? this.cachedValue : "";
    }
}
