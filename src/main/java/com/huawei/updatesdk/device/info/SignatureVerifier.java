/*
 * Checks whether the string from SystemInfo.callStringMethod equals a decoded expected value,
 * caching the last read so a confirmed match skips later lookups.
 */
package com.huawei.updatesdk.device.info;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.log.UpdateLog;

public class SignatureVerifier {

    // Last value read through SystemInfo; a match with the expected value skips the lookup.
    private static String cachedValue = "";

    public static boolean verify() {
        String str = XorStringCodec.xorTransform("").intern();
        if (str.equals(cachedValue)) {
            return true;
        }

        String data = SystemInfo.callStringMethod(XorStringCodec.xorTransform("").intern(), "");
        // Stored even when empty or mismatched, so only a matching value lets later calls return
        // early.
        cachedValue = data;
        UpdateLog.logInfo(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + data);
        if (!TextUtils.isEmpty(data)) {
            return str.equals(data);
        }

        return false;
    }
}
