/*
 * Receives the binder handed back when the identifier service connects and passes it to the
 * waiting IdentifierClient through that client's one-slot queue; a failed hand-off is only logged,
 * and a disconnect does nothing.
 */
package cn.jiguang.commons.config;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.XorStringCodec;

final class BinderConnection implements ServiceConnection {
    final IdentifierClient owner;

    BinderConnection(IdentifierClient client) {
        this.owner = client;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // put blocks while the queue still holds an earlier binder, since its capacity is one.
            owner.bindQueue.put(binder);
        } catch (Throwable thr) {
            String detail = new StringBuilder(XorStringCodec._se_v1("").intern()).append(thr.getMessage()).toString();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), detail);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
