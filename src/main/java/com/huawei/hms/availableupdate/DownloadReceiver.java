/*
 * Relays three broadcast actions to a Handler, passing the intent's extras Bundle as the message
 * object. The Handler given to the constructor receives each message on its own looper thread,
 * where it can tell the actions apart by the message code. Intents that are null, that have
 * another action or that have no extras are dropped silently.
 */
package com.huawei.hms.availableupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.ui.SafeIntent;

public class DownloadReceiver extends BroadcastReceiver {
    public Handler handler;

    public DownloadReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Reads the action and extras through SafeIntent instead of through the raw intent.
        Intent safeIntent = new SafeIntent(intent);
        String action = safeIntent.getAction();
        if (XorStringCodec._se_v1("").intern().equals(action)) {
            Bundle bundle = safeIntent.getExtras();
            if(bundle==null){
                return;
            }
            Message msg = new Message();
            // Codes 101, 102 and 103 tell the handler which of the three actions arrived; the
            // branches are otherwise identical.
            msg.what = 101;
            msg.obj = bundle;
            this.handler.sendMessage(msg);
        } else if (XorStringCodec._se_v1("").intern().equals(action)) {
            Bundle bundle = safeIntent.getExtras();
            if(bundle==null){
                return;
            }
            Message msg = new Message();
            msg.what = 102;
            msg.obj = bundle;
            this.handler.sendMessage(msg);
        } else if (XorStringCodec._se_v1("").intern().equals(action)) {
            Bundle bundle = safeIntent.getExtras();
            if(bundle==null){
                return;
            }
            Message msg = new Message();
            msg.what = 103;
            msg.obj = bundle;
            this.handler.sendMessage(msg);
        }
    }
}
