/*
 * Formats dates and computes timestamps through per-thread SimpleDateFormat instances, because one
 * SimpleDateFormat must not be used by several threads at once. getFormat keeps one ThreadLocal
 * holder per pattern in formatCache, so each thread lazily builds its own English-locale formatter
 * for each pattern it asks for. rootFormat is a separate per-thread formatter fixed to Locale.ROOT
 * and the class time zone.
 */
package cn.jiguang.util;

import apkmanager.stringen.v1.XorStringCodec;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class DateUtils {

    /**
     * <p> <em>时间格式</em></p>
     */
    private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> formatCache = new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();
    public static String defaultPattern = XorStringCodec.xorTransform("").intern();
    private final static Object lock = new Object();
    /**
     * Applied only to rootFormat and currentDate; formatters from getFormat keep the JVM default
     * zone.
     */
    private final static TimeZone timeZone = TimeZone.getTimeZone(XorStringCodec.xorTransform("").intern());
    private final static ThreadLocal<SimpleDateFormat> rootFormat = new ThreadLocal<SimpleDateFormat>() {


        protected SimpleDateFormat createRootFormat() {
            SimpleDateFormat format = new SimpleDateFormat(
                    XorStringCodec.xorTransform("").intern(), Locale.ROOT);
            format.setTimeZone(timeZone);
            return format;
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createRootFormat();
        }
    };

    /**
     * On a thread's first get(), initialValue builds a new formatter for the stored pattern; no
     * time zone is set, so it formats in the default zone.
     */
    private static class PatternFormatHolder extends ThreadLocal<SimpleDateFormat> {
        private String pattern;

        PatternFormatHolder(String pattern) {
            this.pattern = pattern;
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat(pattern, Locale.ENGLISH);
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    }

    public static String formatNow() {
        return getFormat(XorStringCodec.xorTransform("").intern()).format(new Date());
    }

    public static String formatDate(Date date) {
        return rootFormat.get().format(date);
    }

    /**
     * 计算指定天数后的时间戳
     */
    public static long millisAfterDays(int days) {
        // Uses the default zone and locale; adding to DAY_OF_YEAR rolls over months and years, so
        // adding 1 on the last day of a year gives the first day of the next year at the same
        // clock time, and a negative count moves back.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime().getTime();
    }

    public static SimpleDateFormat getFormat(String pattern) {
        ThreadLocal<SimpleDateFormat> local = formatCache.get(pattern);
        if (local == null) {
            synchronized (lock) {
                // The second lookup under the lock keeps two threads racing on a new pattern from
                // each putting a holder, which would replace the first one.
                local = formatCache.get(pattern);
                if (local == null) {
                    local = new PatternFormatHolder(pattern);
                    formatCache.put(pattern, local);
                }
            }
        }

        return local.get();
    }


    /**
     * 获取当前时间，并格式化
     *
     * @return 当前时间的格式化字符串
     */
    public static String formatCurrent() {
        return getFormat(XorStringCodec.xorTransform("").intern()).format(new Date());
    }

    public static Date currentDate() {
        // A Date holds only an instant, so the zone given to Calendar does not change the result;
        // it is the current moment.
        return Calendar.getInstance(timeZone).getTime();
    }

}
