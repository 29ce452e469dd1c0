/*
 * Single static method forwarding a string to XorStringCodec.xorTransform and returning its
 * output.
 */
package apkmanager.stringen.v1;

public final class StringEncrypt {
    private StringEncrypt() {}

    public static String _se_v1(String value) {
        return XorStringCodec.xorTransform(value);
    }
}
