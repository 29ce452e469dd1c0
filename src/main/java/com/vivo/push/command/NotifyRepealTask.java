/*
 * Handles a request to remove a posted notification, identified by the command's timestamp value.
 * When verification is enabled, the inherited verifySignature checks the command against the app's
 * public key before anything is removed. On failure, a 1021 ExtrasCommand carrying the expire
 * time, plus the app id if one is found, is sent back, and no notification is touched. On success,
 * the method attempts the removal, logs it, and reports stat 1031 only if removal succeeded.
 */
package com.vivo.push.command;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushClientManager;
import com.vivo.push.PushCommand;
import com.vivo.push.message.ExtrasCommand;
import com.vivo.push.message.TimestampCommand;
import com.vivo.push.util.AppInfoUtil;
import com.vivo.push.util.LogUtil;
import com.vivo.push.util.NotifyAdapterUtil;
import com.vivo.push.util.StatsUtil;

import java.util.HashMap;

/**
 * 通知撤消处理类
 */
final class NotifyRepealTask extends PushClickTask {
    NotifyRepealTask(PushCommand pushCommand) {
        super(pushCommand);
    }

    @Override
    protected final void onExecute(PushCommand pushCommand) {
        TimestampCommand timestampCommand = (TimestampCommand)pushCommand;
        boolean verifyEnabled = PushClientManager.getInstance().isVerifyEnabled();
        String TAG = XorStringCodec._se_v1("").intern();
        // The check only runs when verification is enabled; otherwise every request goes straight
        // to removal.
        if (verifyEnabled && !verifySignature(AppInfoUtil.getPublicKey(context), timestampCommand.getTimestampText(), timestampCommand.getKey())) {
            LogUtil.debug(TAG, XorStringCodec._se_v1("").intern());
            ExtrasCommand extrasCommand = new ExtrasCommand(1021L);
            HashMap<String, String> hashMap = new HashMap<String, String>();
            String expireTime = String.valueOf(timestampCommand.getExpireTime());
            hashMap.put(XorStringCodec._se_v1("").intern(), expireTime);
            String appInfo = AppInfoUtil.getAppId(context, context.getPackageName());
            // The app id entry is left out when getAppId returns null or empty, so the map may
            // hold only the expire time.
            if (!TextUtils.isEmpty(appInfo)) {
                hashMap.put(XorStringCodec._se_v1("").intern(), appInfo);
            }
            extrasCommand.setExtras(hashMap);
            PushClientManager.getInstance().sendCommand(extrasCommand);
            return;
        }
        boolean repealNotifyById = NotifyAdapterUtil.repealNotifyById(context, timestampCommand.getTimestamp());
        LogUtil.debug(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(timestampCommand.getTimestamp()).append(XorStringCodec._se_v1("").intern()).append(repealNotifyById).toString());
        // Stats are reported only for a successful removal. A failure is logged twice, at debug
        // level and as an error with context.
        if (repealNotifyById) {
            LogUtil.infoWithContext(context, XorStringCodec._se_v1("").intern() + timestampCommand.getTimestamp());
            StatsUtil.reportForMessage(context, timestampCommand.getTimestamp(), 1031L);
            return;
        }
        LogUtil.debug(TAG, XorStringCodec._se_v1("").intern() + timestampCommand.getTimestamp());
        LogUtil.errorWithContext(context, XorStringCodec._se_v1("").intern() + timestampCommand.getTimestamp());
    }
}
