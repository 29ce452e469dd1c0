/*
 * Checks a file's SHA-256 against an expected hex digest, streaming the file in 8 KB chunks.
 */
package com.huawei.hms.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    /**
     * True when the SHA-256 of the file is the given hex hash (case ignored).
     */
    public static boolean verifyHash(String hash, File file) {
        // A null hash, a null file, a directory or a missing path gives false before anything is
        // read.
        if (hash == null || file == null || !file.isFile()) {
            return false;
        }
        InputStream input = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            input = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff prints each byte as two lowercase hex digits; the byte -1
                // becomes 255, written as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(hash);
        } catch (IOException | NoSuchAlgorithmException e) {
            // Read or digest errors report a mismatch instead of throwing.
            return false;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }
}
