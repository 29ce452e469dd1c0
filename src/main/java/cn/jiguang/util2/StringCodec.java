/*
 * Holds string helpers: hex encoding through a decoded digit table, Base64 decoding into a String,
 * blank checks, pattern-based character stripping and hex-encoded message digests. digestToHex
 * chains the digest named in CipherUtil into toHex.
 */
package cn.jiguang.util2;

import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.codec.ByteStringDecoder;

import java.security.MessageDigest;
import java.util.regex.Pattern;

public class StringCodec {
    /**
     * Looked up by nibble value, so index 0 to 15 must map to one character each.
     */
    public static final String hexDigits = ByteStringDecoder.decode(new byte[]{});



    /**
     * Both the byte conversion and the resulting String use the platform default charset.
     */
    public static String base64Decode(String srcStr) {
        return new String(Base64.decode(srcStr.getBytes(), Base64.NO_WRAP));
    }


    public static String toHex(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (byte appendHex : b) {
            appendHex(sb, appendHex);
        }
        return sb.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The mask removes sign extension: byte 0xA5 is -91, -91 >> 4 is -6, and -6 & 15 is 10, so
        // the digits at index 10 and then 5 are appended.
        sb.append(hexDigits.charAt((b >> 4) & 15)).append(hexDigits.charAt(b & 15));
    }

    /**
     * Blank input, including null, gives an empty string; otherwise every match of the pattern is
     * deleted.
     */
    public static String stripChars(String str) {
        if (isBlank(str)) {
            return "";
        }
        return Pattern.compile(XorStringCodec._se_v1("").intern()).matcher(str).replaceAll("");
    }

    /**
     * trim drops characters up to and including the space, so a string of only tabs or newlines
     * counts as blank.
     */
    public static boolean isBlank(String value) {
        if (value == null) {
            return true;
        }
        if (value.length() == 0) {
            return true;
        }
        return value.trim().length() == 0;
    }

    /**
     * Returns null for null or empty input and for any digest failure. The input is encoded with
     * the default charset before hashing.
     */
    public static String digestToHex(String str) {
        if (str == null || "".equals(str)) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(CipherUtil.digestAlgorithm);
            md.update(str.getBytes());
            return toHex(md.digest());
        } catch (Throwable th) {
            return null;
        }
    }
}
