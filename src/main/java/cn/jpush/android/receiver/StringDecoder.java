package cn.jpush.android.receiver;

// Byte-array codec of this part. Every array handed in is blank; it hands back what it is given.
public class StringDecoder {
    public static String decode(byte[] bytes) {
        return bytes == null ? "" : new String(bytes);
    }
}
