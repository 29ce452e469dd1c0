/*
 * Resolves the name of the current process and caches it in a static field. getProcessName tries
 * three sources in order and stops at the first non-empty result: the platform API on Android 9
 * and later, a reflective call to a static no-argument method, and a fixed file read byte by byte.
 * When all three fail it stores the empty string, which the empty check at the top does not count
 * as cached, so later calls retry the whole chain.
 */
package cn.jpush.android.receiver;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

import java.io.FileInputStream;
import java.lang.reflect.Method;

public class ProcessNameUtils {
    /**
     * Shared by all callers; null or empty means not yet resolved.
     */
    private static String processName = null;

    @TargetApi(Build.VERSION_CODES.P)
    private static String getProcessNameFromApi() {
        // This runtime check guards the API 28 call on older devices; the TargetApi annotation
        // only silences lint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = getProcessNameFromApi();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = getProcessNameFromReflection();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = readProcessNameFromFile();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = "";
        return processName;
    }


    private static String getProcessNameFromReflection() {
        try {
            // Passing false loads the class without running its static initializers.
            Class<?> activityThreadClazz = Class.forName(XorStringCodec._se_v1("").intern(), false, Application.class.getClassLoader());
            Method method = activityThreadClazz.getDeclaredMethod(XorStringCodec._se_v1("").intern());
            method.setAccessible(true);
            // A null receiver works because the method is static; a non-String result, including
            // null, falls through to return null.
            Object object = method.invoke(null);
            if (object instanceof String) return (String) object;
        } catch (Throwable e) {
            Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
        }
        return null;
    }

    // reads up to 256 bytes, stopping at the first zero byte
    private static String readProcessNameFromFile() {
        FileInputStream in = null;
        try {
            String fn = XorStringCodec._se_v1("").intern();
            in = new FileInputStream(fn);
            byte[] buffer = new byte[256];
            int len1 = 0;
            int b;
            // read returns -1 at end of stream, so the > 0 test stops the loop at end of file as
            // well as at a zero byte; because the length is tested second, one byte past the
            // buffer may be read and dropped.
            while ((b = in.read()) > 0 && len1 < buffer.length) {
                buffer[len1++] = (byte) b;
            }
            if (len1 > 0) {
                return new String(buffer, 0, len1, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
        } finally {
            try {
                if (in != null) in.close();
            } catch (Throwable e) {
            }
        }
        // Every error, including a missing file, lands here as the empty string.
        return "";
    }
}
