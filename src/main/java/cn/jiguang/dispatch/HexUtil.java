/*
 * Formats bytes as text, two characters per byte picked from an alphabet string by nibble, with a
 * space after each byte. A null array gives "".
 */
package cn.jiguang.dispatch;

import apkmanager.stringen.v1.XorStringCodec;

public class HexUtil {
    public static String toHex(byte[] results) {
        if (results == null) {
            return "";
        }
        StringBuffer sbResult = new StringBuffer(results.length * 2);

        for (byte c : results) {
            appendHexByte(sbResult, c);
            sbResult.append(' ');
        }
        return sbResult.toString();
    }

    private static void appendHexByte(StringBuffer sbResult, byte b) {
        String alphabet = XorStringCodec._se_v1("").intern();

        // Masking is needed because b >> 4 sign-extends: byte -1 gives -1, which & 0x0F turns into
        // index 15.
        sbResult.append(alphabet.charAt((b >> 4) & 0x0F))
                .append(alphabet.charAt(b & 0x0F));
    }
}
