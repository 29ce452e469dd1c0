package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.pushcore.PushServiceManager;

// The core's receiver (declared by the host and registered at init): hands each broadcast's action and
// extras to the core.
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        PushServiceManager.dispatchAction(context.getApplicationContext(), intent.getAction(), intent.getExtras());
    }
}
