package cn.jiguang.commons.config;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.LinkedBlockingQueue;

public final class ServiceIdConnection implements ServiceConnection {
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            this.binderQueue.put(iBinder);
        } catch (Throwable th) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
