/*
 * Handles an incoming notification command on the client. If the app package is disabled, it sends
 * an ExtrasCommand coded 2101 and stops. Otherwise it first acknowledges with a StringCommand
 * carrying the expire-time value. It then sends code 1020 when push is disabled, or code 1021 when
 * signature verification is enabled and fails. In the remaining case it hands the notification
 * item to a NotificationTask on TaskExecutor's async path, and a missing item is logged and
 * reported with code 1027.
 */
package com.vivo.push.command;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import com.vivo.push.PushClientManager;
import com.vivo.push.PushCommand;
import com.vivo.push.TaskExecutor;
import com.vivo.push.cache.ClientConfigManagerImpl;
import com.vivo.push.message.ExtrasCommand;
import com.vivo.push.message.NotificationItemCommand;
import com.vivo.push.message.StringCommand;
import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.util.AppInfoUtil;
import com.vivo.push.util.ClientStateLoader;
import com.vivo.push.util.LogUtil;
import com.vivo.push.util.StatsUtil;

import java.util.HashMap;

public final class NotificationHandler extends PushClickTask {

    /** Result callback of the notification image loading task. */
    public interface ShowCallback {
        void onFailed();

        void onSucceed();
    }

    NotificationHandler(PushCommand pushCommand) {
        super(pushCommand);
    }

    @Override
    protected final void onExecute(PushCommand pushCommand) {
        String tag = Hd0037a65._se_v1("").intern();
        // A null command is logged and ignored; any other command is cast to
        // NotificationItemCommand below, so a different type throws ClassCastException.
        if (pushCommand == null) {
            LogUtil.error(tag, "");
            return;
        }
        // The push-enabled flag is read before branching so that the debug log below can include
        // it.
        boolean isEnablePush = ClientConfigManagerImpl.getInstance(this.context).isEnablePush();
        NotificationItemCommand notificationItemCommand = (NotificationItemCommand) pushCommand;
        boolean packageEnabled = ClientStateLoader.isPackageEnabled(this.context, this.context.getPackageName());
        String appIdKey = Hd0037a65._se_v1("").intern();
        String messageIdKey = Hd0037a65._se_v1("").intern();
        // A disabled package returns before the acknowledgement StringCommand is sent, so this is
        // the only path that skips it.
        if (!packageEnabled) {
            ExtrasCommand extrasCommand = new ExtrasCommand(2101L);
            HashMap<String, String> hashMap = new HashMap<>();
            // Every error report here puts the expire-time value under messageIdKey and adds the
            // app id only when it is non-empty.
            hashMap.put(messageIdKey, String.valueOf(notificationItemCommand.getExpireTime()));
            String appId = AppInfoUtil.getAppId(this.context, this.context.getPackageName());
            if (!TextUtils.isEmpty(appId)) {
                hashMap.put(appIdKey, appId);
            }
            extrasCommand.setExtras(hashMap);
            PushClientManager.getInstance().sendCommand(extrasCommand);
            return;
        }
        // Sent for every command from an enabled package, whatever the later outcome.
        StringCommand stringCommand = new StringCommand(String.valueOf(notificationItemCommand.getExpireTime()));
        PushClientManager.getInstance().sendCommand(stringCommand);
        LogUtil.debug(tag, Hd0037a65._se_v1("").intern() + this.context.getPackageName() + Hd0037a65._se_v1("").intern() + isEnablePush);
        if (!isEnablePush) {
            ExtrasCommand extrasCommand2 = new ExtrasCommand(1020L);
            HashMap<String, String> hashMap2 = new HashMap<>();
            hashMap2.put(messageIdKey, String.valueOf(notificationItemCommand.getExpireTime()));
            String appId2 = AppInfoUtil.getAppId(this.context, this.context.getPackageName());
            if (!TextUtils.isEmpty(appId2)) {
                hashMap2.put(appIdKey, appId2);
            }
            extrasCommand2.setExtras(hashMap2);
            PushClientManager.getInstance().sendCommand(extrasCommand2);
        } else if (!PushClientManager.getInstance().isVerifyEnabled() || verifySignature(AppInfoUtil.getPublicKey(this.context), notificationItemCommand.getJson(), notificationItemCommand.getKey())) {
            InsideNotificationItem item = notificationItemCommand.getItem();
            if (item != null) {
                int targetType = item.getTargetType();
                String tragetContent = item.getTragetContent();
                LogUtil.debug(tag, Hd0037a65._se_v1("").intern() + targetType + Hd0037a65._se_v1("").intern() + tragetContent);
                // Display work runs off the calling thread; NotificationTask uses this handler for
                // its context, callback and notification status.
                TaskExecutor.executeAsync(new NotificationTask(this, item, notificationItemCommand));
                return;
            }
            LogUtil.error(tag, Hd0037a65._se_v1("").intern());
            LogUtil.verboseWithContext(this.context, Hd0037a65._se_v1("").intern() + notificationItemCommand.getExpireTime());
            // A command without an item is reported with code 1027, tied to its expire-time value.
            StatsUtil.reportForMessage(this.context, notificationItemCommand.getExpireTime(), 1027L);
        } else {
            ExtrasCommand extrasCommand3 = new ExtrasCommand(1021L);
            HashMap<String, String> hashMap3 = new HashMap<>();
            hashMap3.put(messageIdKey, String.valueOf(notificationItemCommand.getExpireTime()));
            String appId3 = AppInfoUtil.getAppId(this.context, this.context.getPackageName());
            if (!TextUtils.isEmpty(appId3)) {
                hashMap3.put(appIdKey, appId3);
            }
            extrasCommand3.setExtras(hashMap3);
            PushClientManager.getInstance().sendCommand(extrasCommand3);
        }
    }
}
