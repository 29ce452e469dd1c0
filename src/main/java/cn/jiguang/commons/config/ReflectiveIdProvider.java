/*
 * Obtains an identifier by loading a provider class whose name is decrypted at run time and
 * creating it with its no-argument constructor. It then invokes a named method that takes a
 * Context. The first non-empty String result is cached in a static field, so later calls skip
 * reflection. An empty or non-String result leaves the cache null, so the next call tries again.
 * Any failure is logged and yields an empty string.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.lang.reflect.Method;

public final class ReflectiveIdProvider {
    private static String cachedId = null;
    private static String cachedMethodName = null;
    private static String cachedProviderName = null;

    private static Class<?> loadProviderClass(Context context, String name) throws ClassNotFoundException {
        // Null or blank names are rejected before any lookup is made.
        if (name == null || name.trim().length() == 0) {
            throw new ClassNotFoundException(XorStringCodec._se_v1("").intern());
        }
        boolean useLoader = context != null;
        String tag = XorStringCodec._se_v1("").intern();
        // On API 29+ the context's class loader is tried before Class.forName
        boolean fallback = useLoader && Build.VERSION.SDK_INT >= 29;
        if (!fallback) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException thr) {
                // useLoader is put into the message to record whether a context was supplied.
                String detail = String.format(XorStringCodec._se_v1("").intern(), useLoader, thr.getLocalizedMessage());
                Logger3.logWarnQuiet(tag, detail);
                throw new ClassNotFoundException(XorStringCodec._se_v1("").intern(), thr);
            }
        }
        try {
            return context.getClassLoader().loadClass(name);
        } catch (ClassNotFoundException thr2) {
            String detail2 = new StringBuilder(XorStringCodec._se_v1("").intern()).append(thr2.getMessage()).toString();
            Logger3.logWarnQuiet(tag, detail2);
            // When the context's loader fails, Class.forName is tried next, and the method throws
            // only if both lookups fail.
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException thr3) {
                String detail3 = String.format(XorStringCodec._se_v1("").intern(), useLoader, thr3.getLocalizedMessage());
                Logger3.logWarnQuiet(tag, detail3);
                throw new ClassNotFoundException(XorStringCodec._se_v1("").intern(), thr3);
            }
        }
    }

    public static String getIdentifier(Context context) {
        try {
            if (cachedId == null) {
                Class<?> cls = loadProviderClass(context, AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.key));
                // Needs an accessible no-argument constructor; failures from it land in the catch
                // below.
                Object provider = cls.newInstance();
                Method method = cls.getMethod(AesCipher.decrypt(XorStringCodec._se_v1("").intern(), Config.key), Context.class);
                Object value = method.invoke(provider, context);
                if (value instanceof String && !TextUtils.isEmpty((String) value)) {
                    cachedId = (String) value;
                }
            }
            // cachedId is only ever set to a non-empty value, so this returns "" only while the
            // cache is still null, for example after a provider returned "".
            return TextUtils.isEmpty(cachedId) ? "" : cachedId;
        } catch (Throwable thr) {
            String msg = new StringBuilder(XorStringCodec._se_v1("").intern()).append(thr.getMessage()).toString();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), msg);
            return "";
        }
    }
}
