/*
 * Detects when the device's brand-and-model identity changes and wipes locally stored state when
 * it does. checkAndSync hashes the brand and model identifiers and compares the digest with one
 * saved in PrefsStore. It only does this when RemoteSwitch.isEnabled() or the static changed flag
 * is set. cachedCount mirrors a stored integer that getCachedCount loads lazily.
 */
package cn.jiguang.appinfo2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.RecordStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control3.Logger2;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.prefs.PrefCache;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.HashUtils;

public class IdentitySync {
    /**
     * True forces the next enabled-or-forced check to reset state even when the digest matches.
     */
    public static volatile boolean changed = false;
    private static long ONE_DAY_MILLIS = 1000L * 60L * 60L * 24L;
    private static Integer cachedCount;

    public static int getCachedCount(Context ctx) {
        if (cachedCount == null) {
            cachedCount = PrefsStore.get(ctx, Setting.intOption05());
        }
        return cachedCount;
    }

    public static void resetCachedCount(Context ctx) {
        Setting[] settings = { Setting.intOption05().setValue(0) };
        PrefsStore.put(ctx, settings);
        cachedCount = 0;
    }

    public static String emptyString = "" + "";

    public static boolean checkAndSync(Context ctx) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String md5Prefix = XorStringCodec._se_v1("").intern();
        final String cachePrefix = XorStringCodec._se_v1("").intern();
        final String changedPrefix = XorStringCodec._se_v1("").intern();
        final String enablePrefix = XorStringCodec._se_v1("").intern();

        try {
            boolean enable = RemoteSwitch.isEnabled();
            Logger2.debug(TAG, enablePrefix + enable);
            Logger2.debug(TAG, changedPrefix + changed);
            if (enable || changed) {
                String cache = PrefsStore.get(ctx, Setting.stringOption05());
                String md5 = HashUtils.digestHexOfString(
                        AppUtils.getInstance().getBrandIdentifier(ctx)
                                + AppUtils.getInstance().getModelIdentifier(ctx));

                Logger2.debug(TAG, cachePrefix + cache);
                Logger2.debug(TAG, md5Prefix + md5);

                // With no saved digest and no forced reset, the first run only records a baseline
                // and returns false.
                if (TextUtils.isEmpty(cache) && !changed) {
                    // 尚无缓存标识时只保存当前md5
                    if (!TextUtils.isEmpty(md5)) {
                        PrefsStore.put(ctx, Setting.stringOption05().setValue(md5));
                    }
                } else if ((!TextUtils.isEmpty(md5) || changed) && (!TextUtils.equals(cache, md5) || changed)) {
                    // 标识变化或被强制要求时，清除本地状态
                    changed = false;

                    // Reached when the digest is non-empty and differs from the saved one, or when
                    // changed forces it. For example, saved A and current B resets, while A and A
                    // with changed false does not. changed was cleared just above, so a forced
                    // reset runs only once.
                    Logger2.debug(TAG, XorStringCodec._se_v1("").intern());
                    RecordStore.clearRecord(ctx, true);

                    PrefsStore.put(ctx, Setting.intOption05().setValue(1));
                    cachedCount = 1;

                    // Saving the new digest makes later calls see a match and skip this reset.
                    PrefsStore.put(ctx, Setting.stringOption05().setValue(md5));

                    PrefCache.clearAll(ctx);

                    AppUtils.resetInstance();

                    FileUtils.deletePrivate(XorStringCodec._se_v1("").intern());

                    // 清除其他缓存值
                    PrefsStore.put(ctx, Setting.stringOption31().setValue(null));
                    PrefsStore.put(ctx, Setting.stringOption27().setValue(null));
                    PrefsStore.put(ctx, Setting.stringOption28().setValue(null));
                    PrefsStore.put(ctx, Setting.stringOption15().setValue(null));

                    DeviceInfo.reset(ctx);

                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            Logger2.error(TAG, XorStringCodec._se_v1("").intern() + e);
            // Any failure, including one partway through the reset, returns false, the same as no
            // change.
            return false;
        }
    }
}
