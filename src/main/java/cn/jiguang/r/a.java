/*
 * Keeps a per-network map of Bundles that is filled once when the class loads, and finds, checks
 * and clears a cached file described by a config object kept in preferences. The static
 * initializer calls loadBundles, which merges the map from NetworkHelper and then adds its own
 * bundle under network 1; the lookup a(int, int) reads from that map. On the file side, b parses
 * the stored config, a(Context, c, boolean) resolves the path with b.a and accepts the file only
 * if b's check passes, and a(Context, c) clears the stored value and deletes the file.
 */
package cn.jiguang.r;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.codec.ByteStringDecoder;
import cn.jiguang.util2.NetworkHelper;
import cn.jiguang.util2.PrefsStore;
import cn.jiguang.util2.StringCodec;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a {
    /**
     * This initializer must stay above the static block: field initializers and static blocks run
     * in source order, so loadBundles needs the map to exist already.
     */
    private static Map<Integer, Bundle> networkBundles = new ConcurrentHashMap<>();
    public static final String a_3;
    public static final String b_3;
    public static final String c_3;
    public static final String d;

    static {
        // Any failure inside loadBundles is swallowed there, so class loading always goes on to
        // the constants below.
        loadBundles();
        a_3 = ByteStringDecoder.decode(new byte[]{});
        b_3 = ByteStringDecoder.decode(new byte[]{});
        c_3 = ByteStringDecoder.decode(new byte[]{});
        d = ByteStringDecoder.decode(new byte[]{});
    }

    /**
     * Always asks for the digest check. Any throwable, including one from parsing the stored
     * config, is logged and turned into null.
     */
    public static File a(final Context context, final int currententVersion) {
        try {
            final cn.jiguang.s.c cacheConfigInfo = b(context, currententVersion);
            return a(context, cacheConfigInfo, true);
        } catch (final Throwable throwable) {
            final String message = new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(throwable.getMessage()).toString();
            cn.jiguang.u.b.e(XorStringCodec._se_v1("").intern(), message);
            return null;
        }
    }

    /**
     * Returns the file only when it exists, is readable and, if needCheckMD5 is set, its digest
     * matches cfg.t. Otherwise, or if resolving the path throws, it returns null. Field t both
     * names the file and gives the expected digest.
     */
    public static File a(final Context context, final cn.jiguang.s.c cfg, final boolean needCheckMD5) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String TAG_file = XorStringCodec._se_v1("").intern();

        if (cfg == null) {
            return null;
        }
        try {
            // 文件路径
            final File file = b.a(context, cfg.t, cfg.m, cfg.o);
            cn.jiguang.u.b.b(TAG, TAG_file + file);

            if (b.a(file, cfg, needCheckMD5)) {
                return file;
            }

        } catch (final Throwable throwable) {
            cn.jiguang.u.b.b(TAG, new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(throwable.getMessage()).toString());
        }

        return null;
    }


    /**
     * Maps currorcount 0..4 to one bundle key. Any other index is logged and gives an empty
     * string, and so does an unknown network.
     */
    public static String a(final int network, final int currorcount) {
        final String key;
        switch (currorcount) {
            case 0:
                key = XorStringCodec._se_v1("").intern();
                break;
            case 1:
                key = XorStringCodec._se_v1("").intern();
                break;
            case 2:
                key = XorStringCodec._se_v1("").intern();
                break;
            case 3:
                key = XorStringCodec._se_v1("").intern();
                break;
            case 4:
                key = XorStringCodec._se_v1("").intern();
                break;
            default:
                final String message = new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(currorcount).toString();
                cn.jiguang.u.b.e(XorStringCodec._se_v1("").intern(), message);
                return "";
        }

        // If the network's bundle lacks the chosen key, Bundle.getString gives null rather than an
        // empty string.
        return networkBundles.containsKey(Integer.valueOf(network)) ? networkBundles.get(Integer.valueOf(network)).getString(key) : "";
    }

    private static void loadBundles() {
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            cn.jiguang.u.b.b(TAG, XorStringCodec._se_v1("").intern());
            final Map<Integer, Bundle> map = NetworkHelper.getBundleMap();
            networkBundles.putAll(map);
            final Bundle bundle = new Bundle();
            bundle.putInt(XorStringCodec._se_v1("").intern(), 1);
            bundle.putString(XorStringCodec._se_v1("").intern(), "" + NetworkHelper.getIntField());
            // From here on, any failure (for example Class.forName throwing) skips the put below,
            // so network 1 keeps whatever the helper map supplied.
            final String class_getPackage = StringCodec.base64Decode(XorStringCodec._se_v1("").intern());
            bundle.putString(XorStringCodec._se_v1("").intern(), class_getPackage);

            final Class<?> BuildConfig = Class.forName(StringCodec.base64Decode(XorStringCodec._se_v1("").intern()));
            bundle.putString(XorStringCodec._se_v1("").intern(), BuildConfig.getCanonicalName());

            // Record the name of the first declared field whose type matches the expected type
            for (final Field field : BuildConfig.getDeclaredFields()) {
                final Class<?> fieldType = field.getType();
                final String valueString = StringCodec.base64Decode(XorStringCodec._se_v1("").intern());
                if (fieldType.getCanonicalName().equals(valueString)) {
                    cn.jiguang.u.b.b(TAG, XorStringCodec._se_v1("").intern() + field.getName());
                    bundle.putString(XorStringCodec._se_v1("").intern(), field.getName());
                    break;
                }
            }

            final String nounhex = StringCodec.base64Decode(XorStringCodec._se_v1("").intern());
            bundle.putString(XorStringCodec._se_v1("").intern(), nounhex);

            // Put after putAll, so this bundle replaces any network 1 entry from the helper map.
            networkBundles.put(1, bundle);
            cn.jiguang.u.b.b(TAG, XorStringCodec._se_v1("").intern() + networkBundles);
        } catch (final Throwable throwable) {
            return;
        }

    }

    public static void a(final Context context, final int currententVersion, final String value, final boolean commitNow) {
        PrefsStore.putValue(context, currententVersion, XorStringCodec._se_v1("").intern(), value, commitNow);
    }

    /**
     * Clears the stored value without waiting for the commit, using cfg.m as the version. It then
     * deletes the file on the path built from the same fields that a(Context, c, boolean) uses. A
     * failed delete and any throwable are ignored.
     */
    public static void a(final Context context, final cn.jiguang.s.c cfg) {
        try {
            cn.jiguang.u.b.b(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            PrefsStore.putValue(context, cfg.m, XorStringCodec._se_v1("").intern(), "", false);
            final File cacheFile = b.a(context, cfg.t, cfg.m, cfg.o);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        } catch (final Throwable throwable) {
            return;
        }

    }

    /**
     * Parses the stored string with c.a. The caller a(Context, int) catches anything this throws.
     */
    public static cn.jiguang.s.c b(final Context context, final int currententVersion) {
        return cn.jiguang.s.c.a(PrefsStore.getValue(context, currententVersion, XorStringCodec._se_v1("").intern()));
    }


}
