/*
 * Turns download progress and byte counts into display strings. It computes a clamped integer
 * percentage, formats it for the locale and picks a size string resource by size range.
 */
package com.huawei.updatesdk.network;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class FormatUtils {
    /**
     * Rounds to the nearest whole percent and caps the result at 100. For example, 512 of 2048
     * gives 25, and 3000 of 2000 gives 100. A total of zero or less returns 0 rather than
     * dividing.
     */
    public static int toPercent(long downSize, long downTotalSize) {
        if (downTotalSize <= 0) {
            return 0;
        } else {
            int percent = (int) Math.round((downSize / (double) downTotalSize) * 100);
            return Math.min(percent, 100);
        }
    }

    public static String formatPercent(int percent) {
        // A percent format multiplies by 100 itself, so the percent is divided by 100 first. For
        // example, 25 becomes 0.25, which formats as 25% in English locales.
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(0);
        return nf.format(percent / 100d);
    }

    public static String formatSize(Context context, long size) {
        String key = XorStringCodec._se_v1("").intern();
        if (size == 0) {
            int id = ResourceUtils.lookupResourceId(context, key);
            return context.getString(id, XorStringCodec._se_v1("").intern());
        }

        DecimalFormat format = null;

        // Thresholds of roughly 0.1 MB and 0.01 MB
        if (size > 104857L) {
            format = new DecimalFormat(XorStringCodec._se_v1("").intern());
        } else if (size > 10485L) {
            format = new DecimalFormat(XorStringCodec._se_v1("").intern());
        }

        if (null != format) {
            int id = ResourceUtils.lookupResourceId(context, key);
            // Bytes are converted to megabytes by dividing by 1048576. For example, 5242880 bytes
            // gives 5.0 before the pattern is applied.
            return context.getString(id, format.format(size / (1024d * 1024d)));
        }

        int id = ResourceUtils.lookupResourceId(context, key);
        return context.getString(id, XorStringCodec._se_v1("").intern());
    }

    /**
     * A null list counts as empty.
     */
    public static boolean isListEmpty(List list) {
        boolean isEmpty = true;
        if (list != null && list.size() > 0) {
            isEmpty = false;
        }
        return isEmpty;
    }
}
