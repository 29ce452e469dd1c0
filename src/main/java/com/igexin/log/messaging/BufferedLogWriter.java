/*
 * Holds log lines in memory until an IUserLoggerInterface is supplied, then forwards every line to
 * it with a fixed prefix. Before that, write and append add each line plus a separator to a
 * StringBuffer capped near 5120 characters. setUserLogger followed by flushPending drains the
 * backlog, and later writes drain it again before sending, so lines come out in arrival order.
 */
package com.igexin.log.messaging;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.sdk.IUserLoggerInterface;

public final class BufferedLogWriter implements LogWriter {
    public static final String EMPTY = "";
    private final StringBuffer buffer = new StringBuffer();
    /**
     * Null until a non-null logger is set; it can never go back to null.
     */
    private IUserLoggerInterface userLogger;

    private void flush() {
        if (buffer.length() > 0) {
            // String.split drops trailing empty strings, so the separator after the last line
            // yields no empty entry.
            if (buffer.toString().contains(XorStringCodec.xorTransform("").intern())) {
                String[] split = buffer.toString().split(XorStringCodec.xorTransform("").intern());
                for (String split1 : split) {
                    if (userLogger != null) {
                        userLogger.log(XorStringCodec.xorTransform("").intern() + split1);
                    }
                }
            } else {
                userLogger.log(XorStringCodec.xorTransform("").intern() + buffer.toString());
            }
            buffer.setLength(0);
        }
    }

    @Override
    public void flushPending() {
        // flush needs a non-null userLogger in its single-chunk branch, so the backlog stays
        // buffered until a logger exists.
        if (userLogger != null) {
            flush();
        }
    }

    @Override
    public void setUserLogger(IUserLoggerInterface iUserLoggerInterface) {
        if (iUserLoggerInterface != null) {
            userLogger = iUserLoggerInterface;
        }
    }

    @Override
    public void write(String log) {
        if (userLogger != null) {
            flush();
            userLogger.log(XorStringCodec.xorTransform("").intern() + log);
        } else {
            // Example: with 4900 buffered and a 300-character line, 5200 is not below 5120 and
            // 4900 + 135 = 5035 is not above it, so the line is silently dropped. With 5000
            // buffered, 5135 exceeds 5120 and the trailing pair of strings is added instead.
            if (buffer.length() + log.length() < 5120) {
                buffer.append(log).append(XorStringCodec.xorTransform("").intern());
            } else {
                // 缓存接近上限时只追加一次
                if (buffer.length() <= 5120) {
                    if (buffer.length() + 135 > 5120) {
                        buffer.append(XorStringCodec.xorTransform("").intern()).append(XorStringCodec.xorTransform("").intern());
                    }
                }
            }
        }
    }

    @Override
    public void append(String log) {
        // This always buffers, even with a logger set; the text waits for the next write or
        // flushPending.
        if (buffer.length() + log.length() < 5120) {
            buffer.append(log).append(XorStringCodec.xorTransform("").intern());
        } else {
            // 缓存接近上限时只追加一次
            if (buffer.length() <= 5120) {
                if (buffer.length() + 135 > 5120) {
                    buffer.append(XorStringCodec.xorTransform("").intern()).append(XorStringCodec.xorTransform("").intern());
                }
            }
        }
    }
}
