/*
 * Turns a time string into epoch milliseconds using SimpleDateFormat instances cached per pattern
 * in a shared map. Each cached DateFormatHolder hands every thread its own formatter, because one
 * SimpleDateFormat must not be shared between threads.
 */
package cn.jpush.android.receiver;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AdTimeUtil {

    private static final Object lock = new Object();
    private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> dateFormatCache = new ConcurrentHashMap();

    public static SimpleDateFormat getDateFormat(String pattern) {
        ThreadLocal<SimpleDateFormat> threadLocal = dateFormatCache.get(pattern);
        if (threadLocal == null) {
            // Double-checked: the unlocked read serves the common case, and the second read under
            // the lock stops two threads from each storing a holder for the same pattern.
            synchronized (lock) {
                threadLocal = dateFormatCache.get(pattern);
                if (threadLocal == null) {
                    threadLocal = new DateFormatHolder(pattern);
                    dateFormatCache.put(pattern, threadLocal);
                }
            }
        }
        return threadLocal.get();
    }

    /**
     * Returns -1 for empty input or text that does not match the fixed pattern; only
     * ParseException is absorbed.
     */
    public static long parseTimeMillis(String time) {
        if (!TextUtils.isEmpty(time)) {
            try {
                return getDateFormat(XorStringCodec._se_v1("").intern()).parse(time).getTime();
            } catch (ParseException e) {
            }

        }

        return -1L;
    }

    private static class DateFormatHolder extends ThreadLocal<SimpleDateFormat> {
        private String pattern;

        DateFormatHolder(String pattern) {
            this.pattern = pattern;
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat(this.pattern, Locale.ENGLISH);
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    }
}
