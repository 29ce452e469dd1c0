/*
 * Hashes text into a lowercase hex digest and masks identifiers. The public a(String) passes a
 * fixed algorithm name to the private overload, which encodes the text with a fixed charset,
 * digests it and converts the bytes via a(byte[]). That overload returns null if the charset or
 * the algorithm is unavailable. b(String) masks characters that match the shared pattern b.
 */
package com.huawei.hms.framework.network.grs.h;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class b {
    private static final String a = "";
    private static final Pattern b = Pattern.compile(XorStringCodec.xorTransform("").intern());

    public static String a(String src) {
        return a(src, XorStringCodec.xorTransform("").intern());
    }

    private static String a(String src, String algorithm) {
        byte[] bytes;
        try {
            bytes = src.getBytes(XorStringCodec.xorTransform("").intern());
        } catch (UnsupportedEncodingException e) {
            Logger.w(a, XorStringCodec.xorTransform("").intern());
            return null;
        }
        try {
            return a(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            Logger.w(a, XorStringCodec.xorTransform("").intern());
            return null;
        }
    }

    private static String a(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xFF reads the byte as unsigned, so -1 becomes 255 and gives "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // One-digit values such as 0x0a ("a") get the fixed padding string in front of them.
            if (hex.length() == 1) {
                buffer.append(XorStringCodec.xorTransform("").intern());
            }
            buffer.append(hex);
        }
        return buffer.toString();
    }

    // Replaces every second character matching the pattern with the mask string
    public static String b(String id) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(id)) {
            return id;
        }

        String mask = XorStringCodec.xorTransform("").intern();
        // A single character is replaced by the mask even if it does not match the pattern.
        if (id.length() == 1) {
            return mask;
        }

        StringBuffer result = new StringBuffer();
        // The count advances only on matches. With matches at indexes 0, 2 and 3, only index 2 is
        // masked.
        int count = 1;
        for (int i = 0; i < id.length(); i++) {
            String t = "" + id.charAt(i);
            if (b.matcher(t).matches()) {
                if (count % 2 == 0) {
                    t = mask;
                }
                count++;
            }
            result.append(t);
        }
        return result.toString();
    }

}
