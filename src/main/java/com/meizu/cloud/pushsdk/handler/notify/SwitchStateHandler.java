/*
 * Turns a switch-state intent, reporting message type 32, into a Boolean for the callback's
 * onSwitchState. matches() accepts one fixed action, or a second action only when a fixed string
 * extra is empty. parseBoolean() reads the on/off flag, push id and switch info extras and logs
 * them. It then decides whether to clear the stored push id, and that decision is the value
 * returned.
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

public class SwitchStateHandler extends BaseHandler {

    public SwitchStateHandler(Context context, HandlerCallback onEventCallBack) {
        super(context, onEventCallBack);
    }

    @Override
    public int getMessageType() {
        return 32;
    }

    protected void handleBoolean(Boolean aBoolean, BaseNotification baseNotification) {
        if (getCallback() != null) {
            getCallback().onSwitchState(getContext(), aBoolean);
        }
    }


    @Override
    protected void handleMessage(Object object, BaseNotification baseNotification) {
        // The cast holds because parseBoolean only returns true or false, never null.
        handleBoolean((Boolean) object,baseNotification);
    }

    @Override
    public boolean matches(Intent intent) {
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        return XorStringCodec._se_v1("").intern().equals(intent.getAction()) ||
                (XorStringCodec._se_v1("").intern().equals(intent.getAction())
                        && TextUtils.isEmpty(intent.getStringExtra(XorStringCodec._se_v1("").intern())));
    }

    @Override
    protected Object extractMessage(Intent intent) {
        return parseBoolean(intent);
    }

    protected Boolean parseBoolean(Intent intent) {
        // A missing flag reads as false, the same as off.
        boolean isOnOff = intent.getBooleanExtra(XorStringCodec._se_v1("").intern(), false);
        String pushId = intent.getStringExtra(XorStringCodec._se_v1("").intern());
        String switchInfo = intent.getStringExtra(XorStringCodec._se_v1("").intern());
        String logMsg = XorStringCodec._se_v1("").intern() + isOnOff + XorStringCodec._se_v1("").intern()
                + pushId + XorStringCodec._se_v1("").intern() + switchInfo;
        DebugLogger.i(XorStringCodec._se_v1("").intern(), logMsg);
        // A push id with the switch off and no switch info keeps the stored push id
        if (!TextUtils.isEmpty(pushId) && !isOnOff && TextUtils.isEmpty(switchInfo)) {
            // Example: push id present, flag false, switch info empty gives false and no database
            // write.
            return false;
        }
        // Every other case, such as the flag on or no push id, clears the stored push id for this
        // package and returns true.
        MessageDbUtil.savePushId(getContext(), "", getContext().getPackageName());
        return true;
    }
}
