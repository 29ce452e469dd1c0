/*
 * Works out a mode value once from two string properties read through SystemInfo.callStringMethod
 * and keeps it in a static cache. The result is 0 only when both values equal their expected
 * strings. Any mismatch gives 1.
 */
package com.huawei.updatesdk.device.info;

import apkmanager.stringen.v1.XorStringCodec;

public class ModeDetector
{
    /**
     * -1 means the mode is not worked out yet. detect() replaces it with 0 or 1, and later calls
     * return it without reading the properties again.
     */
    private static int cached = -1;

    public static int detect() {
        if (cached == -1) {
            String firstValue = SystemInfo.callStringMethod(XorStringCodec.xorTransform("")
                    .intern(), "");
            int mode = 1;
            String firstExpected = XorStringCodec.xorTransform("")
                    .intern();
            if (firstExpected.equals(firstValue)) {
                String secondValue = SystemInfo.callStringMethod(XorStringCodec.xorTransform("")
                        .intern(), "");
                String secondExpected = XorStringCodec.xorTransform("")
                        .intern();
                // This is reached only when the first value matched. A mismatch here, or at the
                // first check, leaves mode at 1.
                mode = (!secondExpected.equals(secondValue)) ? 1 : 0;
            }
            cached = mode;
        }
        return cached;
    }
}
