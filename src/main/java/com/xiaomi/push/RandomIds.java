/*
 * Builds random strings from 62 digits and letters, using one shared SecureRandom.
 */
package com.xiaomi.push;

import java.security.SecureRandom;

/** Random ids. */
public final class RandomIds {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomIds() {
    }

    public static String randomString(int i) {
        StringBuilder sb = new StringBuilder(i);
        for (int j = 0; j < i; j++) {
            // Each character is picked uniformly from the 62. A length of 0 gives an empty string,
            // and a negative length makes the StringBuilder constructor throw.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
