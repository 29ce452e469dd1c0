/*
 * Handles a pass-through command. It always acknowledges first with a StringCommand carrying the
 * expire-time value. It then sends an ExtrasCommand coded 1020 when push is disabled, or 1021 when
 * signature verification is on and fails. Otherwise it passes the contained UnvarnishedMessage to
 * an UnvarnishedMessageTask on the async executor. No package-enabled check is made here.
 */
package com.vivo.push.command;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import com.vivo.push.PushClientManager;
import com.vivo.push.PushCommand;
import com.vivo.push.TaskExecutor;
import com.vivo.push.cache.ClientConfigManagerImpl;
import com.vivo.push.message.ExtrasCommand;
import com.vivo.push.message.PassThroughCommand;
import com.vivo.push.message.StringCommand;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.util.AppInfoUtil;
import com.vivo.push.util.LogUtil;

import java.util.HashMap;

final class UnvarnishedMessageHandler extends PushClickTask {
    UnvarnishedMessageHandler(PushCommand pushCommand) {
        super(pushCommand);
    }

    @Override
    protected final void onExecute(PushCommand pushCommand) {
        // A command of another type makes this cast throw.
        PassThroughCommand passThroughCommand = (PassThroughCommand) pushCommand;
        StringCommand stringCommand = new StringCommand(String.valueOf(passThroughCommand.getExpireTime()));
        PushClientManager manager = PushClientManager.getInstance();
        // The acknowledgement goes out before any check, so it is sent even when push is disabled
        // or verification fails.
        manager.sendCommand(stringCommand);
        boolean isEnablePush = ClientConfigManagerImpl.getInstance(this.context).isEnablePush();
        String appIdKey = Hd0037a65._se_v1("").intern();
        String messageIdKey = Hd0037a65._se_v1("").intern();
        String tag = Hd0037a65._se_v1("").intern();
        if (!isEnablePush) {
            LogUtil.debug(tag, Hd0037a65._se_v1("").intern() + pushCommand + "");
            ExtrasCommand extrasCommand = new ExtrasCommand(1020L);
            HashMap<String, String> hashMap = new HashMap<>();
            // Error reports carry the expire-time value under messageIdKey and add the app id only
            // when it is non-empty.
            hashMap.put(messageIdKey, String.valueOf(passThroughCommand.getExpireTime()));
            String appId = AppInfoUtil.getAppId(this.context, this.context.getPackageName());
            if (!TextUtils.isEmpty(appId)) {
                hashMap.put(appIdKey, appId);
            }
            extrasCommand.setExtras(hashMap);
            PushClientManager.getInstance().sendCommand(extrasCommand);
        } else if (!PushClientManager.getInstance().isVerifyEnabled() || verifySignature(AppInfoUtil.getPublicKey(this.context), passThroughCommand.getMessageJson(), passThroughCommand.getKey())) {
            UnvarnishedMessage message = passThroughCommand.getMessage();
            if (message != null) {
                int targetType = message.getTargetType();
                String tragetContent = message.getTragetContent();
                LogUtil.debug(tag, Hd0037a65._se_v1("").intern() + targetType + Hd0037a65._se_v1("").intern() + tragetContent);
                UnvarnishedMessageTask messageTask = new UnvarnishedMessageTask(this, message);
                // Delivery to the app runs on the executor, not on the calling thread.
                TaskExecutor.executeAsync(messageTask);
                return;
            }
            // A verified command without a message is only logged; no status command is sent.
            LogUtil.error(tag, "");
        } else {
            ExtrasCommand extrasCommand2 = new ExtrasCommand(1021L);
            HashMap<String, String> hashMap2 = new HashMap<>();
            hashMap2.put(messageIdKey, String.valueOf(passThroughCommand.getExpireTime()));
            String appId2 = AppInfoUtil.getAppId(this.context, this.context.getPackageName());
            if (!TextUtils.isEmpty(appId2)) {
                hashMap2.put(appIdKey, appId2);
            }
            extrasCommand2.setExtras(hashMap2);
            PushClientManager.getInstance().sendCommand(extrasCommand2);
        }
    }
}
