package cn.jiguang.control2;

import apkmanager.stringen.v1.XorStringCodec;

/**
 * A checked exception that carries an integer code along with its message. toString puts the code
 * before the localized message.
 */
public class ErrorCodeException extends Exception {
    /**
     * This field is public and final, so reading it gives the same value as getErrorCode.
     */
    public final int errorCode;

    public ErrorCodeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String toString() {
        return new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.errorCode).append(XorStringCodec.xorTransform("").intern()).append(getLocalizedMessage()).toString();
    }
}
