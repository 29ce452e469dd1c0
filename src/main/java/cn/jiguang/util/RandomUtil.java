/*
 * One shared SecureRandom backs both methods: randomInt returns 0 to upperLimit - 1 and rejects
 * bounds of 0 or below, and randomBytes returns a new array of the given length.
 */
package cn.jiguang.util;

import apkmanager.stringen.v1.XorStringCodec;

import java.security.SecureRandom;

public class RandomUtil {
    private static final SecureRandom random = new SecureRandom();

    public static int randomInt(int upperLimit) {
        if (upperLimit > 0) {
            return random.nextInt(upperLimit);
        } else {
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        }
    }

    public static byte[] randomBytes(int byteCount) {
        byte[] result = new byte[byteCount];
        random.nextBytes(result);
        return result;
    }
}
