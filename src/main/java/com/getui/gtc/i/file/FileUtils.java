/*
 * File helpers that compute a hex digest of a file's contents, delete a file or a whole directory
 * tree, and delete files whose names start with a prefix throughout a tree. Errors are logged and
 * swallowed. Callers see a failure only as the default digest being returned or as files left in
 * place.
 */
package com.getui.gtc.i.file;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.logupload.Logger2;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具类
 */
public final class FileUtils {

    /**
     * 计算文件摘要
     *
     * @param path 文件路径
     * @return 摘要字符串，失败时返回默认值
     */
    public static String fileMd5(String path) {
        // Returned when the algorithm is unavailable or reading fails, including a read that fails
        // after the digest was created.
        String md5 = XorStringCodec._se_v1("").intern();
        File file = new File(path);
        MessageDigest digest;
        FileInputStream in;
        try {
            digest = MessageDigest.getInstance(XorStringCodec._se_v1("").intern());
        } catch (NoSuchAlgorithmException e) {
            Logger2.debug(e);
            return md5;
        }
        try {
            if (null != digest) {
                in = new FileInputStream(file);
                byte[] buffer = new byte[10240];
                int len;
                // The loop stops when a read returns 0 or -1. A full read hashes the buffer
                // directly. A short read is copied so only the bytes read are hashed, so a
                // 25000-byte file is typically read as 10240, 10240 and then 4520 bytes.
                while ((len = in.read(buffer)) > 0) {
                    if (len < 10240) {
                        byte[] bytes = new byte[len];
                        System.arraycopy(buffer, 0, bytes, 0, len);
                        digest.update(bytes);
                    } else {
                        digest.update(buffer);
                    }
                }
                byte[] result = digest.digest();
                StringBuilder builder = new StringBuilder();
                // Each digest byte is formatted with the same pattern and appended in order.
                for (byte b : result) {
                    String s = String.format(XorStringCodec._se_v1("").intern(), b);
                    builder.append(s);
                }
                md5 = builder.toString();
                in.close();
            }
        } catch (Exception e) {
            Logger2.debug(e);
        }
        return md5;
    }

    /**
     * 删除文件
     *
     * @param file 文件
     */
    public static void deleteFile(final File file) {
        try {
            // A plain file is deleted directly. A directory is emptied depth-first before it is
            // deleted, because File.delete fails on a directory that is not empty.
            if (file.isFile()) {
                file.delete();
                return;
            }
            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                // listFiles returns null when the directory cannot be listed; only a single delete
                // is tried then.
                if (childFiles == null || childFiles.length == 0) {
                    file.delete();
                    return;
                }
                for (int i = 0; i < childFiles.length; i++) {
                    deleteFile(childFiles[i]);
                }
                // Delete results are ignored, so a child that cannot be removed leaves its parent
                // in place without any log entry.
                file.delete();
            }
        } catch (Throwable e) {
            Logger2.warn(e);
        }
    }

    /**
     * 删除指定目录下具有指定前缀的文件
     *
     * @param filePath 文件夹路径。
     * @param prefix   文件名前缀。
     */
    public static void deleteFilesByPrefix(String filePath, final String prefix) {
        File targetDir = new File(filePath);
        // A missing path or a plain file makes the call do nothing.
        if (!targetDir.isDirectory()) {
            return;
        }
        File[] files = targetDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Directories pass the filter whatever their names, so the walk can descend into
                // them. Only files are matched against the prefix.
                return pathname.isDirectory() || pathname.getName().startsWith(prefix);
            }
        });
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesByPrefix(file.getAbsolutePath(), prefix);
            } else {
                // Only files whose names start with the prefix reach this point; directories are
                // never deleted, even empty ones.
                file.delete();
            }
        }
    }
}
