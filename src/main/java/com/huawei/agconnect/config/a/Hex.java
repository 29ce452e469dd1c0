/*
 * Converts bytes to two-character hex text using a 16-character alphabet, and hex text back to
 * bytes, rejecting odd lengths and non-hex characters.
 */
package com.huawei.agconnect.config.a;

import apkmanager.stringen.v1.XorStringCodec;

public class Hex {
    private static final char[] a = XorStringCodec._se_v1("").intern().toCharArray();

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops the sign extension of the shift: byte 0xAB (-85) >> 4 is -6, and &
            // 0xf turns that into 10, the alphabet's eleventh character.
            sb.append(a[(b >> 4) & 0xf]);
            sb.append(a[b & 0xf]);
        }
        return sb.toString();
    }

    public static byte[] decode(String source) {
        return decode(source.toCharArray());
    }

    private static byte[] decode(char[] data) {
        final int len = data.length;

        if ((len & 1) != 0) {
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        }

        final byte[] out = new byte[len >> 1];

        // two characters form the hex value.
        String hexNumIllegal = XorStringCodec._se_v1("").intern();
        // i indexes the output and j the input; j advances twice per output byte.
        for (int i = 0, j = 0; j < len; i++) {
            int f = Character.digit(data[j], 16);
            if (f == -1) {
                throw new IllegalArgumentException(hexNumIllegal + j);
            }
            j++;
            f = f << 4;
            f |= Character.digit(data[j], 16);
            // Character.digit returns -1 for a bad second digit, and OR-ing -1 into the shifted
            // value gives -1, so this single test catches it. The message carries that character's
            // index.
            if (f == -1) {
                throw new IllegalArgumentException(hexNumIllegal + j);
            }
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }
}
