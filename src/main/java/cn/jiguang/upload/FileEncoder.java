/*
 * Reads the whole source file into memory, encrypts it with CryptoUtil.aesProcess, passing the
 * full key and its first 16 characters, and writes the result to target. A null or short key, a
 * missing source or a null result writes nothing, and every exception is swallowed.
 */
package cn.jiguang.upload;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import cn.jiguang.util.CryptoUtil;

// Encrypts a file for upload with the app key (AES, as the packets are).
public class FileEncoder {
    public static void encode(String key, File source, File target) {
        try {
            if (key == null || key.length() < 16 || source == null || !source.exists()) {
                return;
            }
            byte[] plain = Files.readAllBytes(source.toPath());
            byte[] enc = CryptoUtil.aesProcess(plain, key, key.substring(0, 16), true);
            if (enc == null) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(enc);
            }
        } catch (Throwable ignored) {
        }
    }
}
