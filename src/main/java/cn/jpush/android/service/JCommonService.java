package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jiguang.internal.JConstants;
import cn.jiguang.pushcore.PushServiceManager;

// The core service a host declares: starts the core in its process, runs the actions sent to it and
// hands other processes the DataShare binder.
public class JCommonService extends Service {
    private final DataShare binder = new DataShare();

    @Override
    public void onCreate() {
        super.onCreate();
        // the core's steps read the process's context from JConstants: hand it over before they run
        JConstants.getAppContext(getApplicationContext());
        PushServiceManager.startCore(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            PushServiceManager.dispatchToService(getApplicationContext(), intent.getAction(), intent.getExtras());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
