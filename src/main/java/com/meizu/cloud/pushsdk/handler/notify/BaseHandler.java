package com.meizu.cloud.pushsdk.handler.notify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.BaseNotification;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;

import org.json.JSONObject;

// One handler of the chain: it takes the intents it matches, parses them, reports them and hands the
// result to the host's callback (a notification message is shown, delayed or queued by its status).
public abstract class BaseHandler {
    private final Context context;
    private final HandlerCallback callback;

    public BaseHandler(Context context, HandlerCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public abstract int getMessageType();

    public abstract boolean matches(Intent intent);

    protected abstract Object extractMessage(Intent intent);

    protected abstract void handleMessage(Object data, BaseNotification notification);

    protected void reportObject(Object data) {
    }

    protected void reportObjectFollowUp(Object data) {
    }

    protected boolean checkMessage(Object data, String message) {
        return true;
    }

    // 0 show now, 1 past its display time, 2 inside its display time, 3 before its display time,
    // 4 held until the screen is on, 5 the advertised app is already installed
    protected int getStatus(Object data) {
        return 0;
    }

    protected boolean checkPackage(Object data) {
        return true;
    }

    protected BaseNotification createNotification(Object data) {
        return null;
    }

    protected void onShown(Object data) {
    }

    protected void dispatch(Object data) {
    }

    protected void scheduleDisplay(Object data) {
    }

    protected void afterResult(Object data) {
    }

    // The chain's entry: false when the intent is not this handler's.
    public boolean sendMessage(Intent intent) {
        if (!matches(intent)) {
            return false;
        }
        handle(intent);
        return true;
    }

    public void handle(Intent intent) {
        Object data = extractMessage(intent);
        reportObject(data);
        switch (getStatus(data)) {
            case 0:
            case 2:
                if (checkPackage(data)) {
                    handleMessage(data, createNotification(data));
                    reportObjectFollowUp(data);
                }
                break;
            case 3:
                scheduleDisplay(data);
                break;
            case 4:
                dispatch(data);
                break;
            default:
                break;
        }
        afterResult(data);
    }

    protected Context getContext() {
        return context;
    }

    protected HandlerCallback getCallback() {
        return callback;
    }

    protected String getIntentMethod(Intent intent) {
        return intent.getStringExtra(XorStringCodec._se_v1("").intern());
    }

    // The package the message is for: the app's own when the intent names none
    protected String getUploadDataPackageName(Intent intent) {
        String packageName = intent.getStringExtra(XorStringCodec._se_v1("").intern());
        return TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
    }

    protected String getDeviceId(Intent intent) {
        return intent.getStringExtra(XorStringCodec._se_v1("").intern());
    }

    protected String getTaskId(Intent intent) {
        return intent.getStringExtra(XorStringCodec._se_v1("").intern());
    }

    protected String getSeqId(Intent intent) {
        return intent.getStringExtra(XorStringCodec._se_v1("").intern());
    }

    protected String getPushTimestamp(Intent intent) {
        return intent.getStringExtra(XorStringCodec._se_v1("").intern());
    }

    protected boolean getFlagField(Intent intent) {
        return intent.getBooleanExtra(XorStringCodec._se_v1("").intern(), false);
    }

    protected long getExtraField(Intent intent) {
        return intent.getLongExtra(XorStringCodec._se_v1("").intern(), 0L);
    }

    // type 0 is the notification message, 1 the pass-through message: each has its switch per package
    protected boolean isTypeEnabled(int type, String packageName) {
        if (type == 0) {
            return MessageDbUtil.isNotificationMessageSwitchOn(context, packageName);
        }
        if (type == 1) {
            return MessageDbUtil.isThroughMessageSwitchOn(context, packageName);
        }
        return true;
    }

    // The service's own messages that come the same way are not the app's
    protected boolean isIgnoredMessage(String message) {
        return XorStringCodec._se_v1("").intern().equals(message);
    }

    // The package named in a pass-through message's JSON that its report is for, if any
    protected String getReportPackageName(String message) {
        try {
            return new JSONObject(message).optString(XorStringCodec._se_v1("").intern(), null);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getDefaultServiceValue() {
        return XorStringCodec._se_v1("").intern();
    }

    protected boolean isValidMessage(MessageV3 message, String rawMessage) {
        return message != null && !TextUtils.isEmpty(rawMessage)
                && (!TextUtils.isEmpty(message.getTitle()) || !TextUtils.isEmpty(message.getContent()));
    }
}
