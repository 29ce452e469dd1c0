/*
 * A stateless static helper that computes a request signature.
 */
package com.meizu.cloud.pushsdk.platform;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

// Signs request parameters: the MD5 hex of "name=value" pairs in name order followed by the key.
public class ParamSigner {

    public static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the names in natural String order, and the pairs are joined with no
        // separator. For example, {b=2, a=1} with key k is hashed as "a=1b=2k". A null value is
        // appended as "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives two lowercase hex digits per byte, so the result is
                // always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
