/*
 * Handles notification intents, reporting message type 2. matches() accepts an intent only when
 * type 0 is enabled for the intent's upload-data package, its action equals one fixed string and
 * its method equals another. parseMessage() reads a serialized MPushMessage extra and builds a
 * MessageV3 from it, using the intent's package name and device id. handleNotification() lets the
 * BaseNotification process that message before the callback receives it as an MzPushMessage. The
 * two report methods send the same six message fields to ReportUtils, one as the first report and
 * one as the follow-up.
 */
package com.meizu.cloud.pushsdk.handler.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.Serializable;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.BaseNotification;
import com.meizu.cloud.pushsdk.notification.MPushMessage;
import com.meizu.cloud.pushsdk.util.ReportUtils;

public class NotificationClickHandler extends NotificationMessageHandler  {

    public NotificationClickHandler(Context context, HandlerCallback onEventCallBack) {
        super(context, onEventCallBack);
    }

    @Override
    public int getMessageType() {
        return 2;
    }

    @Override
    protected void handleNotification(MessageV3 messageV3, BaseNotification baseNotification) {
        // With a null notification, neither processing nor the callback happens, so the app never
        // hears of this message.
        if (baseNotification != null) {
            baseNotification.processMessage(messageV3);
            getCallback().onNotificationMessage(getContext(),MzPushMessage.fromMessageV3(messageV3));
        }
    }

    @Override
    public boolean matches(Intent intent) {
        DebugLogger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        String from = getUploadDataPackageName(intent);
        // The enable check runs on the package read from the intent, so a disabled package is
        // rejected before action and method are compared.
        if (!isTypeEnabled(0,from)) {
            return false;
        }
        if (!XorStringCodec._se_v1("").intern().equals(intent.getAction())) {
            return false;
        }
        return XorStringCodec._se_v1("").intern().equals(getIntentMethod(intent));
    }

    @Override
    protected void reportObject(Object object) {
        // Relies on the object being the MessageV3 built by parseMessage; reportMessage reads its
        // fields, so it must not be null.
        reportMessage((MessageV3) object);
    }

    @Override
    protected Object extractMessage(Intent intent) {
        return parseMessage(intent);
    }

    @Override
    protected void reportObjectFollowUp(Object object) {
        reportMessageFollowUp((MessageV3) object);
    }

    protected void reportMessage(MessageV3 messageV3) {
        ReportUtils.reportNotificationMessage(getContext(), messageV3.getUploadDataPackageName(),
                messageV3.getDeviceId(), messageV3.getTaskId(), messageV3.getSeqId(),
                messageV3.getPushTimestamp(), messageV3.getDelayedReportMillis());
    }

    protected void reportMessageFollowUp(MessageV3 messageV3) {
        ReportUtils.reportNotificationFollowUp(getContext(), messageV3.getUploadDataPackageName(),
                messageV3.getDeviceId(), messageV3.getTaskId(), messageV3.getSeqId(),
                messageV3.getPushTimestamp(), messageV3.getDelayedReportMillis());
    }

    @Override
    protected MessageV3 parseMessage(Intent intent) {
        MPushMessage mPushMessage = getPushMessageExtra(intent, XorStringCodec._se_v1("").intern());
        if (mPushMessage == null) {
            return null;
        }
        // The task id comes from the push message itself, while package name and device id come
        // from the intent extras.
        return MessageV3.parse(getUploadDataPackageName(intent), getDeviceId(intent),
                mPushMessage.getTaskId(), mPushMessage);
    }

    /**
     * On API 33 (TIRAMISU) and later the typed getSerializableExtra is used. Earlier versions read
     * the raw Serializable and keep it only if it is an MPushMessage, so a value of another class
     * gives null instead of a ClassCastException.
     */
    private static MPushMessage getPushMessageExtra(Intent intent, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getSerializableExtra(key, MPushMessage.class);
        }
        Serializable extra = intent.getSerializableExtra(key);
        return extra instanceof MPushMessage ? (MPushMessage) extra : null;
    }
}
