package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The receiver a host app declares: each push intent goes to PushCore's handler chain.
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushCore.getInstance(context).processMessage(intent);
    }
}
