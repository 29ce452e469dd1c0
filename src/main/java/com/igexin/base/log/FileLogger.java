/*
 * Buffers log lines in memory while enabled, and registers itself with the shared LogFlusher on
 * construction. The flusher later drains `buffer` into a file whose path is `pathTemplate` after
 * date expansion. It reads `batchSize`, `intervalMillis`, `lastFlushTime` and `key` directly from
 * this object.
 */
package com.igexin.base.log;

import android.os.SystemClock;

import apkmanager.stringen.v1.XorStringCodec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileLogger implements Logger2 {

    final List<String> buffer = new CopyOnWriteArrayList<>();  // 本地日志缓存
    public String pathTemplate;  // 日志写入路径模版,支持时间通配符
    public int batchSize = 10;  // 缓存阈值达到[N]条后写入文件
    public long intervalMillis = 30 * 1000;  // 该等待周期后写入文件
    public String key;
    private final Pattern datePattern = Pattern.compile(XorStringCodec._se_v1("").intern());
    private final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Starts at construction, so the interval first counts from creation; the flusher resets it
     * after each flush attempt.
     */
    long lastFlushTime = SystemClock.elapsedRealtime();

    public FileLogger() {
        LogFlusher flusher = LogFlusher.getInstance();
        if (!flusher.writers.contains(this)) {
            flusher.writers.add(this);
        }
    }

    /**
     * Only the first match of `datePattern` is used. Its group 2 is the SimpleDateFormat pattern,
     * and the current time formatted with it replaces the first text matched by the second regex.
     * If anything fails, such as an invalid pattern, the error is printed and the template is
     * returned unchanged.
     */
    final String formatPath(String pathTemplate) {
        try {
            Matcher matcher = datePattern.matcher(pathTemplate);
            if (matcher.find()) {
                SimpleDateFormat sdf = new SimpleDateFormat(matcher.group(2));
                pathTemplate = pathTemplate.replaceFirst(XorStringCodec._se_v1("").intern(), sdf.format(new Date()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return pathTemplate;
    }

    @Override
    public void log(String log) {
        // While disabled, lines are dropped rather than queued, and the flusher also skips this
        // logger.
        if (isEnabled()) {
            buffer.add(log);
        }
    }

    @Override
    public void enableLog(boolean enable) {
        enabled.set(enable);
    }

    @Override
    public boolean isEnabled() {
        return enabled.get();
    }
}
