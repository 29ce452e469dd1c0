package cn.jiguang.util;

// Byte-array string codec; strings are blanked, so it hands back what it is given.
public class StringDecoder {
    public static String decode(byte[] bytes) {
        return bytes == null ? "" : new String(bytes);
    }

    public static String decode(String s) {
        return s == null ? "" : s;
    }

    public static String _se_v1(String s) {
        return s;
    }
}
