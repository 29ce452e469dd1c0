package com.huawei.updatesdk.framework.app.context;

import android.content.Context;

/**
 * The host app's context, given by the host when it starts the update SDK.
 */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private Context context;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}
