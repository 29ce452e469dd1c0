/*
 * Exposes XorStringCodec.xorTransform under this class as a static pass-through call.
 */
package apkmanager.stringen.v1;

public final class V1StringCodec {
    private V1StringCodec() {}

    public static String xorTransform(String value) {
        return XorStringCodec.xorTransform(value);
    }
}
