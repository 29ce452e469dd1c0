package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.log.core.PushLogger;
import com.igexin.log.messaging.MessengerClient;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.util.PushEnvironment;

/** The host app's entry to the push SDK. */
public class PushManager {
    private static final PushManager instance = new PushManager();

    protected PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /** The public start: checks the host's manifest and starts the push service it declares. */
    public void initialize(Context context) {
        try {
            PushEnvironment.checkManifest(context);
        } catch (GetuiPushException e) {
            PushLogger.logException(e);
            return;
        }
        Context app = context.getApplicationContext();
        PushEnvironment.startServiceSafely(app, new Intent(app, ServiceManager.getInstance().getServiceClass(app)));
    }

    /** The host's logger gets the push service's log lines (a debuggable host only). */
    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        MessengerClient.getInstance().init(context, logger);
    }

    public String getVersion(Context context) {
        return PushGlobals.sdkVersion;
    }
}
