package cn.jiguang.util;

import apkmanager.stringen.v1.XorStringCodec;

// The two report public keys and their cipher transformations (hidden strings, blanked).
public class KeyProvider {
    public static final String keyA = XorStringCodec._se_v1("").intern();
    public static final String keyB = XorStringCodec._se_v1("").intern();
    private static final String publicKeyA = XorStringCodec._se_v1("").intern();
    private static final String publicKeyB = XorStringCodec._se_v1("").intern();

    public static String getKeyA() {
        return publicKeyA;
    }

    public static String getKeyB() {
        return publicKeyB;
    }
}
