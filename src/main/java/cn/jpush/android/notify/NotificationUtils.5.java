package cn.jpush.android.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.api.PushNotificationBuilder;
import cn.jpush.android.cache.PrefsCache;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.JPushMessageReceiver;

import java.io.File;
import java.lang.reflect.Method;

/*
 * Builds and shows push notifications and loads the icons they use.
 */
public class NotificationUtils {
    private static final int    MAX_IMAGE_BYTES = 300 * 1024;

    public static void checkNotificationCount(Context context, int notificationId) {
        if (!IdQueue.contains(notificationId)) {
            IdQueue.add(notificationId);
        }
        int maxCount = PrefsCache.getMaxNotificationCount(context);
        StringBuilder sb = new StringBuilder();
        sb.append(XorStringCodec._se_v1("").intern());
        sb.append(IdQueue.size());
        sb.append(XorStringCodec._se_v1("").intern());
        sb.append(maxCount);
        Logger.d(XorStringCodec._se_v1("").intern(), sb.toString());
        
        // too many notifications shown: cancel the oldest one
        if (IdQueue.size() > maxCount) {
            int oldest = IdQueue.poll();
            if (oldest != 0) cancelNotification(context, oldest);
        }
    }

    public static Object loadIcon(Context context, String path, int defIcon) {
        String logIconFile = XorStringCodec._se_v1("").intern();
        String logBitmapFile = XorStringCodec._se_v1("").intern();
        String logIconRes = XorStringCodec._se_v1("").intern();
        String logBitmapRes = XorStringCodec._se_v1("").intern();
        boolean empty = TextUtils.isEmpty(path);
        String tag = XorStringCodec._se_v1("").intern();
        Object result = null;
        if (empty) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            return null;
        }
        String path0 = "";
        int iconRes = 0;
        try {
            if (!TextUtils.isEmpty(path)) {
                if (ActionUtil.isUrl(path)) {
                    path0 = tryGetCachedImagePath(
                            JPushConstants.mApplicationContext, path, defIcon);
                } else {
                    Context appCtx = JPushConstants.mApplicationContext;
                    iconRes = appCtx.getResources().getIdentifier(path,
                            XorStringCodec._se_v1("").intern(), appCtx.getPackageName());
                }
            }
        } catch (Throwable t) {
            StringBuilder sb = new StringBuilder();
            sb.append(XorStringCodec._se_v1("").intern());
            sb.append(t.getMessage());
            Logger.d(tag, sb.toString());
        }
        try {
            Bitmap bitmap = null;
            String logMsg;
            if (iconRes != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
                StringBuilder sb = new StringBuilder();
                sb.append(logBitmapRes);
                sb.append(iconRes);
                logMsg = sb.toString();
                Logger.d(tag, logMsg);
            } else if (!TextUtils.isEmpty(path0)) {
                File file = new File(path0);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(path0);
                    StringBuilder sb = new StringBuilder();
                    sb.append(logBitmapFile);
                    sb.append(path0);
                    logMsg = sb.toString();
                    Logger.d(tag, logMsg);
                }
            }
            if (bitmap != null) {
                result = bitmap;
            } else {
                Icon icon = null;
                if (iconRes != 0) {
                    icon = Icon.createWithResource(context, iconRes);
                    StringBuilder sb = new StringBuilder();
                    sb.append(logIconRes);
                    sb.append(iconRes);
                    logMsg = sb.toString();
                    Logger.d(tag, logMsg);
                } else if (!TextUtils.isEmpty(path0)) {
                    icon = loadIconFromFile(path0);
                    if (icon != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(logIconFile);
                        sb.append(path0);
                        logMsg = sb.toString();
                        Logger.d(tag, logMsg);
                    }
                }
                if (icon != null) {
                    result = icon;
                } else {
                    Logger.d(tag, XorStringCodec._se_v1("").intern());
                }
            }
        } catch (Throwable t) {
            StringBuilder sb = new StringBuilder();
            sb.append(XorStringCodec._se_v1("").intern());
            sb.append(t.getMessage());
            Logger.w(tag, sb.toString());
        }
        return result;
    }

    public static void showNotification(Context context, PushMessage message) {
        String invalidModeLog = XorStringCodec._se_v1("").intern();
        String showLog = XorStringCodec._se_v1("").intern();
        String customBuilderFailedLog = XorStringCodec._se_v1("").intern();
        Notification notification = null;
        IconResult icon = null;
        IconResult image = null;
        // true once the notification is built by createNotification
        boolean defaultBuilt = false;
        StringBuilder sb = new StringBuilder();
        sb.append(XorStringCodec._se_v1("").intern());
        sb.append(message);
        String tag = XorStringCodec._se_v1("").intern();
        Logger.d(tag, sb.toString());
        JCoreHelper.triggerSceneCheck(context);
        try {
            boolean empty = TextUtils.isEmpty(message.hostName);
            String action = XorStringCodec._se_v1("").intern();
            if (!empty) {
                String receiver = JPushConstants.getMessageReceiverClass(context);
                NotificationMessage nm = message.toNotificationMessage();

                if (showNotificationIfAllowed(context, receiver, message, nm)) return;

                String developerArg = "";
                String iconUrl = TextUtils.isEmpty(message.groupKey) ? message.iconUrl : message.groupIconUrl;
                icon = buildIcon(JPushConstants.mApplicationContext,
                        message.groupKey, message.iconName, iconUrl,
                        message.msgId, message.deeplink);
                if (icon.getErrorCode() != 0L) {
                    StatHelper.report(message.msgId, icon.getErrorCode(), context);
                    Logger.ww(tag, XorStringCodec._se_v1("").intern());
                    return;
                }
                image = new IconResult();
                if (!TextUtils.isEmpty(message.imageUrl)) {
                    image = loadImagePayload(JPushConstants.mApplicationContext,
                            message.imageUrl, MAX_IMAGE_BYTES);
                    if (image.getErrorCode() != 0L) {
                        image = new IconResult();
                    }
                }
                try {
                    if (!TextUtils.isEmpty(receiver)) {
                        JPushMessageReceiver jp = (JPushMessageReceiver) Class.forName(receiver).newInstance();
                        notification = jp.getNotification(context, nm);
                    } else {
                        notification = null;
                    }
                } catch (Throwable t) {
                    Logger.ww(tag, customBuilderFailedLog + t.getMessage());
                    notification = null;
                }
                if (notification == null) {
                    PushNotificationBuilder builder = createCustomBuilder(context, nm);
                    if (builder != null) {
                        notification = builder.buildNotification(context, nm);
                        developerArg = builder.getDeveloperArg0();
                    }
                }
                if (notification == null) {
                    defaultBuilt = true;
                    notification = createNotification(context, message, icon, image);
                }

                int notifyId = notificationIdOf(message);
                message.alpha = notifyId;
                message.developerArg0 = developerArg;

                String clickAction = XorStringCodec._se_v1("").intern();
                Intent clickIntent;
                if (message.isDirty) {
                    if (2 == message.anchorIndex) {
                        clickIntent = buildPopWinIntent(context, clickAction, message);
                    } else {
                        clickIntent = createPushIntent(context, clickAction, message);
                    }
                } else {
                    clickIntent = buildNotifyIntent(context, clickAction, message);
                }
                notification.contentIntent = createActivityPendingIntent(context, clickIntent);
                notification.deleteIntent = createActivityPendingIntent(context,
                        buildNotifyIntent(context, XorStringCodec._se_v1("").intern(), message));

                if (message.flags == 1) {
                    message.notificationLevel = 1;
                }
                notification.flags = flagsForLevel(message.notificationLevel) | 1;

                if (isInTimeRange(context)) {
                    notification.defaults = 0;
                }

                NotificationManager nmService = (NotificationManager)
                        context.getSystemService(XorStringCodec._se_v1("").intern());
                if (nmService != null) {
                    Logger.dd(tag, showLog + notifyId
                            + XorStringCodec._se_v1("").intern()
                            + message.msgId + XorStringCodec._se_v1("").intern()
                            + message.title);
                    updateBadge(context, message.badgeCount2, notification);
                    nmService.notify(notifyId, notification);
                    hasActiveNotification(context, notifyId);
                } else {
                    Logger.w(tag, XorStringCodec._se_v1("").intern());
                }
                if (message.flags == 1) {
                    Logger.d(tag, XorStringCodec._se_v1("").intern());
                } else if (message.flagBits == 0) {
                    checkNotificationCount(context, notifyId);
                    if (getNotificationEnabledState(context) == 0) {
                        Logger.kd(tag, XorStringCodec._se_v1("").intern());
                        StatHelper.report(message.msgId, 1036L, context);
                    }
                    StatHelper.report(message.msgId, 1018L, context);
                } else {
                    Logger.d(tag, invalidModeLog + message.flagBits);
                }
                if (message.flagBits == 0) {
                    dispatchAction(context, action, message, null);
                }
                return;
            } else {
                dispatchAction(context, action, message, null);
                Logger.w(tag, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable t) {
            if (!defaultBuilt) {
                sendReceiverMessage(context, 1000, 0, t.getMessage());
            }
            StatHelper.report(message.msgId, 1080L, context);
            StringBuilder sb2 = new StringBuilder();
            sb2.append(XorStringCodec._se_v1("").intern());
            sb2.append(t.getMessage());
            Logger.e(tag, sb2.toString());
        }
    }

    private static boolean checkSystemVersion() {
        String tag = XorStringCodec._se_v1("").intern();
        String logPrefix = XorStringCodec._se_v1("").intern();
        String DEFAULT = "";
        String mVersionName;
        try {
            Class[] argClasses = new Class[]{String.class};
            Object[] arg = new Object[]{XorStringCodec._se_v1("").intern()};
            Class clz = Class.forName(XorStringCodec._se_v1("").intern());
            Method method = clz.getDeclaredMethod(XorStringCodec._se_v1("").intern(), argClasses);
            mVersionName = (String) method.invoke(clz, arg);
            if (!TextUtils.isEmpty(mVersionName)) {
                Logger.i(tag, logPrefix + mVersionName);
                mVersionName = mVersionName.toLowerCase().replace(XorStringCodec._se_v1("").intern(), DEFAULT);
                String minVersion = XorStringCodec._se_v1("").intern();
                return ActionUtil.compareVersion(mVersionName, minVersion) >= 0;
            }
        } catch (Throwable throwable) {
            Logger.e(tag, XorStringCodec._se_v1("").intern() + throwable);
        }
        return false;
    }
}
