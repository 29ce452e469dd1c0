package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.codec.ThreadPool;
import com.igexin.log.messaging.MessengerServer;
import com.igexin.push.connect.ClientManager;
import com.igexin.push.core.MessageDispatcher;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.ServiceManager;

/** The push service a host app declares in its manifest: it starts the push core. */
public class PushService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Context app = getApplicationContext();
        ServiceManager.context = this;
        ServiceManager.appContext = app;
        PushGlobals.appContext = PushGlobals.context = app;
        PushGlobals.packageName = PushGlobals.launchTarget = app.getPackageName();
        ClientManager.Holder.getInstance().start();
        ThreadPool.getInstance().start();
        MessageDispatcher.getInstance().initialize();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // the host API dispatcher takes the start: a plain one, and one with the guard's flag
        com.igexin.push.core.a.b_2.handleStart(intent);
        com.igexin.push.core.a.b_2.handleGuardStart(intent);
        // the heartbeat and the status check scheduled, a connection asked for
        com.igexin.push.core.a.b_2.scheduleWork();
        return START_STICKY;
    }

    /** A bind (the host's log client) gets the service's log messenger. */
    @Override
    public IBinder onBind(Intent intent) {
        return MessengerServer.getInstance().messenger.getBinder();
    }
}
