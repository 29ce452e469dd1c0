package cn.jpush.android.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Method;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jpush.android.helper.IntentDispatcher;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.http.HttpFetcher;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.FileUtils;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.jpush.android.stat.ApiStatReporter;

public class NotificationUtils {
    private static Boolean cachedFlag;

    public static IconResult buildIcon(Context context, String tag, String packageName, String iconPath, String extra, String packageExtra) {
        String logTag = XorStringCodec._se_v1("").intern();
        String iconLogPrefix = XorStringCodec._se_v1("").intern();
        String packageLogPrefix = XorStringCodec._se_v1("").intern();
        String bitmapLogPrefix = XorStringCodec._se_v1("").intern();
        IconResult result = new IconResult();
        String imagePath = "";
        int resId = 0;

        try {
            if (!TextUtils.isEmpty(iconPath)) {
                if (ActionUtil.isHttpUrl(iconPath)) {
                    imagePath = tryGetCachedImagePath(JPushConstants.mApplicationContext, iconPath, 307200);
                } else {
                    resId = JPushConstants.mApplicationContext.getResources().getIdentifier(iconPath, XorStringCodec._se_v1("").intern(), JPushConstants.mApplicationContext.getPackageName());
                }
            } else {
                Logger.d(logTag, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger.d(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
        }

        if (!TextUtils.isEmpty(imagePath)) {
            try {
                Bitmap bitmap = null;
                if (FileUtils.fileExists(imagePath)) {
                    bitmap = BitmapFactory.decodeFile(imagePath);
                }

                if (bitmap != null) {
                    Logger.d(logTag, new StringBuilder(bitmapLogPrefix).append(bitmap).toString());
                    result.setType(100);
                    result.setBitmap(bitmap);
                    return result;
                }

                Logger.d(logTag, XorStringCodec._se_v1("").intern());
                Icon icon = loadIconFromFile(imagePath);
                if (icon != null) {
                    Logger.d(logTag, new StringBuilder(iconLogPrefix).append(imagePath).toString());
                    result.setType(102);
                    result.setIcon(icon);
                    return result;
                }
            } catch (Throwable e) {
                Logger.w(logTag, XorStringCodec._se_v1("").intern());
            }
        }

        if (resId != 0) {
            result.setType(101);
            result.setResId(resId);
            Logger.d(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(resId).append(XorStringCodec._se_v1("").intern()).append(iconPath).toString());
            return result;
        } else if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
            // use the icon of another installed app
            try {
                if (ActionUtil.isPackageValid(context, packageName, packageExtra)) {
                    Bitmap appIcon = getAppIconBitmap(context, packageName);
                    if (appIcon == null) {
                        Logger.w(logTag, XorStringCodec._se_v1("").intern());
                        result.setErrorCode(972L);
                        return result;
                    } else {
                        result.setType(100);
                        result.setBitmap(appIcon);
                        Logger.d(logTag, XorStringCodec._se_v1("").intern());
                        return result;
                    }
                } else {
                    Logger.w(logTag, new StringBuilder(packageLogPrefix).append(packageName).append(XorStringCodec._se_v1("").intern()).toString());
                    result.setErrorCode(993L);
                    return result;
                }
            } catch (Throwable e) {
                Logger.w(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
                result.setErrorCode(972L);
                return result;
            }
        } else {
            int defaultIconId = IconResolver.getAppIconId(context);
            if (defaultIconId != 0) {
                result.setType(101);
                result.setResId(defaultIconId);
                Logger.d(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(defaultIconId).toString());
                return result;
            } else {
                result.setErrorCode(972L);
                return result;
            }
        }
    }

    private static String cacheImage(Context context, String url, String dirName) {
        boolean valid = ActionUtil.isValidUrl(url, false);
        String logTag = XorStringCodec._se_v1("").intern();
        if (valid) {
            Logger.i(logTag, XorStringCodec._se_v1("").intern());
            String fileName = dirName + ActionUtil.getFileNameFromUrl(url);
            String filePath = FileUtils.getStorageDir(context, dirName) + fileName;
            Logger.i(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(filePath).toString());
            byte[] data = HttpFetcher.fetchBytesWithDelay(context, url, XorStringCodec._se_v1("").intern(), 5, 5000L, 4);
            return data != null && FileUtils.writeBytes(filePath, data) ? filePath : "";
        } else {
            Logger.i(logTag, "");
            return "";
        }
    }

    public static void setEventInfo(Notification notification, Context context, String title, String content, PendingIntent intent) {
        try {
            Class clazz = Class.forName(XorStringCodec._se_v1("").intern());
            Method method = clazz.getDeclaredMethod(XorStringCodec._se_v1("").intern(), Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
            method.invoke(notification, context, title, content, intent);
        } catch (Exception e) {
        }

    }

    public static void applyStyle(Notification notification, ChannelHelper.ChannelSettings settings) {
    }

    public static void cancelAll(Context context) {
        while (true) {
            int notificationId = IdQueue.poll();
            if (notificationId == 0) {
                return;
            }
            cancelNotification(context, notificationId);
        }
    }

    public static void sendReceiverMessage(Context context, int type, int code, String message) {
        sendReceiverMessageWithExtras(context, type, code, message, (Bundle) null);
    }

    public static void sendReceiverMessageWithExtras(Context context, int type, int code, String message, Bundle extras) {
        String logTag = XorStringCodec._se_v1("").intern();
        String logPrefix = XorStringCodec._se_v1("").intern();

        try {
            String receiverClass = JPushConstants.getMessageReceiverClass(context);
            if (!TextUtils.isEmpty(receiverClass)) {
                boolean shouldSend = true;
                if (type == -1 || type == 1) {
                    // only deliver when the receiver overrides the callback
                    try {
                        Class receiverClazz = Class.forName(receiverClass);
                        String methodName = XorStringCodec._se_v1("").intern();
                        Class[] paramTypes = new Class[]{Context.class, Boolean.TYPE};
                        shouldSend = isMethodOverridden(JPushMessageReceiver.class, receiverClazz, methodName, paramTypes);
                        Logger.d(logTag, new StringBuilder(logPrefix).append(shouldSend).toString());
                    } catch (Throwable e) {
                    }
                }

                if (shouldSend) {
                    Intent intent = new Intent();
                    intent.setClassName(context, receiverClass);
                    intent.setAction(ActionUtil.buildAction(context, XorStringCodec._se_v1("").intern()));
                    intent.putExtra(XorStringCodec._se_v1("").intern(), type);
                    intent.putExtra(XorStringCodec._se_v1("").intern(), code);
                    intent.putExtra(XorStringCodec._se_v1("").intern(), message);
                    if (extras != null) {
                        intent.putExtras(extras);
                    }

                    if (JPushConstants.getPushMessageReceiver(context) != null) {
                        IntentDispatcher.dispatchToReceiver(JPushConstants.getPushMessageReceiver(context), context, intent);
                    } else {
                        IntentDispatcher.dispatch(context, intent);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.w(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
        }

    }

    public static void updateNotificationSetting(Context context, int source, boolean force) {
        String logTag = XorStringCodec._se_v1("").intern();
        String errorPrefix = XorStringCodec._se_v1("").intern();
        String logPrefix = XorStringCodec._se_v1("").intern();

        try {
            boolean enabled = getNotificationEnabledState(context) == 1;
            Logger.d(logTag, new StringBuilder(logPrefix).append(enabled).append(XorStringCodec._se_v1("").intern()).append(cachedFlag).append(XorStringCodec._se_v1("").intern()).append(source).append(XorStringCodec._se_v1("").intern()).append(force).toString());
            if (!enabled) {
                Logger.kd(logTag, XorStringCodec._se_v1("").intern());
            }

            // skip when the state is unchanged and no report is forced
            if (cachedFlag != null && enabled == cachedFlag && !force) {
                Logger.d(logTag, XorStringCodec._se_v1("").intern());
                return;
            }

            cachedFlag = enabled;
            JPushMessageReceiver receiver = JPushConstants.getPushMessageReceiver(context);
            if (receiver != null) {
                receiver.onNotificationSettingsCheck(context, cachedFlag, source);
            } else {
                try {
                    String receiverClass = JPushConstants.getMessageReceiverClass(context);
                    Intent intent = new Intent(context, Class.forName(receiverClass));
                    intent.setAction(XorStringCodec._se_v1("").intern());
                    intent.putExtra(XorStringCodec._se_v1("").intern(), cachedFlag);
                    intent.putExtra(XorStringCodec._se_v1("").intern(), source);
                    IntentDispatcher.dispatch(context, intent);
                } catch (Throwable e) {
                    Logger.w(logTag, new StringBuilder(errorPrefix).append(e).toString());
                }
            }

            ApiStatReporter.getInstance().reportEvent(context, XorStringCodec._se_v1("").intern());
        } catch (Throwable e) {
            Logger.w(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(e).toString());
        }

    }

}
