/*
 * Delivers a push id, reporting message type 16, to the callback's onPushIdReceived. matches()
 * accepts one fixed action outright, or a second action only when a fixed string extra is
 * non-empty. parseString() reads the push id extra and stores it through MessageDbUtil, together
 * with a register state of 0, under this app's own package. handleMessage() then passes the id on.
 */
package com.meizu.cloud.pushsdk.handler.notify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.notification.BaseNotification;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;

public class PushIdHandler extends BaseHandler {

    public PushIdHandler(Context context,HandlerCallback onEventCallBack) {
        super(context, onEventCallBack);
    }

    @Override
    public int getMessageType() {
        return 16;
    }

    @Override
    protected void handleMessage(Object object, BaseNotification baseNotification) {
        handleString((String) object,baseNotification);
    }

    protected void handleString(String pushId, BaseNotification baseNotification) {
        // Without a callback the id has still been stored by parseString; only the notification to
        // the app is dropped.
        if (getCallback() != null) {
            getCallback().onPushIdReceived(getContext(), pushId);
        }
    }

    @Override
    public boolean matches(Intent intent) {
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        return XorStringCodec._se_v1("").intern().equals(intent.getAction()) ||
                (XorStringCodec._se_v1("").intern().equals(intent.getAction())
                && !TextUtils.isEmpty(intent.getStringExtra(XorStringCodec._se_v1("").intern())));
    }

    @Override
    protected Object extractMessage(Intent intent) {
        return parseString(intent);
    }

    protected String parseString(Intent intent) {
        String pushId = intent.getStringExtra(XorStringCodec._se_v1("").intern());
        // Both writes use the package name of the context, not a package taken from the intent.
        MessageDbUtil.savePushId(getContext(), pushId, getContext().getPackageName());
        MessageDbUtil.saveRegisterState(getContext(), 0,  getContext().getPackageName());
        return pushId;
    }

}
