package cn.jiguang.push.asus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

// Base of the app's receiver for the phone maker's channel: the app declares a subclass and gets each message.
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        long msgId = intent.getLongExtra(XorStringCodec._se_v1("").intern(), -1L);
        String extras = intent.getStringExtra(XorStringCodec._se_v1("").intern());
        onReceiveMessage(context, msgId, intent.getAction(), extras);
    }

    public abstract void onReceiveMessage(Context context, long msgId, String cmd, String extras);
}
