/*
 * Computes a device identifier once and caches it in a static field. getDeviceId uses a
 * serial-based id when a system property read through SystemPropertyReader is non-empty. Otherwise
 * it uses a telephony id taken from a reflective static call or from TelephonyManager.
 * Intermediate values are logged through DebugLogger.
 */
package com.meizu.cloud.pushsdk.log;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.log.reflect.InvokeResult;
import com.meizu.cloud.pushsdk.log.reflect.ReflectInvoker;

public class DeviceIdHelper {
    private static String cachedDeviceId = "";

    public static String getDeviceId(Context context) {
        // An empty or null cache means the id is not yet computed. A null result from either path
        // is stored, so the lookup runs again on the next call.
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        if (!isSerialMissing()) {
            cachedDeviceId = buildSerialDeviceId(context);
        } else {
            cachedDeviceId = getTelephonyDeviceId(context);
        }
        return cachedDeviceId;
    }

    public static boolean isSerialMissing() {
        String property = SystemPropertyReader.getSystemProperty(XorStringCodec._se_v1("").intern());
        String logTag = XorStringCodec._se_v1("").intern();
        // Null and empty property values both count as missing.
        if (TextUtils.isEmpty(property)) {
            DebugLogger.i(logTag, XorStringCodec._se_v1("").intern());
            return true;
        }
        DebugLogger.i(logTag, XorStringCodec._se_v1("").intern() + property);
        return false;
    }

    public static String getTelephonyDeviceId(Context context) {
        String deviceId = null;
        try {
            InvokeResult<String> invokeResult = ReflectInvoker.forName(XorStringCodec._se_v1("").intern())
                                                             .method(XorStringCodec._se_v1("").intern(), new Class[0])
                                                             .invokeStatic();
            // The reflective result is used only when the call succeeded and returned non-empty
            // text. Otherwise TelephonyManager is asked, and a null service leaves the id null.
            if (invokeResult.success && !TextUtils.isEmpty(invokeResult.value)) {
                deviceId = invokeResult.value;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(XorStringCodec._se_v1("").intern());
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getExtraId(Context context) {
        return null;
    }

    private static String buildSerialDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();
        String serialId = Build.SERIAL;
        String logTag = XorStringCodec._se_v1("").intern();
        DebugLogger.i(logTag, XorStringCodec._se_v1("").intern() + serialId);
        // Yields the serial plus the extra id, uppercased with a substring removed, only when both
        // are non-empty; every other case returns null.
        if (!TextUtils.isEmpty(serialId)) {
            sb.append(serialId);
            String extraId = getExtraId(context);
            DebugLogger.e(logTag, XorStringCodec._se_v1("").intern() + extraId);
            if (!TextUtils.isEmpty(extraId)) {
                sb.append(extraId.replace(XorStringCodec._se_v1("").intern(), "").toUpperCase());
                return sb.toString();
            }
        }
        return null;
    }
}
