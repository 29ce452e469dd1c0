/*
 * Connects to the push service app's service. prepare records the context and an intent for the
 * action, aimed at the package ClientStateLoader finds; bind then starts the binding with this
 * object as the connection, so prepare must come before bind.
 */
package com.vivo.push.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vivo.push.model.ClientState;

/** Binds to a service of the push service app by action. */
public final class ServiceBinder implements ServiceConnection {
    private Context context;
    private Intent intent;

    public final void prepare(Context context, String action) {
        this.context = context;
        this.intent = new Intent(action);
        ClientState clientState = ClientStateLoader.load(context);
        if (clientState != null) {
            this.intent.setPackage(clientState.getTargetPackage());
        }
    }

    public final boolean bind() {
        // Without a prepare call, or when no push service app was found, there is nothing to bind
        // to, and false is returned.
        if (this.context == null || this.intent == null || this.intent.getPackage() == null) {
            return false;
        }
        try {
            // BIND_AUTO_CREATE starts the service if it is not running; the connection callbacks
            // only log.
            return this.context.bindService(this.intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtil.error("ServiceBinder", "bind failed", e);
            return false;
        }
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LogUtil.debug("ServiceBinder", "connected " + componentName);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        LogUtil.debug("ServiceBinder", "disconnected " + componentName);
    }
}
