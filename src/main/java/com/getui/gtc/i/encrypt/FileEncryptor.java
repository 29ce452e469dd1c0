/*
 * Encrypts a file chunk by chunk through PayloadEncryptor and turns strings into hex digests.
 * encryptFile reads the input in pieces of up to 1024 bytes, encrypts each piece separately and
 * writes the results back to back. If anything throws, it deletes the partly written output.
 */
package com.getui.gtc.i.encrypt;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.util.io.IOUtils;
import com.getui.gtc.i.file.FileUtils;
import com.getui.gtc.logupload.Logger2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * FileEncryptor 用于文件的加密
 */
public class FileEncryptor {

    /**
     * 计算字符串的 16 字节摘要并转为十六进制字符串，失败时返回 null
     */
    public static String md5Hex(String s) {
        String res = null;
        // Uses the platform default charset, so the same string can give a different digest where
        // the default differs.
        byte[] data = s.getBytes();
        char[] h = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdInst = MessageDigest.getInstance(XorStringCodec._se_v1("").intern());
            mdInst.update(data);
            byte[] md = mdInst.digest();
            char[] str = new char[32]; // 字符串
            int k = 0; // 转换结果中对应的Character数组下标
            for (int i = 0; i < 16; i++) {
                byte byte0 = md[i];
                // Each byte becomes two hex digits, high nibble first, so 0x3c gives '3' then 'c'.
                // A negative byte sign-extends under >>>, and the & 0xf keeps the index within
                // 0..15.
                str[k++] = h[byte0 >>> 4 & 0xf];
                str[k++] = h[byte0 & 0xf];
            }
            res = new String(str);
        } catch (Throwable ignored) {
        }
        return res;
    }

    /**
     * 加密文件，失败时删除输出文件
     * @param inFile  源文件
     * @param outFile 加密后的输出文件
     * @param md5     加密密钥
     */
    public static void encryptFile(File inFile, File outFile, String md5) {
        FileInputStream fis = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(inFile);
            fos = new FileOutputStream(outFile);
            bos = new BufferedOutputStream(fos);
            byte[] buffer = new byte[1024];
            int len;
            // The last read can be shorter than 1024 bytes, so each piece is copied to an array of
            // exact length. The output is a series of separately encrypted chunks, and an empty
            // input file gives an empty output.
            while ((len = fis.read(buffer)) != -1) {
                byte[] bytes = new byte[len];
                System.arraycopy(buffer, 0, bytes, 0, len);
                bos.write(PayloadEncryptor.encrypt(bytes, md5));
            }
            bos.flush();
        } catch (Exception e) {
            Logger2.warn(e);
            // Any failure, including a key that PayloadEncryptor rejects, removes the partly
            // written output.
            FileUtils.deleteFile(outFile);
        } finally {
            IOUtils.safeClose(fis);
            IOUtils.safeClose(bos);
            IOUtils.safeClose(fos);
        }
    }
}
