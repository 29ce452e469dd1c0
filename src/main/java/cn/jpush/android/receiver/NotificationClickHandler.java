package cn.jpush.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.action2.ActionManager2;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.notify.NotificationUtils;
import cn.jpush.android.report.NotificationReporter;

// The click of a notification: reported, handed to the app's receiver and its target opened
// (the app's start page when the message names none); a click handed in twice is taken once.
public class NotificationClickHandler {
    private static final NotificationClickHandler INSTANCE = new NotificationClickHandler();
    private Context appContext;
    private String lastPayload;

    public static NotificationClickHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    // True when this click was already handled.
    public synchronized boolean isRepeated(Context context, Intent intent) {
        String payload = intent.getStringExtra(XorStringCodec._se_v1("").intern());
        if (TextUtils.isEmpty(payload)) {
            return false;
        }
        if (payload.equals(lastPayload)) {
            return true;
        }
        lastPayload = payload;
        return false;
    }

    // A click without a message opens the app.
    public void openApp(Context context, Intent intent) {
        ActionUtil.startLaunchActivity(context != null ? context : appContext);
    }

    public void handleClick(Context context, PushMessage message, Intent intent) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            NotificationReporter.reportOpened(context, message);
            NotificationUtils.dispatchAction(context, intent.getAction(), message, intent);
            if (TextUtils.isEmpty(message.actionUrl)
                    || !ActionManager2.getInstance().handleAction(context, 0, message.actionUrl, ActionUtil.getLaunchIntent(context), null)) {
                ActionUtil.startLaunchActivity(context);
            }
        } catch (Throwable t) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + t.getMessage());
        }
    }
}
