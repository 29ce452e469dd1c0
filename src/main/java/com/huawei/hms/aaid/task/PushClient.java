package com.huawei.hms.aaid.task;

import android.content.Context;

// The client a push-service call runs for: the app's context.
public class PushClient {
    private final Context context;

    public PushClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
