/*
 * Plain record for one event: a numeric code, a count, several text fields, a pending flag and a
 * sign value. toString prints the fields in a fixed order, each after its own label.
 */
package cn.jiguang.config2;

import apkmanager.stringen.v1.XorStringCodec;

/**
 * 事件详情
 */
public class EventDetail {

    public int code;
    public String message;
    public int count;
    public String type;
    public String source;
    public String detail;
    public String extra;
    public String label;
    public String note;

    /**
     * pending defaults to false, and sign starts at 0.
     */
    public boolean pending;

    public int sign = 0;
    public String hint;

    @Override
    public String toString() {
        // The string leaves out count and pending, and its last piece is one more transformed
        // label rather than a closing brace.
        return new StringBuilder()
                .append(XorStringCodec.xorTransform("").intern()).append(code)
                .append(XorStringCodec.xorTransform("").intern()).append(message)
                .append(XorStringCodec.xorTransform("").intern()).append(type)
                .append(XorStringCodec.xorTransform("").intern()).append(source)
                .append(XorStringCodec.xorTransform("").intern()).append(detail)
                .append(XorStringCodec.xorTransform("").intern()).append(extra)
                .append(XorStringCodec.xorTransform("").intern()).append(sign)
                .append(XorStringCodec.xorTransform("").intern()).append(label)
                .append(XorStringCodec.xorTransform("").intern()).append(note)
                .append(XorStringCodec.xorTransform("").intern()).append(hint)
                .append(XorStringCodec.xorTransform("").intern())
                .toString();
    }
}
