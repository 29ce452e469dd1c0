package cn.jpush.android.receiver;

// The byte-array codec under the names its callers use (see StringDecoder).
public class BaseProtocol {
    public static String decode(byte[] bytes) {
        return StringDecoder.decode(bytes);
    }

    public static String decodeString(byte[] bytes) {
        return StringDecoder.decode(bytes);
    }
}
