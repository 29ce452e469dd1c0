/*
 * Maps numeric push error codes to named constants, each of which can be turned into an
 * ApiException.
 */
package com.huawei.hms.aaid.constant;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

/**
 * The push service's known error codes; any other code is ERROR_UNKNOWN.
 */
public enum ErrorEnum {
    ERROR_UNKNOWN(-1, "unknown error");

    private final int externalCode;
    private final String message;

    ErrorEnum(int externalCode, String message) {
        this.externalCode = externalCode;
        this.message = message;
    }

    /**
     * Linear scan over all constants; the first whose code equals the given one wins.
     */
    public static ErrorEnum fromCode(int code) {
        for (ErrorEnum value : values()) {
            if (value.externalCode == code) {
                return value;
            }
        }
        return ERROR_UNKNOWN;
    }

    /**
     * Builds a new exception on each call, carrying this constant's code and message in its
     * status.
     */
    public ApiException toApiException() {
        return new ApiException(new Status(externalCode, message));
    }
}
