/*
 * Fetches an identifier string from a separate service by first starting it and then binding to
 * it. It waits up to three seconds for BinderConnection to deliver the binder through bindQueue,
 * then reads the value through IdentifierProxy. Package, class, action and extra names are all
 * decrypted with Config.key at run time. Failures caught in this method return an empty string,
 * and once a bind succeeds the connection is unbound on both the success and the error path.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class IdentifierClient {
    /**
     * Capacity one, so it holds at most the single binder from a connection; poll in
     * queryIdentifier takes it out again.
     */
    public final LinkedBlockingQueue<IBinder> bindQueue = new LinkedBlockingQueue<>(1);
    Context context;
    ServiceConnection connection = new BinderConnection(this);
    /**
     * Decrypted once per instance, when the client is constructed, and shared by the start and
     * bind intents.
     */
    String servicePackage = AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.key);

    public IdentifierClient(Context context) {
        this.context = context;
    }

    public final String queryIdentifier() {
        String starter = XorStringCodec._se_v1("").intern();
        String msgKey = XorStringCodec._se_v1("").intern();
        try {
            String pkg = this.context.getPackageName();
            // Start the service first, then bind to it to read the identifier
            Intent svcIntent = new Intent();
            svcIntent.setClassName(this.servicePackage, AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.key));
            svcIntent.setAction(AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.key));
            svcIntent.putExtra(AesCipher.decrypt(starter, Config.key), pkg);
            try {
                svcIntent.putExtra(AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.key), true);
                // A failed start is only logged; the bind below is still attempted.
                this.context.startService(svcIntent);
            } catch (Throwable thr) {
                String detail = new StringBuilder(XorStringCodec._se_v1("").intern()).append(thr.getMessage()).toString();
                Logger3.logWarnQuiet(msgKey, detail);
            }
            Intent bindIntent = new Intent();
            bindIntent.setClassName(this.servicePackage, AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.key));
            bindIntent.setAction(AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.key));
            bindIntent.putExtra(AesCipher.decrypt(starter, Config.key), pkg);
            // BIND_AUTO_CREATE creates the service if it is not running; false means no connection
            // was made, so there is nothing to unbind.
            if (!this.context.bindService(bindIntent, this.connection, Context.BIND_AUTO_CREATE)) {
                return "";
            }
            try {
                // Blocks the calling thread for at most three seconds. Connection callbacks arrive
                // on the main thread, so calling this there lets the poll time out. On a timeout
                // binder is null and id stays empty.
                IBinder binder = this.bindQueue.poll(3L, TimeUnit.SECONDS);
                String id = "";
                if (binder != null) {
                    IdentifierService stub = new IdentifierProxy(binder);
                    id = stub.readIdentifier();
                    // The availability result is not used; id is returned whatever this call
                    // reports.
                    stub.isAvailable();
                }
                try {
                    this.context.unbindService(this.connection);
                } catch (Throwable ignored) {}
                return id;
            } catch (Throwable thr2) {
                try {
                    this.context.unbindService(this.connection);
                } catch (Throwable ignored2) {}
                return "";
            }
        } catch (Throwable thr3) {
            String detail2 = new StringBuilder(XorStringCodec._se_v1("").intern()).append(thr3.getMessage()).toString();
            Logger3.logWarnQuiet(msgKey, detail2);
            return "";
        }
    }
}
