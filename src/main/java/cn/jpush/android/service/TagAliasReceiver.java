/*
 * Turns each answer broadcast into a TagAliasManager.onResponse call with the sequence, the error
 * code and the whole intent.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.tagalias.TagAliasManager;

// Registered while tag/alias calls with the old callback form are pending: their answers come here.
public class TagAliasReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // A missing sequence extra reads as -1 and a missing error code as 0.
        long sequence = intent.getLongExtra(XorStringCodec._se_v1("").intern(), -1L);
        int errorCode = intent.getIntExtra(XorStringCodec._se_v1("").intern(), 0);
        TagAliasManager.getInstance().onResponse(context.getApplicationContext(), sequence, errorCode, intent);
    }
}
