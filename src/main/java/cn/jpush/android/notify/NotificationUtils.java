package cn.jpush.android.notify;

import android.app.ActivityOptions;
import android.app.Notification;
import android.content.Context;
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
        return toNotificationId(TextUtils.isEmpty(pushMessage.overrideMessageId) ? pushMessage.messageId : pushMessage.overrideMessageId, 0);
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
        try {
            return Integer.valueOf(id);
        } catch (Exception e) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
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
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityOptions options = null;
            try {
                options = ActivityOptions.makeBasic();
            } catch (Throwable e) {
                return options;
            }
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
                message.notificationChannelId,
                "",
                message.notificationPriority,
                message.notificationSound,
                message.notificationImportance,
                message.notificationAlertType);
        ChannelHelper.configureChannel(context, channelSettings);
        // config notification
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setTicker(message.notificationContent);

        if (!TextUtils.isEmpty(message.notificationColor)) {
            builder.setColor(Color.parseColor(message.notificationColor));
        }

        setNotificationIcons(JPushConstants.mApplicationContext, builder, smallIcon, largeIcon);

        builder.setShowWhen(true);

        applyBuilderOptions(context, builder, channelSettings);

        // report if the notification channel is disabled.
        if (!isChannelEnabled(context, channelSettings.channelId)) {
            StatHelper.report(message.messageId, 1037L, context);
        }

        String logTag = XorStringCodec._se_v1("").intern();
        // 设置通知样式
        if (message.notificationStyle == 1 && !TextUtils.isEmpty(message.bigText)) { // TEXT STYLE
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.bigText(message.bigText);
            builder.setStyle(style);
        } else if (message.notificationStyle == 2 && !TextUtils.isEmpty(message.inboxJson)) { // INBOX STYLE
            Notification.InboxStyle style = new Notification.InboxStyle();
            try {
                TreeMap<String, String> inboxMap = new TreeMap<>();
                JSONObject inboxObject = new JSONObject(message.inboxJson);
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
                style.setSummaryText(XorStringCodec._se_v1("").intern() + inboxObject.length()
                        + XorStringCodec._se_v1("").intern());
            } catch (Throwable throwable) {
                String errorMsg = new StringBuilder(XorStringCodec._se_v1("").intern()).append(throwable.getMessage()).toString();
                Logger.ee(logTag, errorMsg);
            }
            builder.setStyle(style);
        } else if (message.notificationStyle == 3 && !TextUtils.isEmpty(message.bigPicturePath)) { // BIG PICTURE STYLE
            Logger.i(logTag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(message.bigPicturePath).toString());
            try {
                Notification.BigPictureStyle style = new Notification.BigPictureStyle();
                Bitmap bitmap = BitmapFactory.decodeFile(message.bigPicturePath);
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

        if (!TextUtils.isEmpty(message.notificationCategory)) {
            builder.setCategory(message.notificationCategory);
        }

        addActionButtons(context, message.notificationActions, builder, message.messageId, message.messageSource);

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
        Intent intent = new Intent(action);
        intent.setClass(context, PushActivity.class);
        if (null != message) {
            intent.putExtra(XorStringCodec._se_v1("").intern(), message.serialize());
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
}
