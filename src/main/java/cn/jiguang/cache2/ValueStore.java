/*
 * Keeps one encrypted text value in a private SharedPreferences file. `read` decrypts it, or when
 * it is empty reads two older `PrefsStore` settings and, in the main process, copies the value
 * into the new file and clears those settings. `write` is allowed only when
 * `ServiceRouter.isMainProcess` reports true. Any other caller gets false, and the call site's
 * stack trace is logged and reported.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.appinfo2.ServiceRouter;
import cn.jiguang.config.SdkConfig;
import cn.jiguang.control3.Logger2;
import cn.jiguang.report2.ExceptionReporter;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.CryptoUtil;

public final class ValueStore {

    /**
     * Returns "" rather than null when no context can be resolved.
     */
    public static String read(Context context) {
        Context resolveContext = resolveContext(context);
        if (resolveContext == null) {
            return "";
        }

        SharedPreferences prefs = prefs(resolveContext);
        String raw = prefs.getString(XorStringCodec.xorTransform("").intern(), "");
        if (!TextUtils.isEmpty(raw)) {
            // A stored value that fails to decrypt yields "" and does not fall back to the older
            // settings.
            String content = CryptoUtil.decryptString(raw, SdkConfig.cryptoKey);
            return content != null ? content : "";
        }

        // Fall back to the older storage and move the value over when allowed
        String legacy = readFallback(resolveContext);
        // Migration goes through `write`, which refuses outside the main process, so it is checked
        // here first to avoid a reported refusal on every read.
        if (!TextUtils.isEmpty(legacy) && isEnabled(resolveContext)) {
            storeValue(resolveContext, legacy);
        }
        return legacy;
    }

    /**
     * Returns the result of `commit`, so true means the value was written synchronously to disk.
     */
    public static boolean write(Context context, String value) {
        Context resolveContext = resolveContext(context);
        String scope = XorStringCodec.xorTransform("").intern();
        if (!checkPermitted(resolveContext, scope)) {
            return false;
        }

        // An empty or null value is stored as "" without encryption, and `read` treats that as
        // absent.
        String content = TextUtils.isEmpty(value) ? "" : CryptoUtil.encryptString(value, SdkConfig.cryptoKey);
        return prefs(resolveContext).edit().putString(XorStringCodec.xorTransform("").intern(), content).commit();
    }

    private static void resetStore(Context context) {
        String module = XorStringCodec.xorTransform("").intern();
        try {
            PrefsStore.put(
                    context,
                    Setting.stringOption25().setValue(null),
                    Setting.stringOption26().setValue(null)
            );
            Logger2.debug(module, XorStringCodec.xorTransform("").intern());
        } catch (Throwable throwable) {
            Logger2.warn(module, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(throwable.getMessage()).toString());
        }
    }

    /**
     * Clears the older settings only after a successful write, so a failed write leaves the value
     * recoverable on the next read.
     */
    private static void storeValue(Context context, String value) {
        boolean result = write(context, value);
        String message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(result).toString();
        Logger2.debug(XorStringCodec.xorTransform("").intern(), message);
        if (result) {
            resetStore(context);
        }
    }

    /**
     * Tries the encrypted setting first; if it is empty or decrypts to empty, the second setting
     * is returned as stored, without decryption.
     */
    private static String readFallback(Context context) {
        String stored = "";
        try {
            stored = PrefsStore.get(context, Setting.stringOption25());
            if (!TextUtils.isEmpty(stored)) {
                String value = CryptoUtil.decryptString(stored, SdkConfig.cryptoKey);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }

            stored = PrefsStore.get(context, Setting.stringOption26());
            return stored != null ? stored : "";
        } catch (Throwable throwable) {
            String message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(throwable.getMessage()).toString();
            Logger2.fileWarn(XorStringCodec.xorTransform("").intern(), message);
            return "";
        }
    }

    /**
     * A null context is refused before the process check.
     */
    private static boolean checkPermitted(Context context, String target) {
        if (context == null) {
            return false;
        }
        if (isEnabled(context)) {
            return true;
        }

        String stack = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(target).append(XorStringCodec.xorTransform("").intern()).toString();
        // Created only to capture the caller's stack for the log and exception report; it is never
        // thrown.
        Throwable throwable = new Throwable();
        stack += XorStringCodec.xorTransform("").intern() + Log.getStackTraceString(throwable);
        Logger2.fileError(XorStringCodec.xorTransform("").intern(), stack);
        ExceptionReporter.reportException(context, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(target).toString(), throwable);
        return false;
    }

    private static boolean isEnabled(Context context) {
        try {
            return ServiceRouter.isMainProcess(context);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * With a null argument the result may still be null if `AppContext` holds none, which `read`
     * and `checkPermitted` check.
     */
    private static Context resolveContext(Context context) {
        if (context == null) {
            return AppContext.getContext();
        }
        Context resolveContext = context.getApplicationContext();
        return resolveContext != null ? resolveContext : context;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(XorStringCodec.xorTransform("").intern(), Context.MODE_PRIVATE);
    }
}
