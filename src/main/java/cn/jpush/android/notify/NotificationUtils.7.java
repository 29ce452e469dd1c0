package cn.jpush.android.notify;

import android.app.ActivityOptions;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Method;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.http.HttpFetcher;
import cn.jpush.android.receiver.FileUtils;
import cn.jpush.android.receiver.RequestCodes;

public class NotificationUtils {

    public static void cancelNotification(Context context, int notificationId) {
        String tag = XorStringCodec._se_v1("").intern();
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            Logger.d(tag, new StringBuilder(prefix).append(notificationId).toString());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(XorStringCodec._se_v1("").intern());
            notificationManager.cancel(notificationId);
        } catch (Throwable t) {
            Logger.w(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString());
        }
    }

    private static boolean isChannelEnabled(Context context, String channelId) {
        try {
            if (Build.VERSION.SDK_INT >= 26 && !TextUtils.isEmpty(channelId)) {
                NotificationChannel channel = null;

                NotificationManager nm = (NotificationManager) context.getSystemService(XorStringCodec._se_v1("").intern());
                if (nm != null) {
                    channel = nm.getNotificationChannel(channelId);
                }

                String TAG = XorStringCodec._se_v1("").intern();
                if (channel == null
                        || channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    Logger.ww(TAG, channelId + XorStringCodec._se_v1("").intern());
                    return false;
                } else {
                    Logger.dd(TAG, channelId + XorStringCodec._se_v1("").intern());
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return true;
    }

    private static PendingIntent createActivityPendingIntent(Context context, Intent intent) {
        ActivityOptions options = createActivityOptions();
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                RequestCodes.nextRequestCode(),
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE,
                options == null ? null : options.toBundle());
        return pendingIntent;
    }

    /**
     * 打开某个App通知设置面板
     */
    public static boolean openNotificationSettings(Context context) {
        try {
            if (JCoreHelper.checkSdkBanned(context)) {
                Logger.ww(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern());
                return false;
            }
            Intent localIntent = new Intent();
            localIntent.setAction(XorStringCodec._se_v1("").intern());
            if (Build.VERSION.SDK_INT >= 26) {
                localIntent.putExtra(XorStringCodec._se_v1("").intern(), context.getPackageName());
                localIntent.putExtra(XorStringCodec._se_v1("").intern(),
                        context.getApplicationInfo().uid);
            } else {
                localIntent.putExtra(XorStringCodec._se_v1("").intern(), context.getPackageName());
                localIntent.putExtra(XorStringCodec._se_v1("").intern(),
                        context.getApplicationInfo().uid);
            }
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(localIntent);
            return true;
        } catch (Throwable th) {
            /* ignored, return false directly */
        }
        return false;
    }

    private static boolean invokeReflectiveMethod(Context context, int startupAction) {
        try {
            Class<?> helperClass = Class.forName(XorStringCodec._se_v1("").intern());
            Method factoryMethod = helperClass.getMethod(XorStringCodec._se_v1("").intern());
            Object helperInstance = factoryMethod.invoke(null);
            Method startMethod = helperInstance.getClass().getMethod(
                    XorStringCodec._se_v1("").intern(), Context.class, int.class, String.class);
            startMethod.invoke(helperInstance, context, startupAction, null);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static void prepareApkForInstall(Context context, PushMessage pushMessage) {
        String msgId = pushMessage.msgId;
        final String apkUrl = pushMessage.extraPayload;

        boolean ready;
        String tag = XorStringCodec._se_v1("").intern();
        String localPageData = "";
        if (!TextUtils.isEmpty(apkUrl)) {
            String fetched = HttpFetcher.fetchString(context, apkUrl, XorStringCodec._se_v1("").intern(), 5, 5000L);
            ready = !TextUtils.isEmpty(fetched);
            if (ready) {
                localPageData = fetched;
            }
        } else {
            Logger.w(tag,
                    XorStringCodec._se_v1("").intern());
            ready = false;
        }

        String msgDir = FileUtils.getMsgDirectory(context, msgId);
        if (ready) {
            String storedPageName = msgDir + msgId + XorStringCodec._se_v1("").intern();
            int lastSlashIndex = apkUrl.lastIndexOf(XorStringCodec._se_v1("").intern());
            String prefixUrl = apkUrl.substring(0, 1 + lastSlashIndex);

            if (!pushMessage.tagList.isEmpty()) {
                boolean success = ResourceSyncer.syncResourceFiles(
                        pushMessage.tagList, context, prefixUrl, msgId, true);
                if (!success) {
                    Logger.d(tag,
                            XorStringCodec._se_v1("").intern());
                    StatHelper.reportAction(msgId, 1014L, context);
                    showNotification(context, pushMessage);
                    return;
                }
                Logger.d(tag,
                        XorStringCodec._se_v1("").intern());

                // rewrite resource references in the page from the remote prefix to the local directory
                String attributePrefix = XorStringCodec._se_v1("").intern();
                String repl = attributePrefix + prefixUrl;
                String repl2 = attributePrefix + msgDir;
                success = FileUtils.writeToFile(storedPageName,
                        localPageData.replaceAll(repl, repl2));
                if (!success) {
                    StatHelper.reportAction(msgId, 1014L, context);
                    return;
                }
                pushMessage.extraTag = XorStringCodec._se_v1("").intern() + storedPageName;
                StatHelper.reportAction(msgId, 995L, context);
            } else {
                pushMessage.extraTag = pushMessage.extraPayload;
            }
            showNotification(context, pushMessage);
        } else {
            Logger.w(tag,
                    XorStringCodec._se_v1("").intern());
            StatHelper.reportAction(msgId, 1014L, context);
            StatHelper.reportActionWithData(msgId, 1021L, null, context);
        }
    }

    /**
     * 打开app设置
     */
    public static boolean openAppSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(XorStringCodec._se_v1("").intern());
            intent.setData(Uri.fromParts(XorStringCodec._se_v1("").intern(), context.getPackageName(), null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean callProviderAction(Context context, int actionCode) {
        String TAG = XorStringCodec._se_v1("").intern();

        try {
            String errorMsgTemplate = XorStringCodec._se_v1("").intern();
            String errorMsg = XorStringCodec._se_v1("").intern();

            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(errorMsg);
            String type = resolver.getType(uri);
            if (TextUtils.isEmpty(type)) {
                uri = Uri.parse(errorMsgTemplate);
                type = resolver.getType(uri);
                if (TextUtils.isEmpty(type)) {
                    Logger.e(TAG,
                            XorStringCodec._se_v1("").intern());
                    return false;
                }
            }

            Bundle arg = new Bundle();
            arg.putString(XorStringCodec._se_v1("").intern(), context.getPackageName());
            arg.putString(XorStringCodec._se_v1("").intern(), getLauncherClassName(context));
            arg.putInt(XorStringCodec._se_v1("").intern(), actionCode);
            resolver.call(uri, XorStringCodec._se_v1("").intern(), null, arg);
            return true;
        } catch (Throwable t) {
            Logger.e(TAG,
                    new StringBuilder(XorStringCodec._se_v1("").intern()).append(t).toString());
        }
        return false;
    }

    private static String getLauncherActivityName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent(XorStringCodec._se_v1("").intern());
            mainIntent.setPackage(context.getPackageName());
            mainIntent.addCategory(XorStringCodec._se_v1("").intern());
            ResolveInfo info = pm.resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null) {
                info = pm.resolveActivity(mainIntent, 0);
            }
            if (info != null) {
                return info.activityInfo.name;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
