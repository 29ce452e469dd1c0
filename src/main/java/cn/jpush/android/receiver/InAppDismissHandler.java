/*
 * A single shared instance hands the message to NotificationUtils.dispatchAction with an action
 * string and no intent, then chooses which StatHelper call reports it based on maxLines.
 */
package cn.jpush.android.receiver;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.notify.NotificationUtils;

// An in-app message closed by the user: the app's receiver is told and the close is reported.
public class InAppDismissHandler {
    private static final InAppDismissHandler INSTANCE = new InAppDismissHandler();

    public static InAppDismissHandler getInstance() {
        return INSTANCE;
    }

    /**
     * A null context or message does nothing. maxLines 40 is reported through reportInApp with
     * code 1604; every other value goes through report with code 3012.
     */
    public void handle(Context context, PushMessage message) {
        if (context == null || message == null) {
            return;
        }
        NotificationUtils.dispatchAction(context, XorStringCodec._se_v1("").intern(), message, null);
        if (40 == message.maxLines) {
            StatHelper.reportInApp(message.msgId, 1604, context);
        } else {
            StatHelper.report(context, message.msgId, 3012, 4);
        }
    }
}
