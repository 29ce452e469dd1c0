package cn.jpush.android.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jpush.android.api.NotificationCustomButton;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.IntentDispatcher;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.report.NotificationReporter;
import cn.jpush.android.service.JPushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationUtils {

    private static Integer cachedSdkVersion = null;

    public static void applyBuilderOptions(Context context, Notification.Builder builder,
                                           ChannelHelper.ChannelSettings channelSettings) {
        String PRODUCT = XorStringCodec._se_v1("").intern();
        try {
            if (channelSettings != null) {
                if (Build.VERSION.SDK_INT >= 26
                        && channelSettings.channelReady) {
                    Logger.d(XorStringCodec._se_v1("").intern(),
                            PRODUCT + channelSettings.channelId);
                    isChannelEnabled(context,
                            channelSettings.channelId);
                    builder.setChannelId(channelSettings.channelId);
                }
                builder.setPriority(channelSettings.importance);
                builder.setDefaults(channelSettings.flags);
                builder.setSound(channelSettings.sound);
            }
        } catch (Throwable throwable) {
        }
    }

    public static void processMessage(Context context, PushMessage message) {
        String text = XorStringCodec._se_v1("").intern() + message;
        String TAG = XorStringCodec._se_v1("").intern();
        Logger.d(TAG, text);
        if (message.expireSeconds != 0) {
            Logger.d(TAG, XorStringCodec._se_v1("").intern() + message.expireSeconds);
            return;
        }
        DispatchTask task = new DispatchTask(context, message);
        JCoreHelper.majorExecutor(context, XorStringCodec._se_v1("").intern(), task);
    }

    public static void dispatchAction(Context context, String action,
                                      PushMessage message, Intent fromIntent) {
        dispatchReceiverAction(context, action, message, fromIntent, null);
    }

    public static void dispatchReceiverAction(Context context,
                                              String intentAction, PushMessage pushMessage, Intent sourceIntent,
                                              String clickAction) {
        String TAG = XorStringCodec._se_v1("").intern();
        String MESS = XorStringCodec._se_v1("").intern();
        String MESS_NO_RECEIVER = XorStringCodec._se_v1("").intern();
        try {
            Intent serviceIntent = new Intent(context,
                    Class.forName(
                            JPushConstants.getMessageReceiverClass(context)));
            if (sourceIntent != null) {
                Bundle bundle = sourceIntent.getExtras();
                if (bundle != null) {
                    serviceIntent.putExtras(bundle);
                }
            }

            serviceIntent.setAction(intentAction);
            if (pushMessage != null) {
                if (!TextUtils.isEmpty(clickAction)) {
                    pushMessage.setInAppClickAction(clickAction);
                }
                serviceIntent.putExtra(
                        XorStringCodec._se_v1("").intern(),
                        pushMessage.toIntentExtra());
                Logger.d(TAG, MESS + pushMessage.toIntentExtra());
            }

            JPushMessageReceiver receiver = JPushConstants
                    .getPushMessageReceiver(context);
            final String dismissAction = XorStringCodec._se_v1(
                    "").intern();
            try {
                if (receiver != null) {
                    if (intentAction.equals(
                            XorStringCodec._se_v1(
                                    "").intern())) {
                        serviceIntent.setAction(
                                XorStringCodec._se_v1(
                                        "").intern());
                        receiver.onMultiActionClicked(context,
                                serviceIntent);
                    } else {
                        NotificationMessage notificationMessage = new NotificationMessage();
                        if (pushMessage != null) {
                            notificationMessage = pushMessage.toNotificationMessage();
                        }
                        if (TextUtils
                                .isEmpty(notificationMessage.appkey)) {
                            notificationMessage.appkey = JCoreHelper
                                    .getAppKey(context);
                        }
                        if (intentAction.equals(
                                XorStringCodec._se_v1(
                                        "").intern())) {
                            PushMessage.Entry buttonEntry = parseIntentExtra(
                                    context,
                                    serviceIntent);
                            if (buttonEntry != null) {
                                NotificationCustomButton btnInfo = new NotificationCustomButton(
                                        buttonEntry.key, buttonEntry.kind, buttonEntry.value,
                                        buttonEntry.level, buttonEntry.source,
                                        buttonEntry.target);
                                receiver.onNotifyButtonClick(context,
                                        btnInfo);
                            } else {
                                Logger.e(TAG,
                                        XorStringCodec._se_v1("")
                                                .intern());
                            }
                        } else if (intentAction.equals(
                                XorStringCodec._se_v1(
                                        "").intern())) {
                            receiver.onNotifyMessageArrived(context,
                                    notificationMessage);
                        } else if (intentAction.equals(dismissAction)) {
                            receiver.onNotifyMessageDismiss(context,
                                    notificationMessage);
                        } else if (intentAction.equals(
                                XorStringCodec._se_v1(
                                        "").intern())) {
                            receiver.onNotifyMessageOpened(context,
                                    notificationMessage);
                        } else if (intentAction.equals(
                                XorStringCodec._se_v1(
                                        "").intern())) {
                            receiver.onNotifyMessageUnShow(context,
                                    notificationMessage);
                        } else if (intentAction.equals(
                                XorStringCodec._se_v1(
                                        "").intern())) {
                            receiver.onInAppMessageShow(context,
                                    notificationMessage);
                        } else if (intentAction.equals(
                                XorStringCodec._se_v1("").intern())) {
                            receiver.onInAppMessageClick(context,
                                    notificationMessage);
                        } else {
                            IntentDispatcher.dispatch(context,
                                    serviceIntent);
                        }
                    }
                } else {
                    Logger.d(TAG, MESS_NO_RECEIVER
                            + serviceIntent);
                    IntentDispatcher.dispatch(context, serviceIntent);
                }

                if (intentAction.equals(dismissAction)) {
                    NotificationReporter.reportOpened(context, pushMessage);
                }
            } catch (Throwable throwable) {
                Logger.w(TAG, XorStringCodec._se_v1("").intern()
                        + throwable.getMessage());
            }
        } catch (Throwable th2) {
            Logger.w(TAG,
                    XorStringCodec._se_v1("").intern() + th2.getMessage());
        }
    }

    public static void addActionButtons(Context context,
                                        JSONArray actionButtons, Notification.Builder builder,
                                        String key, byte kind) {
        String PRODUCT_JSON_TEAM = XorStringCodec._se_v1("").intern();
        String nullText = XorStringCodec._se_v1("").intern();
        String text = PRODUCT_JSON_TEAM + (actionButtons != null
                ? actionButtons.toString()
                : nullText);
        String TAG = XorStringCodec._se_v1("").intern();
        Logger.d(TAG, text);

        if (actionButtons != null && actionButtons.length() > 0) {
            for (int i = 0; i < actionButtons.length(); i++) {
                JSONObject buttonJson = actionButtons
                        .optJSONObject(i);
                PushMessage.Entry entry = PushMessage.Entry
                        .fromJson(buttonJson);
                if (entry == null) {
                    Logger.w(TAG,
                            XorStringCodec._se_v1("").intern()
                                    + (buttonJson != null ? buttonJson
                                    .toString()
                                    : nullText));
                } else if (TextUtils.isEmpty(entry.value)) {
                    Logger.w(TAG,
                            XorStringCodec._se_v1("").intern());
                } else {
                    entry.key = key;
                    entry.kind = kind;
                    PendingIntent pendingIntent = createActivityPendingIntent(
                            context,
                            createNotifyIntent(context,
                                    XorStringCodec._se_v1("").intern(),
                                    entry.toJson()));
                    builder.addAction(
                            IconResolver.getAppIconId(context),
                            entry.value, pendingIntent);
                }
            }
        }
    }

    public static void updateBadge(Context context, Integer badgeNum,
                                   Notification notification) {
        if (badgeNum == null) {
            return;
        }
        Key<Integer> key = Key.BadgeCurNum();
        int currentBadge = Sp.get(context, key).intValue();
        if (currentBadge < 0) {
            currentBadge = 0;
        }
        if (badgeNum.intValue() != 0) {
            if (badgeNum.intValue() + currentBadge < 0) {
                badgeNum = Integer.valueOf(-currentBadge);
            }
            currentBadge += badgeNum.intValue();
            Sp.set(context, key.set(currentBadge));
        }
        String text = XorStringCodec._se_v1("").intern()
                + currentBadge + XorStringCodec._se_v1("").intern()
                + badgeNum;
        Logger.d(XorStringCodec._se_v1("").intern(), text);

        shouldDisplayNotification(context, notification, badgeNum.intValue(),
                currentBadge);
    }

    private static boolean setNotificationNumber(Notification notification,
                                                 int num) {
        try {
            if (cachedSdkVersion == null) {
                try {
                    cachedSdkVersion = Integer.valueOf(ActionUtil
                            .getProperty(XorStringCodec._se_v1("").intern()));
                } catch (Throwable unused) {
                    cachedSdkVersion = 7;
                }
            }
            if (notification == null) {
                return false;
            } else if (cachedSdkVersion < 12) {
                // Older versions take the count through a method on a field object of the notification
                Object obj = notification.getClass()
                        .getDeclaredField(
                                XorStringCodec._se_v1("").intern())
                        .get(notification);
                obj.getClass().getDeclaredMethod(
                        XorStringCodec._se_v1("").intern(),
                        Integer.TYPE).invoke(obj, Integer.valueOf(num));
                return true;
            }
            notification.number = num;
        } catch (Exception e) {
        }
        return false;
    }
}
