/*
 * Static wrapper: passes the string to XorStringCodec.xorTransform and returns its result.
 */
package apkmanager.stringen.v1;

public final class StringDecoder {
    private StringDecoder() {}

    public static String _se_v1(String value) {
        return XorStringCodec.xorTransform(value);
    }
}
