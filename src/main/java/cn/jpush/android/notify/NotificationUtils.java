/*
 * Builds, posts, tracks and cancels notifications for PushMessage objects, and forwards
 * notification events to the app's JPushMessageReceiver. processMessage hands a message to
 * DispatchTask, which checks start and expiry times, resolves the big picture, and then calls
 * either showNotification or prepareApkForInstall. showNotification resolves icons through
 * buildIcon and loadImagePayload, and takes its Notification from the receiver, a reflective
 * custom builder or createNotification. It then attaches PendingIntents, posts the notification,
 * and updates the badge and IdQueue. Static state is shared across calls: IdQueue keeps posted ids
 * in order for count limits and cancellation, while cachedFlag and cachedSdkVersion memoize
 * values.
 */
package cn.jpush.android.notify;

import android.app.ActivityOptions;
import android.app.Notification;
import android.content.Context;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import apkmanager.stringen.v1.XorStringCodec;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.api.PushNotificationBuilder;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.service.JNotifyActivity;
import cn.jpush.android.ui.PushActivity;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.zip.Adler32;
import org.json.JSONObject;
import android.app.PendingIntent;
import android.os.Bundle;
import cn.jpush.android.helper.IntentDispatcher;
import cn.jpush.android.http.HttpFetcher;
import cn.jpush.android.receiver.FileUtils;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.jpush.android.stat.ApiStatReporter;
import cn.jpush.android.api.NotificationCustomButton;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.report.NotificationReporter;
import org.json.JSONArray;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;
import cn.jpush.android.receiver.CryptoUtil;
import cn.jpush.android.ui.PopWinActivity;
import cn.jpush.android.cache.PrefsCache;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import java.util.Calendar;
import java.util.UUID;
import org.json.JSONException;
import android.app.NotificationChannel;
import android.content.ContentResolver;
import android.content.pm.ResolveInfo;
import cn.jpush.android.receiver.RequestCodes;
import cn.jpush.android.receiver.SafeRunnable;



/**
 * 通知构建相关的工具方法。
 */
public class NotificationUtils {

    private static Integer cachedIntValue;
    private static Boolean cachedBooleanValue;

    // ==================== 标志位映射 ====================

    /**
     * 将 0 / 1 / 2 分别映射为 1 / 16 / 32，其余取值返回 1。
     */
    private static int flagsForLevel(int level) {
        // Level 0 and any unknown level both fall back to 1. In Notification.flags these values
        // are FLAG_SHOW_LIGHTS (1), FLAG_AUTO_CANCEL (16) and FLAG_NO_CLEAR (32). showNotification
        // ORs the result with 1, so level 1 ends as 17 and level 2 as 33.
        switch (level) {
            case 2:
                return 32;
            case 1:
                return 16;
            case 0:
            default:
                return 1;
        }
    }

    // ==================== 通知 ID ====================

    /**
     * 根据消息标识计算通知 ID，优先使用 overrideMessageId，为空时使用 messageId。
     *
     * @param pushMessage 消息实体
     * @return 通知 ID
     */
    public static int notificationIdOf(PushMessage pushMessage) {
        // overrideMessageId wins whenever it is non-empty, so two messages that share one override
        // id map to the same notification id, and the later notify replaces the earlier one. The
        // same mapping is used when cancelling by message and when DispatchTask schedules expiry,
        // so showing, cancelling and expiry all target one id.
        return toNotificationId(TextUtils.isEmpty(pushMessage.overrideMessageId) ? pushMessage.msgId : pushMessage.overrideMessageId, 0);
    }

    /**
     * 将字符串标识映射为通知 ID：为空返回 0；是数字则直接解析；否则使用 Adler32 校验值（取绝对值）。
     *
     * @param id     通知对应的服务端 ID
     * @param buffer 本方法不使用该参数
     * @return 通知 ID
     */
    public static int toNotificationId(String id, int buffer) {
        boolean empty = TextUtils.isEmpty(id);
        String tag = XorStringCodec._se_v1("").intern();
        if (empty) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            return 0;
        }
        // Numeric strings, including signed ones, are used as they are: "123" gives 123 and "-7"
        // gives -7. A non-numeric id, or a number outside the int range, throws
        // NumberFormatException and takes the checksum path below instead.
        try {
            return Integer.valueOf(id);
        } catch (Exception e) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
            // Adler32 over the string's bytes in the platform default charset gives the same value
            // for the same text on every call. The cast to int keeps the low 32 bits, which can be
            // negative, and negative results go through Math.abs.
            Adler32 adler32 = new Adler32();
            adler32.update(id.getBytes());
            int chksum = (int) adler32.getValue();
            return chksum < 0 ? Math.abs(chksum) : chksum;
        }
    }

    /**
     * 在 API 34 及以上创建 ActivityOptions，并通过反射读取一个 int 常量传给其某个设置方法。
     *
     * @return ActivityOptions，低版本或创建失败时返回 null
     */
    private static ActivityOptions createActivityOptions() {
        // Below API 34 no options are produced, and createActivityPendingIntent then passes a null
        // options bundle. If makeBasic itself throws, null is returned as well, because options is
        // still null at that point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityOptions options = null;
            try {
                options = ActivityOptions.makeBasic();
            } catch (Throwable e) {
                return options;
            }
            // The field and method are looked up by name through reflection, so this compiles
            // against any SDK level. If a field or the setter is missing, the exception is
            // swallowed and the basic options are still returned without that setting.
            try {
                int enabled = ActivityOptions.class.getField(XorStringCodec._se_v1("").intern()).getInt(null);
                ActivityOptions.class.getField(XorStringCodec._se_v1("").intern()).getInt(null);
                Method method = ActivityOptions.class.getMethod(XorStringCodec._se_v1("").intern(), int.class);
                method.invoke(options, Integer.valueOf(enabled));
            } catch (Throwable e) {
                // ignored
            }
            return options;
        } else {
            return null;
        }
    }

    // ==================== 通知构建 ====================

    /**
     * 安全构建 Notification，构建异常时返回 null。
     */
    private static Notification buildNotification(Notification.Builder builder) {
        // Builder.build can throw at runtime. Returning null here turns that throw into a null
        // result for createNotification instead of an exception.
        try {
            return builder.build();
        } catch (Throwable throwable) {
            String errorMsg = new StringBuilder(XorStringCodec._se_v1("").intern()).append(throwable.getMessage()).toString();
            Logger.ww(XorStringCodec._se_v1("").intern(), errorMsg);
            return null;
        }
    }

    /**
     * 核心方法：根据推送消息构建完整的 Notification 对象。
     *
     * @param context 应用上下文
     * @param message push 消息实体
     * @param smallIcon  小图标加载结果
     * @param largeIcon  大图标加载结果
     * @return Notification 实例（构建失败时返回 null）
     */
    private static Notification createNotification(
            Context context,
            PushMessage message,
            IconResult smallIcon,
            IconResult largeIcon
    ) {
        // 配置通知渠道
        ChannelHelper.ChannelSettings channelSettings = new ChannelHelper.ChannelSettings(
                message.channelId,
                "",
                message.priority,
                message.notificationAlertType,
                message.soundName,
                message.importance);
        // configureChannel runs before the builder is created. applyBuilderOptions later reads
        // channelReady, importance, flags and sound from this same settings object, and
        // isChannelEnabled checks its channelId.
        ChannelHelper.configureChannel(context, channelSettings);
        // config notification
        Notification.Builder builder = new Notification.Builder(context);
        // The content text doubles as the ticker text.
        builder.setContentTitle(message.title)
                .setContentText(message.content)
                .setTicker(message.content);

        // Color.parseColor throws IllegalArgumentException for text it cannot parse, and nothing
        // in this method catches it. A malformed colorHex therefore leaves createNotification by
        // exception and lands in the catch of showNotification.
        if (!TextUtils.isEmpty(message.colorHex)) {
            builder.setColor(Color.parseColor(message.colorHex));
        }

        // Icons are applied using the application context held in JPushConstants, not the context
        // argument. setNotificationIcons checks resource-id small icons against that context's
        // resources.
        setNotificationIcons(JPushConstants.mApplicationContext, builder, smallIcon, largeIcon);

        builder.setShowWhen(true);

        applyBuilderOptions(context, builder, channelSettings);

        // report if the notification channel is disabled.
        if (!isChannelEnabled(context, channelSettings.channelId)) {
            // Reporting code 1037 does not stop the build: a notification whose channel is missing
            // or has importance NONE is still built and returned.
            StatHelper.report(message.msgId, 1037L, context);
        }

        // Exactly one style at most is applied, chosen by message.style: 1 needs bigText, 2 needs
        // inbox JSON, and 3 needs bigPicPath. Any other value, or an empty payload for the chosen
        // style, leaves the builder's default layout.
        String logTag = XorStringCodec._se_v1("").intern();
        // 设置通知样式
        if (message.style == 1 && !TextUtils.isEmpty(message.bigText)) { // TEXT STYLE
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.bigText(message.bigText);
            builder.setStyle(style);
        } else if (message.style == 2 && !TextUtils.isEmpty(message.inbox)) { // INBOX STYLE
            Notification.InboxStyle style = new Notification.InboxStyle();
            try {
                // The TreeMap orders lines by key compared as strings, not by numeric value, so
                // keys "1", "2", "10" produce lines in the order "1", "10", "2". The map gives a
                // fixed order whatever order JSONObject.keys() returns.
                TreeMap<String, String> inboxMap = new TreeMap<>();
                JSONObject inboxObject = new JSONObject(message.inbox);
                Iterator<String> keys = inboxObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = inboxObject.optString(key);
                    inboxMap.put(key, value);
                }
                Collection<String> values = inboxMap.values();
                for (String value : values) {
                    style.addLine(value);
                }
                // The summary wraps the number of JSON keys between two constants; an inbox object
                // with three keys puts 3 into the summary text.
                style.setSummaryText(XorStringCodec._se_v1("").intern() + inboxObject.length()
                        + XorStringCodec._se_v1("").intern());
            } catch (Throwable throwable) {
                String errorMsg = new StringBuilder(XorStringCodec._se_v1("").intern()).append(throwable.getMessage()).toString();
                Logger.ee(logTag, errorMsg);
            }
            // If JSON parsing fails partway, the lines added so far stay, and the partly filled
            // InboxStyle is still attached here.
            builder.setStyle(style);
        } else if (message.style == 3 && !TextUtils.isEmpty(message.bigPicPath)) { // BIG PICTURE STYLE
            Logger.i(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(message.bigPicPath).toString());
            try {
                Notification.BigPictureStyle style = new Notification.BigPictureStyle();
                // decodeFile returns null for a missing or undecodable file, and bigPicture then
                // receives null. An OutOfMemoryError from decoding a large picture is caught
                // separately below, which leaves the notification without a big-picture style.
                Bitmap bitmap = BitmapFactory.decodeFile(message.bigPicPath);
                style.bigPicture(bitmap);
                builder.setStyle(style);
            } catch (OutOfMemoryError error) {
                String errorMsg = new StringBuilder(XorStringCodec._se_v1("").intern()).append(error).toString();
                Logger.ww(logTag, errorMsg);
            } catch (Throwable throwable) {
                String errorMsg = new StringBuilder(XorStringCodec._se_v1("").intern()).append(throwable).toString();
                Logger.ww(logTag, errorMsg);
            }
        }

        if (!TextUtils.isEmpty(message.category)) {
            builder.setCategory(message.category);
        }

        // Buttons are stamped with msgId and platform so that each button's intent identifies its
        // message.
        addActionButtons(context, message.actionArray, builder, message.msgId, message.platform);

        return buildNotification(builder);
    }

    // ==================== Intent 构建 ====================

    /**
     * 创建跳转到 PushActivity 的 Intent。
     *
     * @param context 上下文
     * @param action  Intent Action
     * @param message 消息实体（可为 null）
     * @return Intent（非前台时追加 FLAG_ACTIVITY_CLEAR_TASK）
     */
    public static Intent createPushIntent(Context context, String action, PushMessage message) {
        // The message is carried as a JSON string extra. When the app is not in the foreground,
        // FLAG_ACTIVITY_CLEAR_TASK is added; in the foreground the flags are left unchanged.
        Intent intent = new Intent(action);
        intent.setClass(context, PushActivity.class);
        if (null != message) {
            intent.putExtra(XorStringCodec._se_v1("").intern(), message.toJsonString());
        }
        if (!ActionUtil.isAppInForeground(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * 创建跳转到 JNotifyActivity 的 Intent。
     *
     * @param context 上下文
     * @param action  Intent Action
     * @param msgObj  消息 JSON（可为 null，此时只记录错误日志）
     * @return Intent（标志为 FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS）
     */
    private static Intent createNotifyIntent(Context context, String action, JSONObject msgObj) {
        // setFlags replaces any flags already on the intent. A null msgObj still yields an intent,
        // just without a payload, and only an error log records it.
        Intent notifyIntent = new Intent(action);
        notifyIntent.setClass(context, JNotifyActivity.class);
        // 不在最近任务列表中显示
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        if (null != msgObj) {
            notifyIntent.putExtra(XorStringCodec._se_v1("").intern(), msgObj.toString());
        } else {
            String errorLog = new StringBuilder(XorStringCodec._se_v1("").intern()).append(action).toString();
            Logger.ee(XorStringCodec._se_v1("").intern(), errorLog);
        }
        return notifyIntent;
    }

    // ==================== 图标加载 ====================

    /**
     * 从文件路径加载 {@link Icon}。
     *
     * @param iconPath 本地文件路径
     * @return Icon 实例，文件不存在或出错时返回 null
     */
    private static Icon loadIconFromFile(String iconPath) {
        String logTag = XorStringCodec._se_v1("").intern();
        String existsPrefix = XorStringCodec._se_v1("").intern();
        // Existence is checked first so that a missing path returns null with a warning. Any other
        // failure, such as an invalid path, is also logged and turned into null.
        try {
            File file = new File(iconPath);
            if (file.exists()) {
                return Icon.createWithFilePath(iconPath);
            } else {
                String errorMsg = new StringBuilder(existsPrefix).append(iconPath).toString();
                Logger.w(logTag, errorMsg);
                return null;
            }
        } catch (Throwable throwable) {
            Logger.w(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(throwable).toString());
            return null;
        }
    }

    // ==================== 资源 Uri ====================

    /**
     * 若应用包内存在该名称的资源，则返回指向它的 Uri，否则返回 null。
     */
    public static Uri resolveResourceUri(Context context, String name) {
        String logTag = XorStringCodec._se_v1("").intern();
        String sndOk = XorStringCodec._se_v1("").intern();
        String sndErr = XorStringCodec._se_v1("").intern();
        String uriPrefix = XorStringCodec._se_v1("").intern();
        try {
            // An empty name skips the lookup and returns null. getIdentifier returns 0 when the
            // app package has no resource of that name and type, which also gives null. Otherwise
            // the Uri is built from a prefix constant, the package name, a separator constant and
            // the name.
            if (!TextUtils.isEmpty(name)) {
                int resId = context.getResources().getIdentifier(name, XorStringCodec._se_v1("").intern(), context.getPackageName());
                if (resId != 0) {
                    Uri soundUri = Uri.parse(new StringBuilder(uriPrefix).append(context.getPackageName()).append(XorStringCodec._se_v1("").intern()).append(name).toString());
                    Logger.d(logTag, new StringBuilder(sndOk).append(soundUri).toString());
                    return soundUri;
                } else {
                    Logger.d(logTag, new StringBuilder(sndErr).append(name).toString());
                }
            }
        } catch (Throwable throwable) {
            Logger.w(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(throwable).toString());
        }
        return null;
    }

    // ==================== 自定义 Builder 路由 ====================

    /**
     * 通过反射调用一个静态方法获取 {@link cn.jpush.android.api.PushNotificationBuilder}。
     *
     * @param context 上下文
     * @param message 消息实体
     * @return PushNotificationBuilder 实例，反射失败返回 null
     */
    private static PushNotificationBuilder createCustomBuilder(Context context, NotificationMessage message) {
        // Invoking with the Class object as receiver works only when the method is static. Any
        // failure returns null: a missing class, a wrong signature, an exception inside the
        // method, or a result that is not a PushNotificationBuilder. showNotification then falls
        // back to createNotification.
        try {
            String builderClass = XorStringCodec._se_v1("").intern();
            Class builderRef = Class.forName(builderClass);
            String methodName = XorStringCodec._se_v1("").intern();
            Method method = builderRef.getDeclaredMethod(methodName, Context.class, NotificationMessage.class);
            Object[] params = {context, message};
            Object result = method.invoke(builderRef, params);
            return (PushNotificationBuilder) result;
        } catch (Throwable throwable) {
            // ignored
            return null;
        }
    }

    // ==================== 图片加载 ====================

    /**
     * 加载推送图片资源，并将结果封装在 {@link IconResult} 中：
     * - Icon：类型 102
     * - Bitmap：类型 100
     * - 加载失败：错误码 973
     *
     * @param context 上下文
     * @param pic     图片地址
     * @param type    图片类型
     * @return 加载结果封装对象
     */
    public static IconResult loadImagePayload(Context context, String pic, int type) {
        // loadIcon yields a Bitmap, an Icon or null. null or any other type sets error 973.
        // showNotification replaces an IconResult carrying an error with an empty one, so a
        // missing big image does not block the notification.
        IconResult result = new IconResult();
        final Object smallIcon = loadIcon(context, pic, type);
        if (smallIcon == null) {
            result.setErrorCode(973L);
        } else if (smallIcon instanceof Icon) {
            result.setType(102);
            result.setIcon(smallIcon);
        } else if (smallIcon instanceof Bitmap) {
            result.setType(100);
            result.setBitmap((Bitmap) smallIcon);
        } else {
            result.setErrorCode(973L);
        }
        return result;
    }

    /**
     * Last enabled state delivered by updateNotificationSetting. It is null until the first
     * delivery, so the first call always notifies the receiver.
     */
    private static Boolean cachedFlag;

    /**
     * Resolves the small icon in priority order. First comes a downloaded image from an http
     * iconPath (Bitmap type 100, else file Icon type 102), then an app resource named iconPath
     * (type 101), then another installed package's icon, then this app's own icon. Errors 972 and
     * 993 mark failure, and showNotification reports a non-zero error code and skips the
     * notification. Only one of imagePath and resId can be set, because iconPath is treated either
     * as a URL or as a resource name.
     */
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
                    // tryGetCachedImagePath returns null when the URL prefix is not accepted or
                    // the download fails. TextUtils.isEmpty treats null as empty, so control then
                    // falls through to the package and default-icon branches.
                    imagePath = tryGetCachedImagePath(JPushConstants.mApplicationContext, iconPath, 307200);
                } else {
                    // getIdentifier returns 0 when no resource of that name and type exists, which
                    // sends control to the package and default branches.
                    resId = JPushConstants.mApplicationContext.getResources().getIdentifier(iconPath, XorStringCodec._se_v1("").intern(), JPushConstants.mApplicationContext.getPackageName());
                }
            } else {
                Logger.d(logTag, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger.d(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
        }

        // If the cached file decodes neither as a Bitmap nor as an Icon, control continues to the
        // fallbacks below rather than failing here.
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
                // Another package's icon is considered only when packageName is set and differs
                // from this app. ActionUtil.isAppOrUrlAvailable decides using packageExtra, which
                // showNotification fills with the message deeplink. An unavailable package gives
                // 993; a null icon or any exception gives 972.
                if (ActionUtil.isAppOrUrlAvailable(context, packageName, packageExtra)) {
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
            // When IconResolver.getAppIconId returns 0 there is no usable small icon, and the
            // result carries error 972.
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

    /**
     * Downloads url into a pictures directory under dirName only when
     * ActionUtil.checkUrlContentType accepts it; the file name is dirName followed by the URL's
     * file name. Returns the written path, or an empty string when the type check, the fetch or
     * the write fails. The arguments 5, 5000L and 4 are passed to HttpFetcher unchanged.
     */
    private static String cacheImage(Context context, String url, String dirName) {
        boolean valid = ActionUtil.checkUrlContentType(url, false);
        String logTag = XorStringCodec._se_v1("").intern();
        if (valid) {
            Logger.i(logTag, XorStringCodec._se_v1("").intern());
            String fileName = dirName + ActionUtil.getFileNameFromUrl(url);
            String filePath = FileUtils.getPicturesDirPath(context, dirName) + fileName;
            Logger.i(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(filePath).toString());
            byte[] data = HttpFetcher.fetchBytesWithDelay(context, url, XorStringCodec._se_v1("").intern(), 5, 5000L, 4);
            return data != null && FileUtils.writeBytes(filePath, data) ? filePath : "";
        } else {
            Logger.i(logTag, "");
            return "";
        }
    }

    /**
     * Looks up a four-argument method (Context, CharSequence, CharSequence, PendingIntent) by
     * reflection on a class named by a constant, and invokes it with the notification as receiver.
     * Every Exception is swallowed, so callers get no signal of failure.
     */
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

    /**
     * Polls IdQueue until it yields 0 and cancels each id it returns. A queued id of 0 also ends
     * the loop, which leaves any later ids in the queue.
     */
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

    /**
     * Sends nothing when no receiver class is configured. For types -1 and 1, the intent is sent
     * only if the receiver class declares its own (Context, boolean) override of the named
     * JPushMessageReceiver method. If that check throws, shouldSend stays true. Other types are
     * always sent. Every exception is logged and swallowed.
     */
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
                    intent.setAction(ActionUtil.buildPackageKey(context, XorStringCodec._se_v1("").intern()));
                    intent.putExtra(XorStringCodec._se_v1("").intern(), type);
                    intent.putExtra(XorStringCodec._se_v1("").intern(), code);
                    intent.putExtra(XorStringCodec._se_v1("").intern(), message);
                    if (extras != null) {
                        intent.putExtras(extras);
                    }

                    // A registered receiver instance gets the intent directly through
                    // IntentDispatcher.dispatchToReceiver; otherwise the intent is dispatched by
                    // class name.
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

    /**
     * getNotificationEnabledState returns 1, 0 or -1, and only 1 counts as enabled, so an unknown
     * state (-1) is reported as disabled. Example: the first call with enabled true reports it,
     * because cachedFlag is null. A second call with true and force false is skipped. A change to
     * false, or force true, reports again.
     */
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

            // The cache is updated before delivery, so if delivery below fails, a later call with
            // the same state and no force does not retry it.
            cachedFlag = enabled;
            JPushMessageReceiver receiver = JPushConstants.getPushMessageReceiver(context);
            if (receiver != null) {
                receiver.onNotificationSettingsCheck(context, cachedFlag, source);
            } else {
                // With no registered instance, an intent to the configured receiver class carries
                // the enabled flag and source. A missing or unloadable class is only logged.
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

            // The event report runs after either delivery path, including when the fallback intent
            // failed.
            ApiStatReporter.getInstance().reportEvent(context, XorStringCodec._se_v1("").intern());
        } catch (Throwable e) {
            Logger.w(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(e).toString());
        }

    }

    /**
     * System property read once by setNotificationNumber and parsed as an int, or 7 when reading
     * or parsing fails. The value is kept for the life of the process.
     */
    private static Integer cachedSdkVersion = null;

    /**
     * Null channelSettings leaves the builder untouched. The channel id is set only on API 26 and
     * above and only when channelReady; the isChannelEnabled call there only logs the channel
     * state. Priority, defaults and sound are applied at every API level from importance, flags
     * and sound. Any exception is swallowed, which keeps whatever was already set.
     */
    public static void applyBuilderOptions(Context context, Notification.Builder builder,
                                           ChannelHelper.ChannelSettings channelSettings) {
        String PRODUCT = XorStringCodec._se_v1("").intern();
        try {
            if (channelSettings != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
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

    /**
     * A non-zero expireSeconds drops the message here with only a log line. Otherwise the timing
     * checks and display run inside a DispatchTask submitted through JCoreHelper.majorExecutor
     * under a name constant.
     */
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

    /**
     * Same as dispatchReceiverAction with no click action.
     */
    public static void dispatchAction(Context context, String action,
                                      PushMessage message, Intent fromIntent) {
        dispatchReceiverAction(context, action, message, fromIntent, null);
    }

    /**
     * Builds an intent for the configured receiver class and copies every extra of sourceIntent
     * into it. It then calls the matching callback on a registered JPushMessageReceiver instance,
     * or dispatches the intent. If no receiver class can be loaded, the outer catch logs the error
     * and nothing is delivered.
     */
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
            // A non-empty clickAction is written onto pushMessage itself before serialization, so
            // the caller's message object keeps it afterwards.
            if (pushMessage != null) {
                if (!TextUtils.isEmpty(clickAction)) {
                    pushMessage.setInAppClickAction(clickAction);
                }
                serviceIntent.putExtra(
                        XorStringCodec._se_v1("").intern(),
                        pushMessage.toJsonString());
                Logger.d(TAG, MESS + pushMessage.toJsonString());
            }

            JPushMessageReceiver receiver = JPushConstants
                    .getPushMessageReceiver(context);
            final String dismissAction = XorStringCodec._se_v1(
                    "").intern();
            try {
                // Callbacks are chosen by comparing intentAction against constants. The first
                // constant is handled before any NotificationMessage is built, and that branch
                // rewrites the intent's action. An action matching no constant goes out as the
                // intent.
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
                        // Without a pushMessage the callbacks receive an empty NotificationMessage
                        // with only the app key filled in.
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
                            // The button entry is read back from the intent extra. If it cannot be
                            // parsed, only an error is logged and no button callback runs.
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

                // This runs after both the instance path and the intent path whenever intentAction
                // equals dismissAction, passing pushMessage to NotificationReporter.reportOpened
                // even when it is null.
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

    /**
     * Each array element is parsed into a PushMessage.Entry. Elements that are not objects, or
     * whose value is empty, are skipped with a warning, so fewer buttons than array elements can
     * appear. Each kept entry is stamped with key and kind (msgId and platform from
     * createNotification) and serialized into a JNotifyActivity intent. The button uses the app
     * icon id from IconResolver and the entry value as its label.
     */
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

    /**
     * Applies a signed delta to the badge count stored in Sp without letting it go below 0, then
     * passes the delta and the new total to shouldDisplayNotification. Example: stored 3 and delta
     * -5 gives -2, so the delta becomes -3 and the total 0. Stored 2 and delta 4 gives a total of
     * 6. A negative stored value is clamped to 0 first. A delta of 0 leaves storage unchanged, and
     * null returns at once.
     */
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

    /**
     * Returns true only when the reflective branch succeeds. When the cached property is 12 or
     * more, it assigns notification.number and still returns false. A null notification or any
     * Exception also returns false.
     */
    private static boolean setNotificationNumber(Notification notification,
                                                 int num) {
        try {
            if (cachedSdkVersion == null) {
                try {
                    cachedSdkVersion = Integer.valueOf(ActionUtil
                            .getSystemProperty(XorStringCodec._se_v1("").intern()));
                } catch (Throwable unused) {
                    cachedSdkVersion = 7;
                }
            }
            // The property is cached before the null check, so even a call with a null
            // notification fills cachedSdkVersion.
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

	// Picks the manufacturer-specific way of setting the badge number.
	public static boolean shouldDisplayNotification(Context context, Notification notification, int messageId, int pendingIntent) {
		// updateBadge passes the delta as messageId and the new total as pendingIntent. The first
		// manufacturer match only sets the delta as the notification number. The other paths send
		// the total to a launcher, ROM or manufacturer target, and only when the total is 0 or the
		// delta is non-zero, so an unchanged non-zero total sends nothing. The branch order means
		// checkSystemVersion wins over the property check and both later manufacturer names.
		// Returns false when no path runs.
		if (Build.MANUFACTURER.equalsIgnoreCase(XorStringCodec.xorTransform("").intern())) {
			return setNotificationNumber(notification, messageId);
		}
		if (checkSystemVersion())
		{
			if (pendingIntent == 0 || messageId != 0) {
				return setLauncherBadge(context, pendingIntent);
			}
		}
		else if (ActionUtil.isSystemPropertyValid())
		{
			if (pendingIntent == 0 || messageId != 0) {
				return setRomBadge(context, pendingIntent);
			}
		}
		else if (Build.MANUFACTURER.equalsIgnoreCase(XorStringCodec.xorTransform("").intern()))
		{
			if (pendingIntent == 0 || messageId != 0) {
				return setManufacturerBadge(context, pendingIntent);
			}
		}
		else if (Build.MANUFACTURER.equalsIgnoreCase(XorStringCodec.xorTransform("").intern()))
		{
			if (pendingIntent == 0 || messageId != 0) {
				return setAlternateManufacturerBadge(context, pendingIntent);
			}
		}
		else
		{
			Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
		}
		return false;
	}

	// Returns true when the intent carries no signature data or its hash matches the uid-based digest.
	public static boolean verifyIntentSignature(Context context, Intent intent) {
		// Reads a JSON string extra, an id field from it, and a second field holding nested JSON.
		// A nested version of 1 passes without a hash. Otherwise a digest of the uid concatenated
		// with the id, lowercased and stripped of a constant substring, must equal a hash field.
		// Every other outcome, including any parse exception, reports 1107 with the id read so far
		// and returns false.
		String TAG = XorStringCodec.xorTransform("").intern();
		String label = XorStringCodec.xorTransform("").intern();
		String label2 = XorStringCodec.xorTransform("").intern();
		String label3 = XorStringCodec.xorTransform("").intern();
		String label4 = XorStringCodec.xorTransform("").intern();
		String label5 = XorStringCodec.xorTransform("").intern();
		String label6 = XorStringCodec.xorTransform("").intern();
		String label7 = XorStringCodec.xorTransform("").intern();
		String string = "";
		try
		{
			String intent2 = intent.getStringExtra(XorStringCodec.xorTransform("").intern());
			// An intent without the extra is accepted, so only intents that carry the data are
			// checked.
			if (TextUtils.isEmpty(intent2))
			{
				return true;
			}
			Logger.d(TAG, label + intent2);
			JSONObject jsonObject = new JSONObject(intent2);
			Logger.d(TAG, label2 + jsonObject);
			string = jsonObject.optString(XorStringCodec.xorTransform("").intern());
			Logger.d(TAG, label3 + string);
			String string2 = jsonObject.optString(XorStringCodec.xorTransform("").intern());
			Logger.d(TAG, label4 + string2);
			JSONObject jsonObject2 = new JSONObject(string2);
			Logger.d(TAG, label5 + jsonObject2);
			int msgVersion = jsonObject2.optInt(XorStringCodec.xorTransform("").intern());
			if (1 == msgVersion)
			{
				Logger.d(TAG, XorStringCodec.xorTransform("").intern());
				return true;
			}
			String hashedAppKey = jsonObject2.optString(XorStringCodec.xorTransform("").intern());
			Logger.d(TAG, label6 + hashedAppKey);
			// JCoreHelper.getUid is joined directly with the id string before digesting, so both
			// sides must build the text in exactly this order.
			String messageDestination = JCoreHelper.getUid(context) + string;
			String string4 = CryptoUtil.digestToHex(messageDestination);
			if (!TextUtils.isEmpty(string4))
			{
				string4 = string4.toLowerCase().replace(XorStringCodec.xorTransform("").intern(), "");
			}
			Logger.d(TAG, label7 + string4);
			if (TextUtils.equals(string4, hashedAppKey))
			{
				Logger.d(TAG, XorStringCodec.xorTransform("").intern());
				return true;
			}
		}
		catch (Throwable throwable){}
		// Parse and digest exceptions arrive here as well, so malformed data is rejected and
		// reported with code 1107 and whatever id was read before the failure.
		Logger.d(TAG, XorStringCodec.xorTransform("").intern());
		StatHelper.report(string, 1107L, context);
		return false;
	}

	public static Object loadImage(Context context, String string) {
		// Passes the same 307200 that MAX_IMAGE_BYTES and DispatchTask use.
		return loadIcon(context, string, 307200);
	}

	/**
	 * activeNotificationCount is compared against notification ids, so the result is true when any
	 * active status-bar notification has that id. getActiveNotifications exists from API 23. On
	 * any failure, including a missing NotificationManager, the method logs and returns false.
	 */
	public static boolean hasActiveNotification(Context context, int activeNotificationCount) {
		String TAG = XorStringCodec.xorTransform("").intern();
		String label = XorStringCodec.xorTransform("").intern();
		boolean result = false;
		try
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(XorStringCodec.xorTransform("").intern());
			StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
			Logger.d(TAG, label + activeNotifications.length);
			if (activeNotifications != null)
			{
				for (StatusBarNotification sbn : activeNotifications)
				{
					if (sbn.getId() == activeNotificationCount)
					{
						result = true;
						break;
					}
				}
			}
			if (result)
			{
				Logger.dd(TAG, XorStringCodec.xorTransform("").intern() + activeNotificationCount);
			}
			else
			{
				Logger.dd(TAG, XorStringCodec.xorTransform("").intern() + activeNotificationCount);
			}
		}
		catch (Throwable throwable)
		{
			Logger.ww(TAG, XorStringCodec.xorTransform("").intern() + throwable.getMessage());
		}
		return result;
	}

	/**
	 * The small icon is chosen by type: Icon (102) first, then Bitmap (100), then resource id
	 * (101). A resource id is used only if getDrawable can load it. When no small icon could be
	 * set, the method returns false without touching the large icon. The large icon accepts only
	 * Icon or Bitmap results, so type 101 or an empty IconResult leaves it unset.
	 */
	private static boolean setNotificationIcons(Context context, Notification.Builder builder, IconResult smallIconResult, IconResult largeIconResult) {
		int smallIconType = smallIconResult.getType();
		boolean iconSet = false;
		if (smallIconType == 102)
		{
			builder.setSmallIcon((Icon)smallIconResult.getIcon());
			iconSet = true;
		}
		if (!iconSet && smallIconType == 100)
		{
			builder.setSmallIcon(Icon.createWithBitmap(smallIconResult.getBitmap()));
			iconSet = true;
		}
		String TAG = XorStringCodec.xorTransform("").intern();
		if (!iconSet && smallIconType == 101)
		{
			boolean isResAvailable = false;
			try
			{
				context.getResources().getDrawable(smallIconResult.getResId());
				isResAvailable = true;
			}
			catch (Throwable throwable)
			{
				Logger.w(TAG, XorStringCodec.xorTransform("").intern());
			}
			if (isResAvailable)
			{
				Logger.d(TAG, XorStringCodec.xorTransform("").intern() + smallIconResult.getResId());
				int small_icon_id = smallIconResult.getResId();
				builder.setSmallIcon(small_icon_id);
				iconSet = true;
			}
		}
		if (!iconSet)
		{
			return false;
		}
		int largeIconType = largeIconResult.getType();
		if (largeIconType == 102)
		{
			builder.setLargeIcon((Icon)largeIconResult.getIcon());
		}
		else if (largeIconType == 100)
		{
			builder.setLargeIcon(largeIconResult.getBitmap());
		}
		else
		{
			Logger.d(TAG, XorStringCodec.xorTransform("").intern());
		}

		return true;
	}

	// True when subClass's method is declared by another class than baseClass's method.
	public static boolean isMethodOverridden(Class<?> baseClass, Class<?> subClass, String methodName, Class<?>... paramTypes) {
		// getDeclaredMethod on subClass finds only methods that subClass declares itself. A method
		// inherited from baseClass or from an intermediate class throws NoSuchMethodException and
		// yields false. When subClass declares the method, the result is true unless subClass is
		// baseClass. Any other reflection failure yields true, so sendReceiverMessageWithExtras
		// leans toward sending.
		try
		{
			Method declaredMethod = baseClass.getDeclaredMethod(methodName, paramTypes);
			Method declaredMethod2 = subClass.getDeclaredMethod(methodName, paramTypes);
			return !declaredMethod2.getDeclaringClass().equals(declaredMethod.getDeclaringClass());
		}
		catch (NoSuchMethodException e)
		{
			return false;
		}
		catch (Throwable t)
		{
			return true;
		}
	}

	/**
	 * True means showNotification must not display the message. In that case the event goes
	 * through dispatchAction with a constant action and is reported with 1060 or 1061. getMethod
	 * throws rather than returning null, so a missing (Context, NotificationMessage) method ends
	 * in the catch and returns false. An empty displayForeground or any exception also returns
	 * false, and the notification is shown.
	 */
	public static boolean showNotificationIfAllowed(Context context, String className, PushMessage pushMessage, NotificationMessage notificationMessage) {
		String TAG = XorStringCodec.xorTransform("").intern();
		try
		{
			Class<?> clazz = Class.forName(className);
			Method method = clazz.getMethod(XorStringCodec.xorTransform("").intern(), new Class[]{
					Context.class,
					NotificationMessage.class
			});
			if (method == null)
			{
				Logger.dd(TAG,XorStringCodec.xorTransform("").intern());
				return false;
			}
			if (TextUtils.isEmpty(pushMessage.displayForeground))
			{
				return false;
			}
			// When displayForeground equals the constant, display is suppressed only while the app
			// is in the foreground. Otherwise a fresh receiver created through newInstance decides
			// with isNeedShowNotification, which requires a public no-argument constructor.
			boolean equals = pushMessage.displayForeground.equals(XorStringCodec.xorTransform("").intern());
			String action = XorStringCodec.xorTransform("").intern();
			if (equals)
			{
				if (ActionUtil.isAppInForeground(context))
				{
					Logger.dd(TAG, XorStringCodec.xorTransform("").intern());
					dispatchAction(context, action, pushMessage, null);
					StatHelper.report(pushMessage.msgId, 1060L, context);
					return true;
				}
				return false;
			}
			else
			{
				if (!((JPushMessageReceiver)Class.forName(className).newInstance()).isNeedShowNotification(context,notificationMessage,ActionUtil.getRunningState(context)))
				{
					Logger.dd(TAG, XorStringCodec.xorTransform("").intern());
					dispatchAction(context, action, pushMessage, null);
					StatHelper.report(pushMessage.msgId, 1061L, context);
					return true;
				}
				return false;
			}
		}
		catch (Throwable throwable)
		{
			Logger.ww(TAG,XorStringCodec.xorTransform("").intern() + throwable.getMessage());
			return false;
		}
	}

	public static Intent buildPopWinIntent(Context context, String action, PushMessage pushMsg) {
		// No flags are added here, unlike createPushIntent. The message JSON is attached only when
		// pushMsg is non-null.
		Intent intent = new Intent(action);
		intent.setClass(context, PopWinActivity.class);
		if (pushMsg != null) {
			String str = XorStringCodec.xorTransform("").intern();
			String jsonString = pushMsg.toJsonString();
			intent.putExtra(str, jsonString);
		}
		return intent;
	}

	public static PushMessage parseMessageFromIntent(Context context, Intent intent) {
		// Returns null when the extra is missing or empty; otherwise the result of
		// PushMessage.fromJson is returned as is.
		String message = intent.getStringExtra(XorStringCodec.xorTransform("").intern());
		if (TextUtils.isEmpty(message)) {
			return null;
		}
		return PushMessage.fromJson(message);
	}

    /**
     * 300 × 1024 = 307200. It is passed as loadImagePayload's type, which goes through loadIcon
     * and tryGetCachedImagePath to HttpFetcher.fetchBytesWithRetry as the networkType argument.
     * loadImage and DispatchTask pass the same number.
     */
    private static final int    MAX_IMAGE_BYTES = 300 * 1024;

    public static void checkNotificationCount(Context context, int notificationId) {
        // The id is queued only once, so re-posting an existing id does not grow the queue.
        // Example: with a limit of 5 and five ids queued, a sixth new id makes the size 6. The
        // oldest id is then polled and cancelled, so the queue stays at 5. Only one id is removed
        // per call.
        if (!IdQueue.contains(notificationId)) {
            IdQueue.add(notificationId);
        }
        int maxCount = PrefsCache.getNotificationNum(context);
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

    /**
     * Returns a Bitmap when one can be decoded, else an Icon, else null. Resource names are looked
     * up in the application context, and http paths are downloaded through tryGetCachedImagePath
     * with defIcon as the network argument. An empty path returns null immediately.
     */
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
                if (ActionUtil.isHttpUrl(path)) {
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
            // The resource branch is tried before the file branch. decodeResource returns null for
            // resources that are not bitmaps, such as vector drawables, and
            // Icon.createWithResource below still covers those.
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
                    // A file that exists but fails to decode as a Bitmap is tried once more as an
                    // Icon. When that also fails, result stays null.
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

    /**
     * Posts one message as a notification. It skips display when hostName is empty, when
     * showNotificationIfAllowed suppresses it, or when the small icon cannot be resolved.
     * Otherwise it builds a Notification (receiver, custom builder or default), assigns an id from
     * notificationIdOf, and attaches click and delete intents. It then sets flags, clears defaults
     * in the quiet period, updates the badge and notifies. Afterwards it enforces the shown-count
     * limit and dispatches the arrival action.
     */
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
            // Messages with an empty hostName are never displayed; they only go through
            // dispatchAction in the else branch below.
            if (!empty) {
                String receiver = JPushConstants.getMessageReceiverClass(context);
                NotificationMessage nm = message.toNotificationMessage();

                if (showNotificationIfAllowed(context, receiver, message, nm)) return;

                String developerArg = "";
                // A non-empty groupKey switches the icon source to groupIconUrl. iconName is
                // passed as the package whose icon may be borrowed.
                String iconUrl = TextUtils.isEmpty(message.groupKey) ? message.iconUrl : message.groupIconUrl;
                icon = buildIcon(JPushConstants.mApplicationContext,
                        message.groupKey, message.iconName, iconUrl,
                        message.msgId, message.deeplink);
                // A failed small icon stops the notification entirely, reporting the icon error
                // code instead.
                if (icon.getErrorCode() != 0L) {
                    StatHelper.report(message.msgId, icon.getErrorCode(), context);
                    Logger.ww(tag, XorStringCodec._se_v1("").intern());
                    return;
                }
                image = new IconResult();
                // The big image is optional: any load error resets it to an empty IconResult,
                // which setNotificationIcons treats as "no large icon".
                if (!TextUtils.isEmpty(message.imageUrl)) {
                    image = loadImagePayload(JPushConstants.mApplicationContext,
                            message.imageUrl, MAX_IMAGE_BYTES);
                    if (image.getErrorCode() != 0L) {
                        image = new IconResult();
                    }
                }
                // The Notification comes from the first source that yields one: the receiver's
                // getNotification, then the reflective PushNotificationBuilder, then
                // createNotification. A receiver that cannot be instantiated counts as having
                // returned null.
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
                    // defaultBuilt is set before createNotification runs, so an exception thrown
                    // during the default build does not send the receiver error message in the
                    // catch below.
                    notification = createNotification(context, message, icon, image);
                }

                int notifyId = notificationIdOf(message);
                // The id is stored on the message before it is serialized into the click and
                // delete intents, so their handlers receive it.
                message.alpha = notifyId;
                message.developerArg0 = developerArg;

                String clickAction = XorStringCodec._se_v1("").intern();
                Intent clickIntent;
                // For messages with isDirty set, anchorIndex 2 opens PopWinActivity and any other
                // value opens PushActivity. All other messages go through JNotifyActivity.
                if (message.isDirty) {
                    if (2 == message.anchorIndex) {
                        clickIntent = buildPopWinIntent(context, clickAction, message);
                    } else {
                        clickIntent = createPushIntent(context, clickAction, message);
                    }
                } else {
                    clickIntent = buildNotifyIntent(context, clickAction, message);
                }
                // Click and delete intents each get their own PendingIntent, both FLAG_ONE_SHOT
                // and FLAG_IMMUTABLE.
                notification.contentIntent = createActivityPendingIntent(context, clickIntent);
                notification.deleteIntent = createActivityPendingIntent(context,
                        buildNotifyIntent(context, XorStringCodec._se_v1("").intern(), message));

                // flags == 1 forces level 1, so those notifications end with flags 16 | 1 = 17.
                if (message.flags == 1) {
                    message.notificationLevel = 1;
                }
                // This assignment replaces any flags the builder set. For level 0 the result is 1
                // | 1 = 1.
                notification.flags = flagsForLevel(message.notificationLevel) | 1;

                if (isInTimeRange(context)) {
                    // During the configured time range, defaults are cleared, which removes
                    // default sound, vibration and lights while still posting the notification.
                    notification.defaults = 0;
                }

                NotificationManager nmService = (NotificationManager)
                        context.getSystemService(XorStringCodec._se_v1("").intern());
                if (nmService != null) {
                    Logger.dd(tag, showLog + notifyId
                            + XorStringCodec._se_v1("").intern()
                            + message.msgId + XorStringCodec._se_v1("").intern()
                            + message.title);
                    // The badge runs before notify, so a number set on the Notification by
                    // setNotificationNumber is already in place when it is posted.
                    updateBadge(context, message.badgeCount2, notification);
                    nmService.notify(notifyId, notification);
                    hasActiveNotification(context, notifyId);
                } else {
                    Logger.w(tag, XorStringCodec._se_v1("").intern());
                }
                // flags == 1 is neither counted nor reported. flagBits 0 is counted toward the
                // limit and reported with 1018, plus 1036 when notifications are switched off.
                // Other flagBits values are only logged.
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
            // When the default builder was not used, the receiver gets message type 1000 with the
            // exception text. Every failure is reported with 1080.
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

    /**
     * Calls a static String(String) method, found by reflection, with a constant key. It then
     * lowercases the result, removes a constant substring, and compares it with a constant minimum
     * through ActionUtil.compareVersionTuples. Returns true when the value is at or above the
     * minimum. An empty value or any failure returns false.
     */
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
                return ActionUtil.compareVersionTuples(mVersionName, minVersion) >= 0;
            }
        } catch (Throwable throwable) {
            Logger.e(tag, XorStringCodec._se_v1("").intern() + throwable);
        }
        return false;
    }

    /**
     * Reads the allowed weekday and hour window from PrefsCache. An exception from
     * PrefsCache.isGranted, an empty schedule string or any parse error returns true. Not being
     * granted returns false.
     */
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
            String weekStr = PrefsCache.getStringH(context);
            if (TextUtils.isEmpty(weekStr)) {
                Logger.i(tag, XorStringCodec._se_v1("").intern());
                return true;
            }

            Logger.i(tag, weekLogPrefix + weekStr);
            //配置中的星期数字 + 1 即 calendar 的星期值

            String[] listTmp = weekStr.split(XorStringCodec._se_v1("").intern());

            // The string splits into a day part and an hour part. Fewer pieces, or a non-digit day
            // character, raise an exception that the catch turns into true.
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
                // Each day digit plus 1 is compared with Calendar.DAY_OF_WEEK, where Sunday is 1.
                // Example: day digits "15" with hours 8 and 20 match Monday (1+1=2) and Friday
                // (5+1=6). Monday 09:00 passes, Monday 21:00 fails, and both end hours are
                // inclusive.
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
        // Same shape as createNotifyIntent, but it serializes a PushMessage instead of a
        // JSONObject and attaches nothing for null.
        Intent intent = new Intent(action);
        intent.setClass(context, JNotifyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        if (message != null) {
            intent.putExtra(XorStringCodec._se_v1("").intern(), message.toJsonString());
        }

        return intent;
    }

    /**
     * Class-level lock so concurrent callers do not draw icons at the same time. Adaptive icons on
     * API 26 and above are drawn into an ARGB_8888 bitmap at their intrinsic size. Any other
     * drawable is cast to BitmapDrawable, and a ClassCastException from other drawable types is
     * caught, logged and turned into null, as is a missing package.
     */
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
        // The cache file name is the URL's file name, or a random UUID when that name is empty,
        // followed by the URL's suffix. An existing file with that name is returned without
        // downloading, so a later image at the same URL name is not fetched again. Otherwise the
        // image is fetched with 2 and networkType and written. An empty string means a rejected
        // content type or a failed fetch or write.
        boolean isImageUrl = ActionUtil.checkUrlContentType(url, false);
        String tag = XorStringCodec._se_v1("")
                .intern();
        if (isImageUrl) {
            Logger.i(tag, XorStringCodec._se_v1("").intern());
            String imageCacheName = ActionUtil.getFileName(url);
            if (TextUtils.isEmpty(imageCacheName)) {
                imageCacheName = UUID.randomUUID().toString();
            }
            imageCacheName += ActionUtil.getFileSuffix(url);
            String imageCachePath = FileUtils.ensureDirPath(context, XorStringCodec._se_v1("").intern()) + imageCacheName;
            Logger.i(tag, XorStringCodec._se_v1("").intern() + imageCachePath);
            File imageCacheFile = new File(imageCachePath);
            // 判断缓存中是否存在
            if (imageCacheFile.exists()) {
                Logger.d(tag, XorStringCodec._se_v1("").intern() + url);
                return imageCachePath;
            } else {
                // 缓存中不存在从网络端获取
                byte[] image = HttpFetcher.fetchBytesWithRetry(context, url, XorStringCodec._se_v1("").intern(), 2, networkType);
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
        // At most notificationCount ids are taken from IdQueue. A 0 from pollId is skipped but
        // still uses up one iteration, so fewer notifications than requested may be cancelled.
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
        // A null message is ignored; otherwise the same id as showNotification is computed and
        // cancelled.
        if (message != null) {
            int id = notificationIdOf(message);
            cancelNotification(context, id);
        }

    }

    /**
     * Returns true when the current time falls inside the stored period, which makes
     * showNotification clear defaults. An empty setting, a negative or out-of-range value, or a
     * JSON error returns false.
     */
    public static boolean isInTimeRange(Context context) {
        String separator = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("")
                .intern();
        String inRangeLogPrefix = XorStringCodec._se_v1("")
                .intern();
        String checkLogPrefix = XorStringCodec._se_v1("").intern();
        String stringT = PrefsCache.getStringI(context);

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
                // Same-day window: with 01:30 to 04:15, 02:00 passes, 04:10 passes, and 04:20
                // fails because the hour equals endHour and 20 > 15.
                if (!((h > startHour && h < endHour)
                        || (h == startHour && m >= startMin)
                        || (h == endHour && m <= endMin))) {
                    return false;
                }
            } else if (startHour == endHour) {
                // Equal hours with startMin ≥ endMin: only minutes strictly between the two are
                // outside. For 10:50 to 10:10, only 10:11 to 10:49 are rejected, and every other
                // hour is inside.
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
    // Notifications may be shown unless the system reports them switched off.
    public static boolean isNotificationAllowed(Context context) {
        // -1 (no NotificationManager, or an error while checking) also counts as allowed.
        return getNotificationEnabledState(context) != 0;
    }

    /**
     * Returns 0 when the SDK is banned or the system reports notifications off, 1 when they are
     * on, and -1 when no NotificationManager is available or the check throws.
     */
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
        // Always returns a NotificationMessage: it is empty when the intent has no message, and
        // its app key falls back to JCoreHelper.getAppKey.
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
        // Only URLs starting with one of two constant prefixes are fetched. Anything else, and any
        // failed fetch, returns null rather than an empty string.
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

    public static void cancelNotification(Context context, int notificationId) {
        String tag = XorStringCodec._se_v1("").intern();
        String prefix = XorStringCodec._se_v1("").intern();
        // A missing NotificationManager or any cancel failure is only logged.
        try {
            Logger.d(tag, new StringBuilder(prefix).append(notificationId).toString());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(XorStringCodec._se_v1("").intern());
            notificationManager.cancel(notificationId);
        } catch (Throwable t) {
            Logger.w(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString());
        }
    }

    /**
     * Below API 26, or for an empty channel id, the method reports enabled. A channel that does
     * not exist or has IMPORTANCE_NONE reports disabled, and any exception reports enabled.
     */
    private static boolean isChannelEnabled(Context context, String channelId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(channelId)) {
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

    /**
     * Each call takes a request code from RequestCodes.nextRequestCode(). Differing request codes
     * keep otherwise equal intents from resolving to the same PendingIntent. FLAG_IMMUTABLE is
     * set, and the options bundle is passed only when createActivityOptions returned one.
     */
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
        // Refuses to open when the SDK is banned. The package name and uid are attached under keys
        // that depend on the API level. FLAG_ACTIVITY_NEW_TASK is required to start an activity
        // from a non-activity context. Returns true once startActivity returns, and false if it
        // throws, for example when no activity handles the action.
        try {
            if (JCoreHelper.checkSdkBanned(context)) {
                Logger.ww(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern());
                return false;
            }
            Intent localIntent = new Intent();
            localIntent.setAction(XorStringCodec._se_v1("").intern());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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

    /**
     * Gets an instance from a no-argument static factory found by reflection, then calls a
     * (Context, int, String) method on it with startupAction and null. Returns false on any
     * reflection or invocation failure.
     */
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

    /**
     * Fetches a page from extraPayload and stores it under the message directory. When tagList is
     * non-empty, it syncs those resources, rewrites the page's remote prefix to the local
     * directory, and points extraTag at the stored page; otherwise extraTag is extraPayload
     * itself. A failed fetch reports 1014 and 1021 and shows nothing. A failed resource sync still
     * shows the notification. A failed page write returns without showing it.
     */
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

        String msgDir = FileUtils.getPicturesDirPath(context, msgId);
        if (ready) {
            String storedPageName = msgDir + msgId + XorStringCodec._se_v1("").intern();
            int lastSlashIndex = apkUrl.lastIndexOf(XorStringCodec._se_v1("").intern());
            // prefixUrl keeps everything up to and including the last separator. With no
            // separator, lastIndexOf is -1 and the prefix is empty.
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
                // replaceAll treats repl as a regular expression, so characters in prefixUrl are
                // matched with regex meaning.
                success = FileUtils.writeString(storedPageName,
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
            // Opens the app's details page for a URI built from a scheme constant and the package
            // name. FLAG_ACTIVITY_NEW_TASK allows starting it from any context, and any failure
            // returns false.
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

            // Tries one provider URI and, if its type is empty, a second. When both have an empty
            // type, nothing is called and false is returned. Otherwise the method sends package
            // name, launcher activity and actionCode, and returns true unless the call throws.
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
            arg.putString(XorStringCodec._se_v1("").intern(), getLauncherActivityName(context));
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
            // MATCH_DEFAULT_ONLY is tried first, then flags 0 as a wider fallback. null is
            // returned when neither resolves or resolving throws.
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

    /**
      * 通过广播和 provider 两种方式发送 wake 信号，任一成功即返回 true
      */
    private static boolean setLauncherBadge(Context context, int wakeState) {
        // Tries both setRomBadge and setManufacturerBadge and returns true if either succeeds. The
        // second call runs even when the first one succeeded.
        String tag = XorStringCodec._se_v1("").intern();
        boolean result = false;

        try {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + wakeState);

            try {
                result = setRomBadge(context, wakeState);
            } catch (Throwable ignored) {

            }

            try {
                if (setManufacturerBadge(context, wakeState)) {
                    result = true;
                }
            } catch (Throwable ignored) {

            }

            return result;
        } catch (Throwable throwable) {
            Logger.e(tag, XorStringCodec._se_v1("").intern() + throwable);
            return false;
        }
    }

    private static String getLauncherClassName(Context context) {
        String className;
        try {
            //扫描 Launcher 类名
            PackageManager pm = context.getPackageManager();
            // Prefers the component of the package's launch intent and falls back to resolving the
            // main activity.
            Intent mainIntent = pm.getLaunchIntentForPackage(context.getPackageName());
            if (mainIntent != null && mainIntent.getComponent() != null) {
                className = mainIntent.getComponent().getClassName();
                return className;
            }
        } catch (Throwable ignored) {

        }
        return getLauncherActivityName(context);
    }


    /**
      * 向外广播包名、入口 Activity 类名和 wake 状态
      *
      * @param context Context
      */
    private static boolean setRomBadge(Context context, int wakeState) {
        // Returns true whenever sendBroadcast does not throw, whether or not any receiver handles
        // the broadcast.
        boolean successful = true;
        try {
            Intent intent = new Intent();
            intent.setAction(XorStringCodec._se_v1("").intern());
            intent.putExtra(XorStringCodec._se_v1("").intern(), context.getPackageName());
            intent.putExtra(XorStringCodec._se_v1("").intern(), getLauncherClassName(context));
            intent.putExtra(XorStringCodec._se_v1("").intern(), wakeState);
            intent.addFlags(0x01000000);//FLAG_RECEIVER_INCLUDE_BACKGROUND
            context.sendBroadcast(intent);
        } catch (Throwable throwable) {
            successful = false;
            Logger.e(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern() + throwable);
        }
        return successful;
    }

    /**
      * 创建 client 调用接口，发送包名、入口 Activity 类名和 wake 状态到预设 provider，
      * 返回码为 0 时成功
      *
      * @param context Context
      */
    private static boolean setManufacturerBadge(Context context, int wakeState) {
        String tag = XorStringCodec._se_v1("").intern();
        String codePrefix = XorStringCodec._se_v1("").intern();
        String errorPrefix = XorStringCodec._se_v1("").intern();
        // The provider call counts as success only when its result bundle holds 0 under a constant
        // key. A missing provider, a non-zero code, a null result bundle or any exception gives
        // false. The client is closed in finally whatever happens.
        try {
            Uri uri = Uri.parse(XorStringCodec._se_v1("").intern());
            Bundle bundle = new Bundle();
            String packageName = context.getPackageName();
            String launcherClassName = getLauncherClassName(context);
            bundle.putString(XorStringCodec._se_v1("").intern(), packageName);
            bundle.putString(XorStringCodec._se_v1("").intern(), launcherClassName);
            bundle.putInt(XorStringCodec._se_v1("").intern(), wakeState);
            ContentProviderClient client = null;
            try {
                client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                if (client != null) {
                    int result = client.call(XorStringCodec._se_v1("").intern(), null, bundle)
                            .getInt(XorStringCodec._se_v1("").intern());
                    if (result == 0) {
                        return true;
                    }
                    Logger.w(tag, codePrefix + result);
                } else {
                    Logger.w(tag, XorStringCodec._se_v1("").intern());
                }
            } catch (Exception e) {
                Logger.e(tag, errorPrefix + e.getMessage(), e);
            } finally {
                if (client != null) {
                    client.close();
                }
            }
        } catch (Throwable throwable) {
            Logger.e(tag, XorStringCodec._se_v1("").intern() + throwable.getMessage(), throwable);
        }
        Logger.w(tag, XorStringCodec._se_v1("").intern());
        return false;
    }


    /**
     * Calls a provider method through ContentResolver.call with package, launcher class and
     * wakeState. Returns true unless an Exception is thrown, so the provider's reply is not
     * examined.
     */
    private static boolean setAlternateManufacturerBadge(Context context, int wakeState) {
        String tag = XorStringCodec._se_v1("").intern();
        boolean successful = true;
        try {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + wakeState);
            Bundle bundle = new Bundle();
            String packageName = context.getPackageName();
            String launcherClassName = getLauncherClassName(context);
            bundle.putString(XorStringCodec._se_v1("").intern(), packageName);
            bundle.putString(XorStringCodec._se_v1("").intern(), launcherClassName);
            bundle.putInt(XorStringCodec._se_v1("").intern(), wakeState);
            Uri uri = Uri.parse(XorStringCodec._se_v1("").intern());
            context.getContentResolver().call(uri, XorStringCodec._se_v1("").intern(), null, bundle);
        } catch (Exception e) {
            successful = false;
            Logger.e(tag, XorStringCodec._se_v1("").intern() + e);
        }
        return successful;
    }

    /**
     * Shows a message's notification at its delivery time and schedules its expiry (the slice
     * once kept as x/b.java's inner class).
     */
    static class DispatchTask extends SafeRunnable {

        /**
         * Context and message captured when processMessage creates the task, used by execute on
         * the executor.
         */
        private Context context;
        private PushMessage message;

        public DispatchTask(Context context, PushMessage message) {
            this.context = context;
            this.message = message;
            tag = XorStringCodec._se_v1("").intern();
        }

        /**
         * 按 bigPicPath 的前缀解析图片，解析结果写回 bigPicPath，失败时为空
         */
        private static void resolveBigPicture(Context context, PushMessage event) {
            // bigPicPath is cleared first, so it stays empty unless style is 3 and resolution
            // succeeds. Paths starting with one of two prefixes are downloaded and cached; other
            // paths go through FileUtils.getExistingPath.
            String content = event.bigPicPath;
            event.bigPicPath = "";

            if (event.style == 3 && !TextUtils.isEmpty(content)) {
                String tag = XorStringCodec._se_v1("").intern();
                if (content.startsWith(XorStringCodec._se_v1("").intern())
                        || content.startsWith(XorStringCodec._se_v1("").intern())) {
                    content = getCachedImagePath(context, content, 307200);
                    if (!TextUtils.isEmpty(content)) {
                        event.bigPicPath = content;
                        return;
                    }
                    Logger.ww(tag, XorStringCodec._se_v1("").intern());
                    return;
                }

                content = FileUtils.getExistingPath(context, content);
                if (!TextUtils.isEmpty(content)) {
                    event.bigPicPath = content;
                    return;
                }

                Logger.ww(tag, XorStringCodec._se_v1("").intern());
            }
        }

        public static void dispatch(Context context, PushMessage event) {
            // 解析图片，设置 bigPicPath
            resolveBigPicture(context, event);

            // anchorIndex 0 or 4 shows the notification at once after reporting 995. Every other
            // value goes through prepareApkForInstall, which decides itself whether to show.
            if (event.anchorIndex != 0 && event.anchorIndex != 4) {
                prepareApkForInstall(context, event);
            } else {
                StatHelper.report(event.msgId, 995L, context);
                showNotification(context, event);
            }
        }

        @Override
        public void execute() {
            String tag;
            tag = XorStringCodec._se_v1("").intern();
            try {
                // Times are compared with System.currentTimeMillis, so they are epoch
                // milliseconds, and 0 means unset. Example: startTime 0 with expireTime now +
                // 60000 shows at once and schedules expiry for that notification id. A startTime
                // in the future schedules delivery and reports 1035. An expireTime already past
                // reports 1034 and shows nothing. An expireTime earlier than startTime is
                // rejected.
                long deliveryTime = message.startTime;
                long expireTime = message.expireTime;
                //投递时间与失效时间相同时跳过
                if (deliveryTime > 0 && deliveryTime == expireTime) {
                    Logger.ww(tag, XorStringCodec._se_v1("").intern());
                    return;
                }

                long currentTime = System.currentTimeMillis();

                //有失效时间
                if (expireTime > 0) {
                    //失效时间早于投递时间
                    if (expireTime < deliveryTime) {
                        Logger.e(tag, XorStringCodec._se_v1("").intern());
                        return;
                    } else if (expireTime < currentTime) {
                        //已失效，上报
                        Logger.w(tag, message.msgId + XorStringCodec._se_v1("").intern());
                        StatHelper.report(message.msgId, 1034L, context);
                        return;
                    }
                }

                if (deliveryTime < currentTime) {
                    //立即显示通知
                    dispatch(context, message);
                    if (expireTime > 0) {
                        //失效时间排期
                        NotiScheduler.ScheduleItem expireSchedule = new NotiScheduler.ScheduleItem(expireTime, notificationIdOf(message));
                        NotiScheduler.getInstance().schedule(context, expireSchedule);
                    }
                } else {
                    //投递时间排期
                    NotiScheduler.ScheduleItem delieverySchedule = new NotiScheduler.ScheduleItem(deliveryTime, message, false);
                    NotiScheduler.getInstance().schedule(context, delieverySchedule);
                    StatHelper.report(message.msgId, 1035L, context);
                }


            } catch (Throwable exe) {
                Logger.w(tag, XorStringCodec._se_v1("").intern() + exe.getMessage());
            }
        }
    }
}
