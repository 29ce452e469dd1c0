/*
 * Tests wall-clock expiry times in milliseconds against System.currentTimeMillis, treating a null
 * time as already expired.
 */
package com.huawei.hms.framework.network.grs.h;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.Logger;

public class ExpiryUtils {
    private static final String a = "";

    public static boolean isExpired(Long expirationTime) {
        if (expirationTime == null) {
            Logger.v(a, XorStringCodec.xorTransform("").intern());
            return true;
        }

        try {
            long now = System.currentTimeMillis();
            // The sign of the difference decides, and zero counts as still valid: an expiry of
            // 5000 checked at 5000 gives 0 and returns false.
            if (expirationTime - now >= 0) {
                Logger.v(a, XorStringCodec.xorTransform("").intern());
                return false;
            } else {
                Logger.v(a, XorStringCodec.xorTransform("").intern());
            }
        } catch (NumberFormatException e) {
            Logger.v(a, XorStringCodec.xorTransform("").intern());
        }

        return true;
    }

    /**
     * Reports whether exp falls before now plus time; with exp = now + 5000 and time = 10000, exp
     * - (now + 10000) is -5000, so it counts as expiring within the window.
     */
    public static boolean isExpiredWithin(Long exp, long time) {
        if (exp == null) {
            Logger.v(a, XorStringCodec.xorTransform("").intern());
            return true;
        }

        try {
            long now = System.currentTimeMillis();
            if (exp - (now + time) >= 0) {
                Logger.v(a, XorStringCodec.xorTransform("").intern());
                return false;
            }
        } catch (NumberFormatException e) {
            Logger.v(a, XorStringCodec.xorTransform("").intern());
        }

        return true;
    }

}
