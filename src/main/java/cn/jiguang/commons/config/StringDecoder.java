package cn.jiguang.commons.config;

/** The byte-array string codec: hands back what it is given. */
public final class StringDecoder {
    public static String decode(byte[] bytes) {
        return new String(bytes);
    }
}
