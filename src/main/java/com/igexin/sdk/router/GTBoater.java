package com.igexin.sdk.router;

import android.content.Context;
import android.content.Intent;

import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.ServiceManager;

/** The call that brings up the app's push service process; in one process it starts the declared push service. */
public final class GTBoater {
    private static final GTBoater instance = new GTBoater();

    private GTBoater() {
    }

    public static GTBoater getInstance() {
        return instance;
    }

    public void initialize() {
        Context context = PushGlobals.context != null ? PushGlobals.context : PushGlobals.appContext;
        ServiceManager manager = ServiceManager.getInstance();
        manager.startService(context, new Intent(context, manager.getServiceClass(context)));
    }
}
