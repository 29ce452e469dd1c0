/*
 * Hands out a SimpleDateFormat per pattern and per thread, because one SimpleDateFormat must not
 * be shared across threads. A concurrent map keyed by pattern holds one ThreadLocal per pattern.
 * getFormat creates that ThreadLocal lazily under a lock, and each thread then builds its own
 * English-locale formatter on its first get.
 */
package cn.jiguang.util2;

import apkmanager.stringen.v1.XorStringCodec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DateFormatCache
{
    private static final Object lock;
    private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> formatCache;

    public static String formatTime(long timeMills)
    {
        // Formats a millisecond epoch time with one fixed pattern, using this thread's cached
        // formatter.
        return getFormat(XorStringCodec.xorTransform("").intern()).format(new Date(timeMills));
    }

    public static SimpleDateFormat getFormat(String timeFormat)
    {
        ThreadLocal<SimpleDateFormat> simpleDateFormats = formatCache.get(timeFormat);
        if (simpleDateFormats == null)
        {
            synchronized (lock)
            {
                // Second read under the lock: two threads that both saw null above get only one
                // holder put for the pattern.
                simpleDateFormats = formatCache.get(timeFormat);
                if (simpleDateFormats == null)
                {
                    simpleDateFormats = new FormatHolder(timeFormat);
                    formatCache.put(timeFormat, simpleDateFormats);
                }
            }
        }
        // initialValue runs on this thread's first get for this pattern, so each thread builds its
        // formatter once and reuses it.
        return simpleDateFormats.get();
    }

    static
    {
        lock = new Object();
        formatCache = new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();
    }

    private static class FormatHolder extends ThreadLocal<SimpleDateFormat>
    {
        private String pattern;

        FormatHolder(String timeFormat)
        {
            pattern = timeFormat;
        }

        protected SimpleDateFormat createFormat()
        {
            // Locale.ENGLISH keeps month and day names independent of the device locale.
            return new SimpleDateFormat(pattern, Locale.ENGLISH);
        }

        @Override
        protected SimpleDateFormat initialValue()
        {
            return createFormat();
        }
    }
}
