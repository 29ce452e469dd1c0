/*
 * Signals that a response body went past its byte limit, keeping both the count reached and the
 * limit.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.IOException;

/**
 * 当响应体大小超过限制时抛出的异常
 *
 */
public final class ResponseTooLargeException extends IOException {

    private final long actualSize;
    private final long maxSize;

    public ResponseTooLargeException(long actualSize, long maxSize) {
        // The limit appears in whole mebibytes by integer division, so 10485760 gives 10, while
        // the actual size stays in bytes.
        super(XorStringCodec._se_v1("").intern() + (maxSize / 1024 / 1024)
                + XorStringCodec._se_v1("").intern() + actualSize
                + XorStringCodec._se_v1("").intern());
        this.actualSize = actualSize;
        this.maxSize = maxSize;
    }

}
