/*
 * Copies a directory tree, deletes single files or whole directory trees, and lists a directory's
 * entries filtered by a number embedded in their names. copyDirectory streams each regular file in
 * 5 KB chunks and recurses into subdirectories. deleteDirectory removes children depth-first
 * through deleteFile and itself, then removes the directory. Both delete methods refuse empty
 * paths and paths containing a codec-produced string. listFilesAfter splits each name on another
 * codec-produced string and keeps the entries whose second piece is below the given timestamp or
 * cannot be parsed.
 */
package com.meizu.cloud.pushsdk.notification.resource;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {
    //拷贝文件夹
    public static void copyDirectory(String sourceDir, String targetDir) {
        // Any exception, such as an unreadable entry or an I/O failure, ends the whole copy and is
        // only printed. Files already copied stay in place.
        try {
            (new File(targetDir)).mkdirs();
            File dir = new File(sourceDir);
            String[] file = dir.list();
            for(String name: file) {
                File temp;
                // Joins the entry name to the source with exactly one separator: "/a/" + "x" and
                // "/a" + "/" + "x" both give "/a/x".
                if (sourceDir.endsWith(File.separator)) {
                    temp=new File(sourceDir + name);
                } else {
                    temp=new File(sourceDir + File.separator + name);
                }
                // f joins the target directory to each file name, and builds both paths for the
                // recursive call.
                String f = XorStringCodec.xorTransform("").intern();
                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(targetDir + f + temp.getName());
                    // read returns -1 only at end of file, and only len bytes of each read are
                    // written, so the last partial chunk is not padded.
                    byte[] buffer = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                } else if (temp.isDirectory()) {//如果是文件夹
                    // Each recursive level starts with its own mkdirs, which is what creates the
                    // nested target directories.
                    copyDirectory(sourceDir + f  + name, targetDir +f + name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes a single file. Returns false if the path is empty, contains the rejected
     * sequence, or is not an existing file.
     */
    public static boolean deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath) || filePath.contains(XorStringCodec.xorTransform("").intern())) {
            return false;
        }
        File file = new File(filePath);
        // isFile is false for directories and missing paths, so only existing regular files are
        // deleted. The result is that of File.delete.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes a directory and everything in it; stops at the first entry that can't be deleted.
     * @param filePath the directory path
     */
    public static boolean deleteDirectory(String filePath){
        if (TextUtils.isEmpty(filePath) || filePath.contains(XorStringCodec.xorTransform("").intern())) {
            return false;
        }
        if(!filePath.endsWith(File.separator)){
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if(!dirFile.exists() || !dirFile.isDirectory()){
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        // Children go first because File.delete fails on a non-empty directory. Any entry that is
        // not a regular file is handled by recursing.
        for(File file: files){
            if(file.isFile()){
                flag = deleteFile(file.getAbsolutePath());
                if(!flag){
                    break;
                }
            }
            else{
                flag = deleteDirectory(file.getAbsolutePath());
                if(!flag){
                    break;
                }
            }
        }
        // After the first failed child, the remaining siblings are left alone and the directory
        // itself is kept.
        if(!flag){
            return false;
        }
        return dirFile.delete();
    }

    /**
     * list the sub files whose name's time part is earlier than the timestamp;
     * files whose time part can't be parsed are listed too
     * @param filePath the file path
     * @param timestamp the timestamp
     */
    public static File[] listFilesAfter(String filePath, final String timestamp) {
        File dirFile = new File(filePath);
        File[] files = new File[0];
        // A missing path or a non-directory yields the empty array rather than null.
        if (dirFile.isDirectory()) {
            files = dirFile.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    String fileName = file.getName();
                    boolean result = true;
                    try {
                        // A name without the separator throws here; the catch below logs it, and
                        // result stays true, so the file is listed.
                        String fileTime = fileName.split(XorStringCodec.xorTransform("").intern())[1];
                        // With timestamp "100", a piece "150" or "100" is rejected and "90" is
                        // kept. A non-numeric timestamp throws for every entry, so every entry is
                        // listed.
                        if (Long.valueOf(timestamp) <= Long.valueOf(fileTime)) {
                            result = false;
                        }
                    } catch (Exception ex) {
                        DebugLogger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + ex.getMessage());
                    }
                    return result;
                }
            });
        }
        return files;
    }
}
