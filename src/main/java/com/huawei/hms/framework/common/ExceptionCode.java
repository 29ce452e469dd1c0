/*
 * Turns a request exception into a numeric error code chosen by the exception's type, so failures
 * can be reported as plain numbers.
 */
package com.huawei.hms.framework.common;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Error codes reported for request failures.
 */
public class ExceptionCode {
    public static final int UNKNOWN_HOST = 10001;
    public static final int CONNECT_FAILED = 10002;
    public static final int SOCKET_TIMEOUT = 10003;
    public static final int SSL_ERROR = 10004;
    public static final int NETWORK_IO_EXCEPTION = 10005;
    public static final int UNKNOWN = 10099;

    /**
     * Order matters because each of the first four types is a subclass of IOException, so testing
     * IOException first would swallow them. For example, a SocketTimeoutException gives 10003, a
     * plain IOException gives 10005, and null or any non-IO exception gives 10099.
     */
    public static int getErrorCodeFromException(Exception exception) {
        if (exception instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        }
        if (exception instanceof ConnectException) {
            return CONNECT_FAILED;
        }
        if (exception instanceof SocketTimeoutException) {
            return SOCKET_TIMEOUT;
        }
        if (exception instanceof SSLException) {
            return SSL_ERROR;
        }
        if (exception instanceof IOException) {
            return NETWORK_IO_EXCEPTION;
        }
        return UNKNOWN;
    }
}
