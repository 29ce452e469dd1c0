/*
 * Turns an unregister response intent into an UnRegisterStatus and hands it to the callback's
 * onUnRegisterStatus. extractMessage prefers a string extra parsed by PlatformMessageParser and
 * falls back to a serializable extra. When unregistering succeeded, it also clears the stored push
 * id. handleMessage then casts the result and forwards it. matches requires both the action and
 * the method to equal fixed decoded strings.
 */
package com.meizu.cloud.pushsdk.handler.response;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.notify.BaseHandler;
import com.meizu.cloud.pushsdk.notification.BaseNotification;
import com.meizu.cloud.pushsdk.platform.message.PlatformMessageParser;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;

public class UnRegisterHandler extends BaseHandler {

    public UnRegisterHandler(Context context, HandlerCallback callback) {
        super(context, callback);
    }

    protected void handleUnRegisterStatus(final UnRegisterStatus unRegisterStatus, BaseNotification notification) {
        // Nothing is delivered when no callback is set or parsing gave null; the notification
        // argument is not used.
        if (getCallback() != null && unRegisterStatus != null) {
            getCallback().onUnRegisterStatus(getContext(), unRegisterStatus);
        }
    }

    @Override
    protected void handleMessage(Object unRegisterStatus, BaseNotification notification) {
        handleUnRegisterStatus((UnRegisterStatus) unRegisterStatus, notification);
    }

    @Override
    protected Object extractMessage(Intent intent) {
        return parseUnRegisterStatus(intent);
    }

    protected UnRegisterStatus parseUnRegisterStatus(Intent intent) {
        UnRegisterStatus unRegisterStatus;
        String message = intent.getStringExtra(XorStringCodec._se_v1("")
                .intern());
        // A non-empty string extra wins; only when it is null or empty is the serializable extra
        // read, and that may itself be absent and give null.
        if (!TextUtils.isEmpty(message)) {
            unRegisterStatus = PlatformMessageParser.parseUnRegisterStatus(message);
        } else {
            unRegisterStatus = (UnRegisterStatus) intent.getSerializableExtra(XorStringCodec._se_v1("")
                    .intern());
        }
        // The push id is cleared during parsing, before any callback sees the status, so it
        // happens even when no callback is set.
        if (unRegisterStatus != null && unRegisterStatus.isUnRegisterSuccess()) {
            // Stores an empty push id under this app's own package name, not under a package taken
            // from the message.
            MessageDbUtil.savePushId(getContext(), "", getContext().getPackageName());
        }
        return unRegisterStatus;
    }

    @Override
    public int getMessageType() {
        return 1024;
    }

    @Override
    public boolean matches(Intent intent) {
        DebugLogger.i(XorStringCodec._se_v1("")
                .intern(),
                XorStringCodec._se_v1("")
                .intern());
        // Both checks must pass; an intent with this action but another method returns false.
        return XorStringCodec._se_v1("")
                .intern().equals(intent.getAction())
                && XorStringCodec._se_v1("")
                .intern().equals(getIntentMethod(intent));
    }
}
