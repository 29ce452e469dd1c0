package cn.jpush.android.notify;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.cache.PrefsCache;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.http.HttpFetcher;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.FileUtils;
import cn.jpush.android.service.JNotifyActivity;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils {


    public static boolean isInWeekSchedule(Context context) {
        String weekLogPrefix = XorStringCodec._se_v1("")
                .intern();
        boolean hasInit;
        try {
            hasInit = PrefsCache.isGranted(context);
        } catch (Exception e) {
            return true;
        }
        String tag = XorStringCodec._se_v1("")
                .intern();
        try {
            if (!hasInit) {
                Logger.ii(tag, XorStringCodec._se_v1("").intern());
                return false;
            }
            String weekStr = PrefsCache.getWeekSchedule(context);
            if (TextUtils.isEmpty(weekStr)) {
                Logger.i(tag, XorStringCodec._se_v1("").intern());
                return true;
            }

            Logger.i(tag, weekLogPrefix + weekStr);
            //配置中的星期数字 + 1 即 calendar 的星期值

            String[] listTmp = weekStr.split(XorStringCodec._se_v1("").intern());

            String weeks = listTmp[0];
            String times = listTmp[1];
            char[] weekSplit = weeks.toCharArray();
            String[] timeSplit = times.split(XorStringCodec._se_v1("").intern());

            Calendar calendar = Calendar.getInstance();
            //从1开始，依次+1
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            //小于24，从0开始，依次+1
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            boolean isWithinSchedule = false;
            for (char aWeekSplit : weekSplit) {
                if (week == (Integer.valueOf(String.valueOf(aWeekSplit)) + 1)) {
                    int startTime = Integer.valueOf(timeSplit[0]);
                    int endTime = Integer.valueOf(timeSplit[1]);
                    if (hour >= startTime && hour <= endTime) {
                        isWithinSchedule = true;
                        break;
                    }
                }
            }

            if (isWithinSchedule) {
                return true;
            } else {
                Logger.ii(tag, XorStringCodec._se_v1("").intern() + weekStr);
                return false;
            }
        } catch (Exception e) {
            return true;
        }

    }


    private static Intent buildNotifyIntent(Context context, String action, PushMessage message) {
        Intent intent = new Intent(action);
        intent.setClass(context, JNotifyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        if (message != null) {
            intent.putExtra(XorStringCodec._se_v1("").intern(), message.toIntentExtra());
        }

        return intent;
    }


    public static Bitmap getAppIconBitmap(Context context, String userPackageName) {
        String failLogPrefix = XorStringCodec._se_v1("")
                .intern();
        synchronized (NotificationUtils.class) {
            Bitmap bm = null;
            try {
                PackageManager pm = context.getApplicationContext().getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(userPackageName, 0);
                Drawable drawable = pm.getApplicationIcon(appInfo);
                if (drawable == null) {
                    return null;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {
                    bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return bm;
                }
                return ((BitmapDrawable) drawable).getBitmap();

            } catch (Throwable e) {
                Logger.w(XorStringCodec._se_v1("").intern(), failLogPrefix + e.getMessage());
            }
            return null;
        }
    }

    public static PushMessage.Entry parseIntentExtra(Context context, Intent intent) {
        // 从extra中获取原始数据.
        String temp = intent.getStringExtra(XorStringCodec._se_v1("").intern());
        String logMessage = XorStringCodec._se_v1("").intern() + temp;
        Logger.d(XorStringCodec._se_v1("").intern(), logMessage);
        // 解析出其中需要显示的消息.
        return PushMessage.Entry.fromString(temp);
    }

    /**
     * 获取缓存中的图片，如果图片不存在就从网络获取
     *
     * @param context     上下文
     * @param url         图片URL
     * @param networkType 下载时使用的网络参数
     */
    public static String getCachedImagePath(Context context, String url, int networkType) {
        boolean isImageUrl = ActionUtil.isImageUrl(url, false);
        String tag = XorStringCodec._se_v1("")
                .intern();
        if (isImageUrl) {
            Logger.i(tag, XorStringCodec._se_v1("").intern());
            String imageCacheName = ActionUtil.getFileName(url);
            if (TextUtils.isEmpty(imageCacheName)) {
                imageCacheName = UUID.randomUUID().toString();
            }
            imageCacheName += ActionUtil.getFileSuffix(url);
            String imageCachePath = FileUtils.getDirPath(context, XorStringCodec._se_v1("").intern()) + imageCacheName;
            Logger.i(tag, XorStringCodec._se_v1("").intern() + imageCachePath);
            File imageCacheFile = new File(imageCachePath);
            // 判断缓存中是否存在
            if (imageCacheFile.exists()) {
                Logger.d(tag, XorStringCodec._se_v1("").intern() + url);
                return imageCachePath;
            } else {
                // 缓存中不存在从网络端获取
                byte[] image = HttpFetcher.fetchBytes(context, url, XorStringCodec._se_v1("").intern(), 2, networkType);
                if (image != null) {
                    boolean b = FileUtils.writeBytes(imageCachePath, image);
                    if (b) {
                        return imageCachePath;
                    }

                }
            }
        } else {
            Logger.i(tag, XorStringCodec._se_v1("").intern());
        }
        return "";
    }

    public static void cancelNotificationsByCount(Context context, int notificationCount) {
        if (notificationCount > 0) {
            for (int i = 0; i < notificationCount; i++) {
                int notificationId = IdQueue.pollId();
                if (notificationId != 0) {
                    cancelNotification(context, notificationId);
                }
            }
        }
    }

    public static void cancelNotification(Context context, PushMessage message) {
        if (message != null) {
            int id = notificationIdOf(message);
            cancelNotification(context, id);
        }

    }

    public static boolean isInTimeRange(Context context) {
        String separator = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("")
                .intern();
        String inRangeLogPrefix = XorStringCodec._se_v1("")
                .intern();
        String checkLogPrefix = XorStringCodec._se_v1("").intern();
        String stringT = PrefsCache.getPushTimeRange(context);

        if (TextUtils.isEmpty(stringT)) {

            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(stringT);
            int startHour = jsonObject.optInt(XorStringCodec._se_v1("").intern(), -1);
            int startMin = jsonObject.optInt(XorStringCodec._se_v1("").intern(), -1);
            int endHour = jsonObject.optInt(XorStringCodec._se_v1("").intern(), -1);
            int endMin = jsonObject.optInt(XorStringCodec._se_v1("").intern(), -1);
            if (startHour < 0 || startMin < 0 || endHour < 0 || endMin < 0
                    || startMin > 59 || endMin > 59 || endHour > 23 || startHour > 23) {
                return false;
            }
            Calendar calendar = Calendar.getInstance();
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            Logger.v(tag, checkLogPrefix + h
                    + XorStringCodec._se_v1("").intern() + m
                    + XorStringCodec._se_v1("").intern() + startHour
                    + XorStringCodec._se_v1("").intern() + startMin
                    + XorStringCodec._se_v1("").intern() + endHour
                    + XorStringCodec._se_v1("").intern() + endMin);
            // 小时取值0-23，支持跨天的时间段，如10点到次日5点
            if (startHour < endHour) { //如设置时间:1点-4点，当前时间 2点
                if (!((h > startHour && h < endHour)
                        || (h == startHour && m >= startMin)
                        || (h == endHour && m <= endMin))) {
                    return false;
                }
            } else if (startHour == endHour) {
                if (startMin >= endMin) {
                    //开始分钟不小于结束分钟时，只有结束分钟与开始分钟之间不允许发送
                    if (h == startHour && m > endMin && m < startMin) {
                        return false;
                    }
                } else {
                    //开始分钟小于结束分钟时，只有区间内部允许发送
                    if (!(h == startHour && m >= startMin && m <= endMin)) {
                        return false;
                    }
                }
            } else if (startHour > endHour) {
                //开始时间大于结束时间，跨天的两个区间段
                if (!((h > startHour && h <= 23) || (h >= 0 && h < endHour)
                        || (h == startHour && m >= startMin)
                        || (h == endHour && m <= endMin))) {
                    return false;
                }
            }
            Logger.ii(tag, inRangeLogPrefix + startHour + separator + startMin
                    + XorStringCodec._se_v1("").intern() + endHour + separator + endMin);
            return true;
        } catch (JSONException e) {

        }
        return false;
    }


    // 检查当前的通知开关状态
    public static int getNotificationEnabledState(Context context) {
        String stateLogPrefix = XorStringCodec._se_v1("")
                .intern();
        boolean banned = JCoreHelper.checkSdkBanned(context);
        String tag = XorStringCodec._se_v1("")
                .intern();
        // SDK被禁用时，开关状态返回关闭
        if (banned) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return 0;
        }

        int state;
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(XorStringCodec._se_v1("").intern());
            if (nm != null) {
                state = nm.areNotificationsEnabled() ? 1 : 0;
                Logger.d(tag, stateLogPrefix + (state == 1));
                return state;
            } else {
                return -1;
            }

        } catch (Throwable e) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + e);
            return -1;
        }
    }

    public static NotificationMessage getNotificationMessage(Context context, Intent intent) {
        PushMessage message = parseMessageFromIntent(context, intent);
        NotificationMessage notificationMessage = new NotificationMessage();
        if (message != null) {
            notificationMessage = message.toNotificationMessage();
        }
        if (TextUtils.isEmpty(notificationMessage.appkey)) {
            notificationMessage.appkey = JCoreHelper.getAppKey(context);
        }
        return notificationMessage;
    }

    /**
     * 获取缓存中的图片，如果本地图片不存在就从网络获取
     */
    private static String tryGetCachedImagePath(Context context, String fastLaunchImgUri, int networkType) {
        if (!TextUtils.isEmpty(fastLaunchImgUri)
                && (fastLaunchImgUri.startsWith(XorStringCodec._se_v1("").intern())
                || fastLaunchImgUri.startsWith(XorStringCodec._se_v1("").intern()))) {
            String path = getCachedImagePath(context, fastLaunchImgUri, networkType);
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
            Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
        return null;
    }


}
