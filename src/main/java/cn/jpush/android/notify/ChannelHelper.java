/*
 * Builds Android notification channels from a custom importance scale (-2 to 1, with 2 folded into
 * 1) and a three-bit flag set in which 1 is the default sound, 2 is vibration and 4 is lights.
 * applyChannel and applyChannelToNotification wrap the raw values in ChannelSettings and run
 * configureChannel. That method reuses a channel whose id already exists; otherwise it normalizes
 * importance, flags and sound, derives an id from them and calls createOrUpdateChannel. The
 * settings object is both input and output: afterwards it holds the final id, name, importance
 * pair, sound and channelReady, which the NotificationUtils helpers then read. mapImportance and
 * reverseImportance translate between the custom scale and the NotificationManager levels.
 */
package cn.jpush.android.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.receiver.ActionUtil;

import java.util.Locale;

/**
 * 通知渠道管理工具类（跨版本兼容）
 *
 * 负责创建、复用、更新通知渠道（NotificationChannel），处理：
 * 1. Android 8.0 及以上版本的渠道创建/复用/更新
 * 2. 渠道命名与本地化
 * 3. 震动、呼吸灯、声音开关的设置
 * 4. 免打扰时段下的渠道处理
 */
public class ChannelHelper {

    // ==================== 内部静态类 ====================

    /**
     * 通知渠道配置参数封装类
     * <p>
     * 对通知渠道相关配置进行统一封装，包括渠道 ID、名称、重要性级别、
     * 组件开关标志以及声音等信息，方便在通知渠道创建、复用与应用过程中传递参数。
     */
    public static class ChannelSettings {
        /** 通知渠道 ID */
        public String channelId;
        /** 通知渠道名称 */
        public CharSequence name;
        /** 通知重要性级别 */
        public int importance;
        /** 通知组件配置标志位 */
        public int flags;
        /** 通知声音 URI 字符串 */
        public String soundPath;
        /** 系统级原始重要性 */
        public int rawImportance;
        /** 是否已就绪 */
        public boolean channelReady;
        /** 是否指定了渠道重要性 */
        public boolean hasImportance;
        /** 通知声音 Uri */
        public Uri sound;

        public ChannelSettings(String channelId, CharSequence name, int importance, int flags, String sound, int rawImportance) {
            this.channelId = channelId;
            this.name = name;
            this.importance = importance;
            this.flags = flags;
            this.soundPath = sound;
            this.rawImportance = rawImportance;
            // A rawImportance of -1 marks that no importance was requested. Any other value,
            // including 0, makes later lookups and updates overwrite an existing channel's
            // importance. channelReady stays false and sound stays null until configureChannel
            // fills them.
            this.hasImportance = (-1 != rawImportance);
        }
    }

    // ==================== 渠道初始化 ====================

    /**
     * 初始化通知渠道
     * <p>
     * 预先创建两个默认渠道。
     *
     * @param context 应用上下文
     */
    public static void setupChannels(Context context) {
        // Pre-creates two channels. Custom -1 with no flags maps to IMPORTANCE_LOW, and custom 0
        // with flags 7 maps to IMPORTANCE_DEFAULT with sound, vibration and lights on. The ids
        // these calls return are not kept here.
        createChannelId(context, -1, 0);
        createChannelId(context, 0, 7);
    }

    // ==================== 渠道应用 ====================

    /**
     * 应用通知渠道配置
     * <p>
     * 创建/复用渠道后，关联到通知 Builder。
     *
     * @param context   应用上下文
     * @param builder   Notification.Builder 对象
     * @param channelId 渠道 ID
     * @param name      渠道名称
     * @param importance 重要性
     * @param flags     组件标志位
     * @param sound     声音 URI 字符串
     * @param rawImportance 原始重要性
     */
    public static void applyChannel(
            Context context, Notification.Builder builder,
            String channelId, CharSequence name, int importance, int flags,
            String sound, int rawImportance) {
        // configureChannel must run before the builder is touched, because it rewrites the id,
        // name, importance and sound that applyBuilderOptions reads from the same settings object.
        ChannelSettings channelSettings = new ChannelSettings(channelId, name, importance, flags, sound, rawImportance);
        configureChannel(context, channelSettings);
        // 关联渠道到 Builder
        NotificationUtils.applyBuilderOptions(context, builder, channelSettings);
    }

    /**
     * 应用通知渠道到已构建的 Notification 对象
     *
     * @param context       应用上下文
     * @param notification  已构建的 Notification 对象
     * @param channelId     渠道 ID
     * @param name          渠道名称
     * @param importance    重要性
     * @param flags         组件标志位
     * @param sound         声音 URI 字符串
     * @param rawImportance 原始重要性
     */
    public static void applyChannelToNotification(
            Context context, Notification notification,
            String channelId, CharSequence name, int importance, int flags,
            String sound, int rawImportance) {
        // Same sequence as applyChannel, but for a notification that is already built: the
        // settings are resolved first and then handed to applyStyle.
        ChannelSettings settings = new ChannelSettings(channelId, name, importance, flags, sound, rawImportance);
        configureChannel(context, settings);
        NotificationUtils.applyStyle(notification, settings);
    }

    /**
     * 配置通知渠道
     * <p>
     * 根据配置参数，尝试复用现有渠道，否则规范化参数并创建/更新渠道，结果写回配置对象。
     *
     * @param context  应用上下文
     * @param channelSettings  渠道配置参数封装对象（传入待配置，传出已配置）
     */
    public static void configureChannel(Context context, ChannelSettings channelSettings) {
        // The quiet-hours state is read once up front and decides whether the caller's own channel
        // may be reused at all.
        boolean inTimeRange = NotificationUtils.isInTimeRange(context);
        final String TAG = XorStringCodec.xorTransform("").intern();

        // 免打扰时段检查
        if (inTimeRange) {
            Logger.d(TAG, XorStringCodec.xorTransform("").intern());
            // During quiet hours the caller's id, flags and sound are dropped, and the code falls
            // through to normalization instead of returning. With flags 0 and no sound, any
            // importance of 0 or above is then lowered to -1. For example, importance 1 in this
            // window ends up on an IMPORTANCE_LOW channel with no alerts, and its id is
            // regenerated from the normalized values.
            channelSettings.channelId = "";
            channelSettings.flags = 0;
            channelSettings.soundPath = null;
        }
        // API 26+ 复用现有渠道
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Outside quiet hours on API 26+, a non-empty caller id that the system already knows
            // wins outright. Its stored name, importance and sound replace the requested ones,
            // channelReady is set, and no channel is created or updated.
            NotificationChannel notificationChannel = findChannel(context, channelSettings);
            if (null != notificationChannel) {
                channelSettings.channelId = notificationChannel.getId();
                channelSettings.name = notificationChannel.getName();
                channelSettings.rawImportance = notificationChannel.getImportance();
                // The custom importance is recomputed from the channel's level (e.g.
                // IMPORTANCE_HIGH becomes 1) so both fields agree for the later builder step. When
                // hasImportance is set, findChannel has already put the mapped requested level on
                // this object before it is read here.
                channelSettings.importance = reverseImportance(channelSettings.rawImportance);
                channelSettings.sound = notificationChannel.getSound();
                if (null != channelSettings.sound) {
                    channelSettings.soundPath = channelSettings.sound.getPath();
                }
                channelSettings.channelReady = true;
                return;
            }
        }

        // 标准化属性配置
        if (channelSettings.importance != -2 && channelSettings.importance != -1) {
            if (channelSettings.importance >= 0 && channelSettings.flags == 0 && TextUtils.isEmpty(channelSettings.soundPath)) {
                channelSettings.importance = -1;
            }
        } else {
            channelSettings.flags = 0;
            channelSettings.soundPath = null;
        }
        // Only the sound, vibration and light bits survive; for example, flags 13 becomes 5.
        channelSettings.flags &= 7;

        // 重要性 2 按 1 处理
        if (channelSettings.importance == 2) {
            // Level 2 is folded into 1. Both already map to IMPORTANCE_HIGH, so this only changes
            // the custom value kept in the settings.
            channelSettings.importance = 1;
        }

        // 将自定义重要性转换为 Android O 的重要性等级
        channelSettings.rawImportance = mapImportance(channelSettings.importance);
        channelSettings.importance = reverseImportance(channelSettings.rawImportance);
        // A null Uri here means the channel gets either the default sound or none, as decided
        // later by bit 1.
        channelSettings.sound = NotificationUtils.resolveResourceUri(context, channelSettings.soundPath);
        // 存在声音则移除默认声音标志
        if (null != channelSettings.sound) {
            channelSettings.flags &= ~1;
        } else {
            channelSettings.soundPath = null;
        }

        // 生成渠道ID
        if (TextUtils.isEmpty(channelSettings.channelId)) {
            channelSettings.channelId = buildChannelKey(channelSettings);
            // 生成ID后，尝试查找已存在的渠道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // If a channel with the generated id already exists, it is reused by id and name
                // without being updated. The normalized importance and sound computed above stay
                // in the settings.
                NotificationChannel notificationChannel = findChannel(context, channelSettings);
                if (null != notificationChannel) {
                    channelSettings.channelId = notificationChannel.getId();
                    channelSettings.name = notificationChannel.getName();
                    channelSettings.channelReady = true;
                    return;
                }
            }
        }

        // 确保最终使用的渠道具有名字
        if (TextUtils.isEmpty(channelSettings.name)) {
            if (XorStringCodec.xorTransform("").intern().equals(channelSettings.channelId)
                    && XorStringCodec.xorTransform("").intern().equals(context.getPackageName())) {
                channelSettings.name = XorStringCodec.xorTransform("").intern();
            } else {
                channelSettings.name = resolveChannelName(context, channelSettings.importance);
            }
        }

        Logger.d(TAG, XorStringCodec.xorTransform("").intern() + channelSettings.channelId
                + XorStringCodec.xorTransform("").intern() + channelSettings.name
                + XorStringCodec.xorTransform("").intern() + channelSettings.sound
                + XorStringCodec.xorTransform("").intern() + channelSettings.rawImportance
                + XorStringCodec.xorTransform("").intern() + channelSettings.hasImportance);

        // 创建/更新渠道
        channelSettings.channelReady = createOrUpdateChannel(
                context, channelSettings.channelId, channelSettings.name,
                channelSettings.rawImportance, channelSettings.flags,
                channelSettings.sound, channelSettings.hasImportance);
    }

    // ==================== 内部工具方法 ====================

    /**
     * 将自定义重要性映射为 Android 通知渠道重要性
     *
     * @param importance 自定义重要性级别
     * @return 映射后的 Android 重要性级别
     */
    public static int mapImportance(int importance) {
        // -2 gives IMPORTANCE_MIN (1), -1 gives IMPORTANCE_LOW (2), 1 and 2 give IMPORTANCE_HIGH
        // (4), and 0 or any other value gives IMPORTANCE_DEFAULT (3).
        switch (importance) {
            case -2:
                return NotificationManager.IMPORTANCE_MIN;
            case -1:
                return NotificationManager.IMPORTANCE_LOW;
            case 1:
            case 2:
                return NotificationManager.IMPORTANCE_HIGH;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

    /**
     * 根据重要性等级返回对应的通知渠道名称
     * <p>
     * 优先使用资源文件中的名称，否则按系统语言环境及重要性级别返回默认名称
     */
    private static String resolveChannelName(Context context, int importance) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        final String isRes = XorStringCodec.xorTransform("").intern();
        final String notRes = XorStringCodec.xorTransform("").intern();
        final String nameKey = XorStringCodec.xorTransform("").intern();
        final String highName = XorStringCodec.xorTransform("").intern();
        final String lowName = XorStringCodec.xorTransform("").intern();
        // The resource key depends on importance. -2 and -1 each have their own key, 1 and 2 share
        // one, and every other value uses a fallback key.
        String keyName = importance != -2
                ? (importance != -1
                ? (importance != 1 && importance != 2 ? XorStringCodec.xorTransform("").intern() : highName)
                : lowName)
                : XorStringCodec.xorTransform("").intern();
        String resId = "";
        // 匹配资源中相应的文字
        try {
            // The key is lowercased and prefixed, then looked up by name in the app's own package.
            // getIdentifier returns 0 when no such resource exists. Any failure here is logged and
            // leaves resId empty.
            String resName = nameKey + keyName.toLowerCase();
            int resourceId = context.getResources().getIdentifier(resName, XorStringCodec.xorTransform("").intern(), context.getPackageName());
            String message;
            if (0 != resourceId) {
                resId = context.getResources().getString(resourceId);
                message = isRes + resId + XorStringCodec.xorTransform("").intern() + resName;
            } else {
                message = notRes + resName;
            }
            Logger.dd(TAG, message);
        } catch (Throwable th) {
            Logger.ww(TAG, XorStringCodec.xorTransform("").intern() + th.getMessage());
        }

        // A non-empty resource string takes precedence over the built-in names.
        if (!TextUtils.isEmpty(resId)) {
            return resId;
        }
        // 检查系统语言环境
        boolean languageMatched;
        try {
            // If the default locale cannot be read, the branch for a matching language is taken.
            languageMatched = Locale.getDefault().getLanguage().contains(XorStringCodec.xorTransform("").intern());
        } catch (Throwable th2) {
            Logger.ww(TAG, XorStringCodec.xorTransform("").intern() + th2.getMessage());
            languageMatched = true;
        }
        // Both low levels share the low-priority fallback name and both high levels share the
        // high-priority one, so -2 and -1 differ in resource key but not in fallback.
        if (importance == -2 || importance == -1) {
            return languageMatched ? XorStringCodec.xorTransform("").intern() : lowName;
        }
        if (importance == 1 || importance == 2) {
            return languageMatched ? XorStringCodec.xorTransform("").intern() : highName;
        }
        return languageMatched ? "" : "";
    }

    /**
     * 创建通知渠道ID并创建通知渠道
     * <p>
     * 根据重要性级别和标志位生成渠道ID，并创建对应渠道
     *
     * @param context    应用上下文
     * @param importance 重要性
     * @param flags      标志位
     * @return 创建成功返回渠道ID，失败返回空字符串
     */
    private static String createChannelId(Context context, int importance, int flags) {
        // The id is built from the mapped Android level and the flags, so the two setup calls get
        // different ids, one from 2 and 0 and one from 3 and 7.
        int pushImportance = mapImportance(importance);
        String channelId = XorStringCodec.xorTransform("").intern() + pushImportance + XorStringCodec.xorTransform("").intern() + flags;
        String channelName = resolveChannelName(context, importance);
        final String keyPrefix = XorStringCodec.xorTransform("").intern();
        final String keySuffix = XorStringCodec.xorTransform("").intern();
        final String keyEnd = XorStringCodec.xorTransform("").intern();
        Logger.d(XorStringCodec.xorTransform("").intern(), keyPrefix + channelId + keySuffix + channelName + keyEnd + pushImportance);
        // 创建通知渠道
        if (createOrUpdateChannel(context, channelId, channelName, pushImportance, flags, null, false)) {
            return channelId;
        }
        return "";
    }

    /**
     * 构建渠道ID键
     * <p>
     * 按规则拼接重要性、标志位和声音路径，生成渠道ID字符串
     *
     * @param channelSettings 渠道配置参数
     * @return 渠道ID字符串
     */
    private static String buildChannelKey(ChannelSettings channelSettings) {
        // The key is a prefix, the Android level, a separator and the masked flags, followed by
        // another separator and the sound path only when a sound Uri was resolved.
        StringBuilder stringBuilder = new StringBuilder();
        final String link = XorStringCodec.xorTransform("").intern();
        stringBuilder.append(XorStringCodec.xorTransform("").intern()).append(channelSettings.rawImportance).append(link).append(channelSettings.flags);
        if (null != channelSettings.sound) {
            // 拼接声音路径
            stringBuilder.append(link).append(channelSettings.soundPath);
        }
        return stringBuilder.toString();
    }

    /**
     * 创建或更新 Android 8.0 以上的通知渠道
     * <p>
     * 先尝试更新已有渠道，失败或不存在则创建新渠道。
     *
     * @param context   应用上下文
     * @param id        渠道ID
     * @param name      渠道名称
     * @param pImportance 重要性
     * @param flag      配置标志位
     * @param uri       声音uri
     * @param hasNotificationImportance 是否更新已有渠道的重要性
     * @return 成功返回 true
     */
    private static boolean createOrUpdateChannel(Context context, String id, CharSequence name, int pImportance, int flag, Uri uri, boolean hasNotificationImportance) {
        final String FAIL_ENABLE_VOICE = XorStringCodec.xorTransform("").intern();
        final String FAIL_ENABLE_VIBRATION = XorStringCodec.xorTransform("").intern();
        final String FAIL_NOTIFY_LIGHT_CPU = XorStringCodec.xorTransform("").intern();
        final String FAIL_NOTIFY_PIPLINE = XorStringCodec.xorTransform("").intern();
        final String NOTIFY_CHANNEL_REFRESH = XorStringCodec.xorTransform("").intern();
        final String COVER = XorStringCodec.xorTransform("").intern();
        final String INSERT = XorStringCodec.xorTransform("").intern();
        int sdkInt = Build.VERSION.SDK_INT;
        final String TAG = XorStringCodec.xorTransform("").intern();

        // 系统版本或目标版本低于 O 时不创建渠道
        if (sdkInt < Build.VERSION_CODES.O || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O) {
            Logger.d(TAG, XorStringCodec.xorTransform("").intern());
            return false;
        }
        try {
            // Any exception after the SDK check, including from the manager calls below, reaches
            // the outer handler and yields false.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(XorStringCodec.xorTransform("").intern());
            if (null == notificationManager) {
                Logger.ee(TAG, XorStringCodec.xorTransform("").intern());
                return false;
            }

            Logger.dd(TAG, INSERT + id + "");
            try {
                // 尝试查找并更新已存在的渠道
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(id);
                // An existing channel is renamed, given a new importance only when one was
                // requested, and re-submitted through createNotificationChannel. Its lights,
                // vibration and sound are not touched. An exception during this lookup is logged
                // and falls through to creating a new channel.
                if (null != notificationChannel) {
                    notificationChannel.setName(name);
                    if (hasNotificationImportance) {
                        notificationChannel.setImportance(pImportance);
                        Logger.dd(TAG, NOTIFY_CHANNEL_REFRESH + id + XorStringCodec.xorTransform("").intern() + pImportance);
                    }
                    // 更新渠道
                    notificationManager.createNotificationChannel(notificationChannel);
                    return true;
                }
            } catch (Throwable th) {
                Logger.w(TAG, COVER + th.getMessage());
            }

            // 创建新渠道
            NotificationChannel notificationChannelNew = new NotificationChannel(id, name, pImportance);
            // New channels are placed in one group labelled with the app's name.
            // getNotificationChannelGroup exists only from API 28, so on older devices the group
            // is submitted every time, which updates a group with the same id. If grouping fails,
            // the failure is logged and the channel is still created.
            String group = XorStringCodec.xorTransform("").intern();
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || notificationManager.getNotificationChannelGroup(group) == null) {
                    NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(group, ActionUtil.getAppLabel(context));
                    notificationManager.createNotificationChannelGroup(notificationChannelGroup);
                }
                notificationChannelNew.setGroup(group);
            } catch (Throwable th5) {
                Logger.ww(TAG, FAIL_NOTIFY_PIPLINE + th5.getMessage());
            }
            // 呼吸灯和震动
            boolean light = (flag & 4) != 0;
            // Bit 4 turns lights on and bit 2 turns vibration on. Each setter is wrapped
            // separately so one failure does not stop the others.
            try {
                notificationChannelNew.enableLights(light);
            } catch (Throwable th2) {
                Logger.ww(TAG, FAIL_NOTIFY_LIGHT_CPU + th2);
            }
            boolean vibration = (flag & 2) != 0;
            try {
                notificationChannelNew.enableVibration(vibration);
            } catch (Throwable th3) {
                Logger.ww(TAG, FAIL_ENABLE_VIBRATION + th3);
            }
            // 声音
            try {
                // 有自定义声音则设置；未开启默认声音则静音
                if (null != uri) {
                    // A resolved Uri sets a custom sound. With no Uri and bit 1 clear, the channel
                    // is made silent; with bit 1 set, the system default sound is left in place.
                    notificationChannelNew.setSound(uri, null);
                } else if ((flag & 1) == 0) {
                    notificationChannelNew.setSound(null, null);
                }
            } catch (Throwable th4) {
                Logger.ww(TAG, FAIL_ENABLE_VOICE + th4);
            }
            // The channel is created even if some optional setters failed. The method reports true
            // once the manager accepts it.
            notificationManager.createNotificationChannel(notificationChannelNew);
            return true;
        } catch (Throwable th6) {
            Logger.ee(TAG, XorStringCodec.xorTransform("").intern() + th6);
            return false;
        }
    }

    // ==================== 重要性映射（反向） ====================

    /**
     * 将 Android 重要性映射回自定义重要性
     * <p>
     * 与 {@link #mapImportance(int)} 对应
     *
     * @param androidImportance Android 原始重要性
     * @return 自定义重要性
     */
    public static int reverseImportance(int androidImportance) {
        // NONE (0) and MIN give -2, LOW gives -1, HIGH and MAX give 1, and DEFAULT or any other
        // value, such as IMPORTANCE_UNSPECIFIED, gives 0. Passing the result back through
        // mapImportance therefore turns NONE into MIN and MAX into HIGH.
        switch (androidImportance) {
            case NotificationManager.IMPORTANCE_NONE:
            case NotificationManager.IMPORTANCE_MIN:
                return -2;
            case NotificationManager.IMPORTANCE_LOW:
                return -1;
            case NotificationManager.IMPORTANCE_HIGH:
            case NotificationManager.IMPORTANCE_MAX:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * 根据渠道配置查找已存在的 NotificationChannel
     * <p>
     * 通过渠道 ID 在系统通知管理器中查找已存在的渠道并返回。
     *
     * @param context 应用上下文
     * @param channelSettings 渠道配置数据
     * @return 存在则返回 NotificationChannel，不存在或出错返回 null
     */
    private static NotificationChannel findChannel(Context context, ChannelSettings channelSettings) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        try {
            // Null is returned below API 26, for null settings or an empty id, when the manager is
            // unavailable, when the id is unknown, or on any exception.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Android 8.0 以下不支持渠道
                return null;
            }
            if (null == channelSettings) {
                return null;
            }
            String channelId = channelSettings.channelId;
            if (TextUtils.isEmpty(channelId)) {
                return null;
            }
            NotificationChannel notificationChannel = null;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(XorStringCodec.xorTransform("").intern());
            if (null != notificationManager) {
                notificationChannel = notificationManager.getNotificationChannel(channelId);
            }
            if (null == notificationChannel) {
                Logger.dd(TAG, XorStringCodec.xorTransform("").intern());
                return null;
            }
            final String found = XorStringCodec.xorTransform("").intern();
            // When an importance was requested, the mapped level is set on the returned object
            // before it is handed back. configureChannel then reads that value through
            // getImportance.
            if (channelSettings.hasImportance) {
                int pushImportance = mapImportance(channelSettings.importance);
                notificationChannel.setImportance(pushImportance);
                Logger.dd(TAG, found + channelId + XorStringCodec.xorTransform("").intern() + pushImportance);
            }
            Logger.dd(TAG, found + channelId);
            return notificationChannel;
        } catch (Throwable th) {
            Logger.e(TAG, XorStringCodec.xorTransform("").intern() + th);
        }
        return null;
    }

}
