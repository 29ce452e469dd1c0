/*
 * Runs on the async executor to deliver one notification item. It first offers the converted item
 * to the handler's callback; if the callback returns true, event 2120 is reported and nothing is
 * shown. Otherwise a positive value from the handler's getNotificationStatus is reported as the
 * event code and ends the task. When neither applies, it picks a picture URL, may drop it on a
 * mobile connection, and starts an ImageDownloadTask. That task's result comes back through a
 * NotificationCallback holding this task.
 */
package com.vivo.push.command;

import android.net.NetworkInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import com.vivo.push.message.NotificationItemCommand;
import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.util.AppInfoUtil;
import com.vivo.push.util.ImageDownloadTask;
import com.vivo.push.util.LogUtil;
import com.vivo.push.util.NetworkUtil;
import com.vivo.push.util.NotifyMessageConverter;
import com.vivo.push.util.StatsUtil;

import java.util.HashMap;

final class NotificationTask implements Runnable {
    /**
     * Source of the context, the app callback and the notification status.
     */
    final NotificationHandler handler;
    /**
     * Item to display; its picture URLs may be cleared below before the download starts.
     */
    final InsideNotificationItem item;
    /**
     * Command whose expire-time value is used in every report.
     */
    final NotificationItemCommand message;

    NotificationTask(NotificationHandler notificationHandler, InsideNotificationItem insideNotificationItem, NotificationItemCommand notificationItemCommand) {
        this.handler = notificationHandler;
        this.item = insideNotificationItem;
        this.message = notificationItemCommand;
    }

    @Override
    public final void run() {
        // A true return means the app handled the message itself, so no notification is built.
        boolean onNotificationMessageArrived = this.handler.callback.onNotificationMessageArrived(this.handler.context, NotifyMessageConverter.convert(this.item));
        String appIdKey = Hd0037a65._se_v1("").intern();
        String messageIdKey = Hd0037a65._se_v1("").intern();
        String logPrefix = Hd0037a65._se_v1("").intern();
        String tag = Hd0037a65._se_v1("").intern();
        if (onNotificationMessageArrived) {
            LogUtil.info(tag, logPrefix + this.handler.context.getPackageName() + Hd0037a65._se_v1("").intern());
            LogUtil.infoWithContext(this.handler.context, Hd0037a65._se_v1("").intern());
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(messageIdKey, String.valueOf(this.message.getExpireTime()));
            String appId = AppInfoUtil.getAppId(this.handler.context, this.handler.context.getPackageName());
            if (!TextUtils.isEmpty(appId)) {
                hashMap.put(appIdKey, appId);
            }
            StatsUtil.report(2120L, hashMap);
            return;
        }
        // Zero or a negative value lets display continue; any positive value becomes the event
        // code itself, so a status of 5 reports event 5.
        int notificationStatus = this.handler.getNotificationStatus();
        if (notificationStatus > 0) {
            LogUtil.info(tag, logPrefix + this.handler.context.getPackageName() + Hd0037a65._se_v1("").intern() + notificationStatus);
            LogUtil.infoWithContext(this.handler.context, Hd0037a65._se_v1("").intern() + notificationStatus);
            HashMap<String, String> hashMap2 = new HashMap<>();
            hashMap2.put(messageIdKey, String.valueOf(this.message.getExpireTime()));
            String appId2 = AppInfoUtil.getAppId(this.handler.context, this.handler.context.getPackageName());
            if (!TextUtils.isEmpty(appId2)) {
                hashMap2.put(appIdKey, appId2);
            }
            StatsUtil.report(notificationStatus, hashMap2);
            return;
        }
        // Built here with the callback's allow-net answer, but executed only after the picture URL
        // is settled.
        ImageDownloadTask imageTask = new ImageDownloadTask(this.handler.context, this.item, this.message.getExpireTime(), this.handler.callback.isAllowNet(this.handler.context), new NotificationCallback(this));
        boolean isShowBigPicOnMobileNet = this.item.isShowBigPicOnMobileNet();
        String purePicUrl = this.item.getPurePicUrl();
        // The pure picture URL wins; the cover URL is used only when the pure one is null or
        // empty.
        if (TextUtils.isEmpty(purePicUrl)) {
            purePicUrl = this.item.getCoverUrl();
        }
        if (!TextUtils.isEmpty(purePicUrl)) {
            LogUtil.verbose(tag, Hd0037a65._se_v1("").intern() + isShowBigPicOnMobileNet);
            // When the item allows big pictures on mobile networks, the URL is kept whatever the
            // network type.
            if (isShowBigPicOnMobileNet) {
                LogUtil.errorWithContext(this.handler.context, Hd0037a65._se_v1("").intern());
            } else {
                LogUtil.errorWithContext(this.handler.context, Hd0037a65._se_v1("").intern());
                NetworkInfo networkInfo = NetworkUtil.getActiveNetworkInfo(this.handler.context);
                // Only a connected active network is inspected; with no network info, or a network
                // that is not connected, the URL is kept.
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    int type = networkInfo.getType();
                    // Drop the big picture on a mobile connection
                    if (type != 1 && type == 0) {
                        // Android network type 0 is mobile and 1 is Wi-Fi. Both URLs are cleared
                        // on the item as well, so later readers of the item no longer see them.
                        this.item.clearCoverUrl();
                        this.item.clearPurePicUrl();
                        purePicUrl = null;
                    }
                }
            }
        }
        // The icon URL goes first and the picture URL second; the picture entry is null when
        // dropped and may be empty when the item has neither URL.
        imageTask.execute(new String[]{this.item.getIconUrl(), purePicUrl});
    }
}
