/*
 * Static entry point that returns XorStringCodec.xorTransform applied to the given string.
 */
package apkmanager.stringen.v1;

public final class Hd0037a65 {
    private Hd0037a65() {}

    public static String _se_v1(String value) {
        return XorStringCodec.xorTransform(value);
    }
}
