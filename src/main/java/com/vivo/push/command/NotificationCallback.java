/*
 * Reports the outcome of showing one notification as statistics events. A failure always reports
 * event 2122. A success reports event 6 only when the push service version passes a gate;
 * otherwise it only logs the version. Both paths read the message and the context through the
 * NotificationTask this callback holds.
 */
package com.vivo.push.command;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import com.vivo.push.PushClientManager;
import com.vivo.push.util.LogUtil;
import com.vivo.push.util.StatsUtil;
import com.vivo.push.util.AppInfoUtil;

import java.util.HashMap;

final class NotificationCallback implements NotificationHandler.ShowCallback {
    /**
     * Task whose message supplies the expire-time value for the reports and whose handler supplies
     * the context for the app id lookup.
     */
    final NotificationTask task;

    NotificationCallback(NotificationTask notificationTask) {
        this.task = notificationTask;
    }

    @Override
    public final void onFailed() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Each report puts the message's expire-time value under its first key.
        hashMap.put(Hd0037a65._se_v1("").intern(), String.valueOf(this.task.message.getExpireTime()));
        String appId = AppInfoUtil.getAppId(this.task.handler.context, this.task.handler.context.getPackageName());
        if (!TextUtils.isEmpty(appId)) {
            hashMap.put(Hd0037a65._se_v1("").intern(), appId);
        }
        StatsUtil.report(2122L, hashMap);
    }

    @Override
    public final void onSucceed() {
        long serviceVersion = PushClientManager.getInstance().getPushServiceVersion();
        // Versions below 1400 skip the success report, except exactly 1340: for example, 1300 logs
        // and returns, while 1340 and 1500 both report.
        if (serviceVersion < 1400L && serviceVersion != 1340L) {
            String logMessage = Hd0037a65._se_v1("").intern().concat(String.valueOf(serviceVersion));
            LogUtil.info(Hd0037a65._se_v1("").intern(), logMessage);
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        String firstKey = Hd0037a65._se_v1("").intern();
        // This one value is stored under three different keys below.
        String sharedValue = Hd0037a65._se_v1("").intern();
        hashMap.put(firstKey, sharedValue);
        hashMap.put(Hd0037a65._se_v1("").intern(), String.valueOf(this.task.message.getExpireTime()));
        String appId = AppInfoUtil.getAppId(this.task.handler.context, this.task.handler.context.getPackageName());
        // The app id entry is added only when the lookup returns a non-empty string, so the
        // reported map may lack that key.
        if (!TextUtils.isEmpty(appId)) {
            hashMap.put(Hd0037a65._se_v1("").intern(), appId);
        }
        hashMap.put(Hd0037a65._se_v1("").intern(), sharedValue);
        hashMap.put(Hd0037a65._se_v1("").intern(), sharedValue);
        StatsUtil.report(6L, hashMap);
    }
}
