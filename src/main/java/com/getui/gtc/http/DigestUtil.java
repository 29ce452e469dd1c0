/*
 * Computes message digests, either as raw bytes or as a lowercase hex string; both methods return
 * null when the digest algorithm cannot be obtained.
 */
package com.getui.gtc.http;

import apkmanager.stringen.v1.Hd0037a65;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算摘要
 */
public final class DigestUtil {

    public static String hexDigest(String msg) {
        // Bytes come from the platform default charset, so non-ASCII text can hash differently
        // across devices; a null msg throws here.
        byte[] mByte = msg.getBytes();
        //16进制数组
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(Hd0037a65._se_v1("").intern());
        } catch (Exception e) {
        }
        if (messageDigest == null) {
            return null;
        }
        //更新摘要
        messageDigest.update(mByte);
        //完成数字摘要
        byte[] digestByte = messageDigest.digest();
        char[] digestChar = new char[32];
        // Only the first 16 digest bytes are written, two characters each, giving 32 characters; a
        // shorter digest would throw. Byte 0xA7 becomes 'a' then '7'.
        for (int i = 0, k = 0; i < 16; i++) {
            byte b = digestByte[i];
            digestChar[k++] = hexDigits[b >>> 4 & 0xf];
            digestChar[k++] = hexDigits[b & 0xf];
        }
        String digestStr = new String(digestChar);
        return digestStr;
    }

    /**
     * 对给定数据做摘要
     *
     * @param data 给定数据
     * @return 摘要
     */
    public static byte[] digest(byte[] data) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(Hd0037a65._se_v1("").intern());
        } catch (NoSuchAlgorithmException ignored) {
        }
        if (md == null) {
            return null;
        }
        md.update(data);
        return md.digest();
    }
}
