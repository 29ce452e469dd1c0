/*
 * Holds one pushed entry as a numeric code with text and extra strings, all public and mutable,
 * and renders it on one line for logging.
 */
package cn.jpush.android.model;

import apkmanager.stringen.v1.XorStringCodec;

public class PushRecord {
    public int code;
    public String text;
    public String extra;

    public PushRecord(int code, String text, String extra) {
        this.code = code;
        this.text = text;
        this.extra = extra;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // Joins code, text and extra between fixed separators; a null text or extra appears as the
        // word null.
        StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
        sb.append(code).append(XorStringCodec._se_v1("").intern()).append(text)
            .append(XorStringCodec._se_v1("").intern()).append(extra).append(XorStringCodec._se_v1("").intern());
        return sb.toString();
    }
}
