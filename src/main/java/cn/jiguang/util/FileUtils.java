/*
 * Stores text in the app's private files directory, either raw or behind a fixed byte header
 * followed by text whose characters have been XOR-transformed. writeFileAtomic writes header plus
 * encoded text to a sibling temp file and renames it over the target. appendFileText appends
 * encoded text when the header is present, and otherwise rewrites the file through
 * writeFileFallback. readFileText strips the header and decodes, or returns headerless files
 * unchanged. The write, append and read paths share one ReentrantLock per absolute path through
 * the static LOCKS map, and every one of them releases its entry in a finally block.
 */
package cn.jiguang.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jiguang.control3.Logger2;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static. The lock map and the header bytes are built once, when the class loads,
 * and are shared by every caller.
 */
public class FileUtils {
    // 内部锁管理
    private static final ConcurrentHashMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    
    // 统一文件头
    private static final byte[] header = xorChars(XorStringCodec._se_v1("").intern()).getBytes(StandardCharsets.UTF_8);
    
    /**
     * The name is resolved through privateFile, so a missing Context gives a null File. Null or
     * empty content deletes the file instead of writing it.
     */
    public static boolean writeToPrivate(String fileName, String content) {
        return writeFileAtomic(privateFile(fileName), content);
    }
    
    /**
     * A null JSONObject becomes null content, which makes writeFileAtomic delete the file.
     */
    public static boolean writeToPrivate(String fileName, JSONObject json) {
        return writeToPrivate(fileName, json != null ? json.toString() : null);
    }
    
    public static boolean writeToPrivate(String fileName, JSONArray json) {
        return writeToPrivate(fileName, json != null ? json.toString() : null);
    }
    
    /**
     * Returns null for an empty name, a missing or empty file, or content that fails to parse.
     * Every Throwable is caught and logged rather than thrown.
     */
    public static JSONObject parseJsonObject(String fileName) {
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            if (TextUtils.isEmpty(fileName)) {
                Logger2.debug(TAG,XorStringCodec._se_v1("").intern());
                return null;
            }
            
            String cnfJsonStr = readPrivateText(fileName);
            if (TextUtils.isEmpty(cnfJsonStr)) {
                return null;
            }
            
            // Trimming drops surrounding whitespace and newlines, such as those left by appended
            // text, before parsing.
            return new JSONObject(cnfJsonStr.trim());
        } catch (Throwable t) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + fileName + XorStringCodec._se_v1("").intern() + t);
            return null;
        }
    }
    
    public static JSONArray parseJsonArray(String fileName) {
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            if (TextUtils.isEmpty(fileName)) {
                Logger2.debug(TAG,XorStringCodec._se_v1("").intern());
                return null;
            }
            
            String cnfJsonStr = readPrivateText(fileName);
            if (TextUtils.isEmpty(cnfJsonStr)) {
                return null;
            }
            
            return new JSONArray(cnfJsonStr.trim());
        } catch (Throwable t) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + fileName + XorStringCodec._se_v1("").intern() + t);
            return null;
        }
    }


    /**
     * Writes the header and then the XOR-transformed content to a temp file next to the target,
     * and swaps it in by rename, falling back to a byte copy. A reader holding the same path lock
     * never sees a half-written target. Returns false on lock timeout, interruption or any error.
     */
    public static boolean writeFileAtomic(File file, String content) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String msg = XorStringCodec._se_v1("").intern();
        // Empty content deletes the target instead. An absent file makes deleteRecursively return
        // false.
        if (TextUtils.isEmpty(content)) {
            return deleteRecursively(file);
        }
        // Creating the target first also creates its parent directories, so the temp file has a
        // folder to go into.
        ensureFile(file);
        String filePath = file.getAbsolutePath();
        ReentrantLock lock = getOrCreateLock(filePath);
        File tmpFile = null;
        
        try {
            // Waits at most 10 seconds for other threads using the same absolute path. On timeout
            // nothing is written and the method returns false.
            if (lock.tryLock(10, TimeUnit.SECONDS)) {
                tmpFile = new File(file.getParent(), file.getName() + XorStringCodec._se_v1("").intern());
                
                // 写入临时文件
                try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tmpFile),8192)) {
                    out.write(header);
                    // The rename or copy that follows runs while this stream is still open, so
                    // writeChunked must flush before it returns.
                    writeChunked(out, content);
                    
                    // 原子替换
                    return tmpFile.renameTo(file) || copyFile(tmpFile, file);
                }
            } else {
                Logger2.warn(TAG,"");
            }
        } catch (InterruptedException e) {
            Logger2.warn(TAG, "");
        } catch (Throwable t) {
            Logger2.warn(TAG,msg+ t.getMessage());
        }finally {
            releaseLock(filePath);
            // After a successful rename the temp file no longer exists, so this only removes
            // leftovers from a failed rename, a copy or an exception.
            if (tmpFile != null && tmpFile.exists()) tmpFile.delete();
        }
       // Reached only on timeout, interruption or an exception.
       return false;
    }
    
    /**
     * 分块写入
     */
    private static void writeChunked(BufferedOutputStream out, String content) throws IOException {
        // Strings up to 65536 chars are encoded in one call. Longer ones are cut into slices,
        // which bounds each temporary byte array. For example, 150,000 chars are written as slices
        // of 65536, 65536 and 18928.
        final int CHUNK = 65536; // 64KB分块
        
        if (content.length() <= CHUNK) {
            out.write(xorChars(content).getBytes(StandardCharsets.UTF_8));
        } else {
            for (int i = 0; i < content.length();) {
                int end = Math.min(content.length(), i + CHUNK);
                out.write(xorChars(content.substring(i, end)).getBytes(StandardCharsets.UTF_8));
                i = end;
            }
        }
        // The buffered bytes must reach the temp file here, because writeFileAtomic renames or
        // copies it before try-with-resources closes the stream.
        out.flush();
    }

    /**
     * Appends the text as is, with no header, no XOR and no path lock. readFileText therefore
     * returns this content unchanged, and a later appendFileText converts the whole file through
     * writeFileFallback.
     */
    public static boolean appendPlainText(File file, String content) {
        final String TAG = XorStringCodec._se_v1("").intern();
        if (file == null || file.isDirectory()) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern());
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern());
            return false;
        }
        try {
            ensureFile(file);
            // The true flag opens the FileWriter in append mode, so existing content is kept.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
                writer.write(content);
                writer.flush();
            }
            return true;
        } catch (IOException e) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + file.getAbsolutePath()
                + XorStringCodec._se_v1("").intern() + e.getMessage());
            return false;
        }
    }
    
    /**
     * Appends encoded text under the path lock. A file that already carries the header gets only
     * the new text added at its end. Any other file is rewritten with the header, its old content
     * encoded, and the new text.
     */
    public static boolean appendFileText(File file, String content) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String msg = XorStringCodec._se_v1("").intern();
        // Unlike writeFileAtomic, empty content is ignored here and never deletes the file.
        if (TextUtils.isEmpty(content)) return false;
        
        ensureFile(file);
        String filePath = file.getAbsolutePath();
        ReentrantLock lock = getOrCreateLock(filePath);
        
        try {
            if (lock.tryLock(10, TimeUnit.SECONDS)) {
                    try (RandomAccessFile raf = new RandomAccessFile(file, XorStringCodec._se_v1("").intern())) {
                        // hasHeader leaves the file pointer just after the header, and
                        // appendToRandomAccess then seeks to the end, so the header itself is
                        // never overwritten.
                        if (hasHeader(raf)) {
                            return appendToRandomAccess(raf, content);
                        } else {
                            // The RandomAccessFile is still open while the fallback renames its
                            // temp file over this path. It is closed only when the try block
                            // exits.
                            return writeFileFallback(file, content);
                        }
                    }
            } else {
                Logger2.warn(TAG,"");
            }
        } catch (Throwable t) {
            Logger2.warn(TAG,msg + t.getMessage());
        } finally {
            releaseLock(filePath);
        }
        return false;
    }
    
    /**
     * 追加到随机访问文件末尾
     */
    private static boolean appendToRandomAccess(RandomAccessFile raf, String content) {
        try {
            // Appends raw XOR-transformed bytes with no separator, so the file decodes as the old
            // text followed directly by the new text.
            raf.seek(raf.length()); // 直接跳到末尾追加
            for (int i = 0; i < content.length();) {
                int end = Math.min(content.length(), i + 65536);
                raf.write(xorChars(content.substring(i, end)).getBytes(StandardCharsets.UTF_8));
                i = end;
            }
            return true;
        } catch (Exception e) {
            Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
            return false;
        }
    }

    /**
     * Accepts a File by kind (file or directory) and optionally by name. matchMode 1 is prefix, 2
     * is suffix, 3 is exact and 4 is substring. Any other mode rejects every name, but only when
     * nameMatch is not empty.
     */
    public static class FileNameFilter implements FileFilter {
        public static final FileNameFilter FILE_ONLY = new FileNameFilter(true, false);
        public static final FileNameFilter DIRECTORY_ONLY = new FileNameFilter(false, true);
        // the cache's report files (every plain file of the folder)
        public static final FileNameFilter JSON = FILE_ONLY;
        
        private final boolean requireFile;
        private final boolean requireDirectory;
        private final String nameMatch;
        /**
         * Unused when nameMatch is null or empty, because accept then returns true once the kind
         * check passes.
         */
        private final int matchMode;
        
        public FileNameFilter(boolean requireFile, boolean requireDirectory) {
            this.requireFile = requireFile;
            this.requireDirectory = requireDirectory;
            this.nameMatch = null;
            this.matchMode = 0;
        }
        
        public FileNameFilter(boolean requireFile, boolean requireDirectory, String nameMatch, int matchMode) {
            this.requireFile = requireFile;
            this.requireDirectory = requireDirectory;
            this.nameMatch = nameMatch;
            this.matchMode = matchMode;
        }
        
        /**
         * 创建精确名称匹配的目录过滤器
         */
        public static FileNameFilter exactName(String name) {
            // Matches directories only, and only by exact name (mode 3).
            return new FileNameFilter(false, true, name, 3);
        }
        
        @Override
        public boolean accept(File file) {
            // 文件/目录检查
            if (requireFile && !file.isFile()) return false;
            if (requireDirectory && !file.isDirectory()) return false;
            
            // 名称匹配检查
            if (TextUtils.isEmpty(nameMatch)) return true;
            switch (matchMode) {
                case 1: return file.getName().startsWith(nameMatch);
                case 2: return file.getName().endsWith(nameMatch);
                case 3: return file.getName().equals(nameMatch);
                case 4: return file.getName().contains(nameMatch);
                // A filter built with mode 0 and a non-empty name accepts nothing.
                default: return false;
            }
        }
    }
    
    /**
     * An exception while building the File, such as a null path, yields null.
     */
    public static File[] listFilesFiltered(String dirPath, FileFilter... filters) {
        try {
            return listFilesFiltered(new File(dirPath), filters);
        } catch (Throwable t) {
            return null;
        }
    }
    public static File[] listFilesFiltered(File dir, FileFilter... filters) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return null;
        }
        // No filters, or a single null filter, lists the whole folder.
        if (filters == null || filters.length == 0 ||(filters.length == 1 && filters[0]==null)) {
            return dir.listFiles();
        }
        if (filters.length == 1) {
            return dir.listFiles(filters[0]);
        }
        // With several filters, each one is applied one folder level deeper. For example,
        // [DIRECTORY_ONLY, FILE_ONLY] returns the plain files inside the subfolders of dir. A null
        // filter in the chain keeps every entry at that level.
        List<File> currentFiles = new LinkedList<>();
        currentFiles.add(dir);
        for (FileFilter filter : filters) {
            List<File> nextFiles = new LinkedList<>();
            for (File file : currentFiles) {
                File[] filtered = filter!=null?file.listFiles(filter):file.listFiles();
                if (filtered != null && filtered.length > 0) {
                    Collections.addAll(nextFiles, filtered);
                }
            }
            // If any level matches nothing, the whole call returns null rather than an empty
            // array.
            if (nextFiles.isEmpty()){
                return null;
            }
            currentFiles = nextFiles;
        }
        return currentFiles.toArray(new File[0]);
    }

    /**
     * Returns the element with the largest lastModified. Ties keep the earliest one in the array.
     */
    public static File newestFile(File[] files){
        File newestFile = null;
        long lastModified ;
        if(files==null || files.length==0){
            return null;
        }
        for (File file : files) {
            // Starting from 0 means an entry only wins with a positive timestamp. Files reporting
            // 0, such as missing ones, are never chosen, and an array of only those yields null.
            lastModified = newestFile==null ? 0L : newestFile.lastModified();
            if(file.lastModified()>lastModified){
                newestFile=file;
            }
        }
        return newestFile;
    }
    public static boolean deletePrivate(String fileName) {
        return deleteRecursively(privateFile(fileName));
    }

    /**
     * Deletes depth first and stops at the first child that fails, returning false with part of
     * the tree already gone. A missing or null file also returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // A symlinked directory is not entered, so only the link itself is deleted and its
        // target's contents are left alone.
        if (file.isDirectory() && !isSymlink(file)) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File f : children) {
                    if (!deleteRecursively(f)) {
                        return false;
                    }
                }
            }
        }
        if (!file.delete()) {
            return false;
        }
        return true;
    }

    /**
     * Copies bytes without touching the header or the encoding, so the copy reads back exactly
     * like the source. Failures are logged and never thrown, and on an I/O error the partial
     * target is removed.
     */
    public static void copyPrivateFile(String source, String target) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String msg = XorStringCodec._se_v1("").intern();
        final String msg1 = XorStringCodec._se_v1("").intern();
        File destFile = null;
        try {
            File srcFile = privateFile(source);
            if (srcFile == null || !srcFile.exists()) {
                Logger2.warn(TAG, msg1 + source);
                return;
            }
            
            destFile = privateFile(target);
            if (destFile == null) {
                Logger2.warn(TAG,msg + target);
                return;
            }
            ensureFile(destFile);

            try (FileInputStream in = new FileInputStream(srcFile);
                 FileOutputStream out = new FileOutputStream(destFile)) {
                
                // 至少 1 字节，避免空文件时 read 一直返回 0
                byte[] buffer = new byte[Math.max(1, Math.min(65536, (int) srcFile.length()))];
                // The buffer is sized to the file, capped at 64KB and at least 1 byte. For
                // example, a 100-byte file uses a 100-byte buffer and a 1MB file uses 65536 bytes.
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            }
        } catch (IOException e) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
            if (destFile.exists()) {
                destFile.delete();
            }
        }catch (Throwable t){
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + t.getMessage());
        }
    }

    public static boolean appendToPrivate(String fileName, String content) {
        return appendFileText(privateFile(fileName), content);
    }

    public static String readPrivateText(String fileName) {
        return readFileText(privateFile(fileName));
    }

    /**
     * Resolves the name against Context.getFilesDir() of the context from AppContext. The result
     * is null when no context or files directory is available. The file is not created or checked
     * here.
     */
    public static File privateFile(String name) {
        final String msg1 = XorStringCodec._se_v1("").intern();
        final String msg2 = XorStringCodec._se_v1("").intern();
        Context ctx = cn.jiguang.util.AppContext.getContext();
        if (ctx == null) {
            Logger2.warn(msg2, msg1 + name+XorStringCodec._se_v1("").intern());
            return null;
        }
        File privateDir = ctx.getFilesDir();
        if (privateDir != null) {
            return new File(privateDir, name);
        }
        Logger2.warn(msg2, msg1 + name);
        return null;
    }

    /**
     * Also false when no Context is available.
     */
    public static boolean exists(String fileName) {
        File file = privateFile(fileName);
        return file != null && file.exists();
    }

    /**
     * Returns the existing or newly created File for the path. Returns null for an empty path or
     * when mkdirs fails.
     */
    public static File createDir(String path) {
        if (TextUtils.isEmpty(path)) return null;
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) return null;
        return dir;
    }

    /**
     * Creates missing parent folders and then an empty file. Failures are ignored, so callers find
     * out only when they later open the file.
     */
    public static void ensureFile(File file) {
        if (file != null && !file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Returns the decoded text, "" when nothing follows the header, or null for a missing file, a
     * file over 10MB, a lock timeout or any error.
     */
    public static String readFileText(File file) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String msg = XorStringCodec._se_v1("").intern();
        final String msg1 = XorStringCodec._se_v1("").intern();

        if (isMissing(file)) return null;
        // 10*1024*1024 = 10,485,760 bytes. Anything larger is refused before any buffer is
        // allocated.
        if(file.length() > 10*1024*1024) { // 10MB限制
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + file.getAbsolutePath() 
                + XorStringCodec._se_v1("").intern() + file.length());
            return null;
        }
        String filePath = file.getAbsolutePath();
        ReentrantLock lock = getOrCreateLock(filePath);
        
        try {
            if (lock.tryLock(10, TimeUnit.SECONDS)) {
                FileChannel channel = null;
                try {
                    channel = new FileInputStream(file).getChannel();
                    long fileSize = channel.size();
                    
                    boolean hasHeader = false;
                    long headerSkip = 0;
                    
                    // 检测并读取文件头
                    byte[] headerBuf = new byte[header.length];
                    // A file shorter than the header cannot carry it and is returned raw.
                    if (fileSize >= header.length) {
                        ByteBuffer headerBuffer = ByteBuffer.allocate(header.length);
                        channel.read(headerBuffer);
                        headerBuffer.flip();
                        headerBuffer.get(headerBuf);
                        hasHeader = Arrays.equals(headerBuf, header);
                        if (hasHeader) {
                            headerSkip = header.length;
                        }
                    }
                    
                    // 读取主要内容
                    long contentSize = fileSize - headerSkip;
                    // A file holding only the header decodes to "".
                    if (contentSize <= 0) {
                        return "";
                    }
                    
                    // 直接内存缓冲区
                    ByteBuffer buffer = ByteBuffer.allocateDirect((int) contentSize);
                    // The header probe has already advanced the channel, so a headerless file must
                    // be rewound to 0 or its first bytes would be lost.
                    channel.position(headerSkip);
                    channel.read(buffer);
                    buffer.flip();
                    byte[] content = new byte[buffer.remaining()];
                    buffer.get(content);
                    String result = new String(content, StandardCharsets.UTF_8);
                    
                    // 处理加密/有头内容
                    if (hasHeader) {
                        // XOR with the same constant is its own inverse, so this restores the text
                        // that writeChunked or appendToRandomAccess encoded.
                        return xorChars(result);
                    } else {
                        // 无文件头时从文件开头读取，按原文返回
                        return result;
                    }
                    
                } catch (OutOfMemoryError e) {
                    Logger2.warn(TAG,msg1 + file.getAbsolutePath());
                    return null;
                } catch (Throwable t) {
                    Logger2.warn(TAG, msg + t.getMessage());
                } finally {
                    if (channel != null) {
                        try { channel.close(); } 
                        catch (Throwable e) { Logger2.warn(TAG, msg + e.getMessage()); }
                    }
                }
            } else {
                Logger2.warn(TAG, XorStringCodec._se_v1("").intern());
            }
        } catch (OutOfMemoryError e) {
            Logger2.warn(TAG, msg1 + file.getAbsolutePath());
        } catch (Throwable t) {
            Logger2.warn(TAG, msg + t.getMessage());
        } finally {
            releaseLock(filePath);
        }
        return null;
    }


    /**
     * Compares the first header.length bytes with the header. This leaves the file pointer just
     * after them.
     */
    private static boolean hasHeader(RandomAccessFile raf) throws IOException {
        if (raf.length() < header.length) {
            return false;
        }
        byte[] headerBuf = new byte[header.length];
        raf.seek(0);
        raf.readFully(headerBuf);
        return Arrays.equals(headerBuf, header);
    }

    /**
     * 文件无文件头时：写入文件头，重写原有内容并追加新内容
     */
    private static boolean writeFileFallback(File file, String content) {
        // Encodes both the existing headerless content and the new text. Afterwards readFileText
        // returns the old raw text followed by the new text.
        final String TAG = XorStringCodec._se_v1("").intern();
        final String msg = XorStringCodec._se_v1("").intern();
        File tmpFile = new File(file.getParent(), file.getName() + XorStringCodec._se_v1("").intern());
        try {
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tmpFile))) {
                out.write(header);
                // Existing bytes are decoded as UTF-8 buffer by buffer, XOR-transformed and
                // written after the header.
                if (file.exists() && file.length() > 0) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        byte[] buffer = new byte[Math.min(65536, (int) file.length())];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(xorChars(new String(buffer, 0, len, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                        }
                    }
                }
                
                // The new content follows the old one directly, with nothing in between.
                out.write(xorChars(content).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            // On success the temp file has been renamed away. The finally block removes it only if
            // the swap did not happen.
            return tmpFile.renameTo(file) || copyFile(tmpFile, file);
        } catch (Exception e) {
            Logger2.warn(TAG, msg + e.getMessage()); 
            return false;
        }finally {
            if (tmpFile != null && tmpFile.exists()) tmpFile.delete();
        }
    }

    /**
     * Overwrites target with the full bytes of source using a channel transfer. Returns false and
     * logs on I/O errors.
     */
    private static boolean copyFile(File source, File target) {
        final String msg = XorStringCodec._se_v1("").intern();
        try (FileChannel srcChannel = new FileInputStream(source).getChannel();
             FileChannel destChannel = new FileOutputStream(target).getChannel()) {
            // The number of bytes transferred is not checked. Success means only that no
            // IOException was thrown.
            srcChannel.transferTo(0, srcChannel.size(), destChannel);
            return true;
        } catch (IOException e) {
            Logger2.warn("", msg + e.toString());
            return false;
        }
    }

    /**
     * putIfAbsent makes threads racing on the same new key all end up with one shared lock.
     */
    private static ReentrantLock getOrCreateLock(String key) {
        ReentrantLock lock = LOCKS.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            // If another thread stored a lock first, theirs is used and this new one is discarded.
            ReentrantLock existing = LOCKS.putIfAbsent(key, lock);
            if (existing != null) {
                lock = existing;
            }
        }
        return lock;
    }
    
    // 锁释放
    private static void releaseLock(String key) {
        // Also runs for threads that timed out on tryLock. They hold nothing, so for them this
        // only tidies the map.
        ReentrantLock lock = LOCKS.get(key);
        if (lock != null) {
            if (lock.isHeldByCurrentThread()) {
                // Drops every hold of the current thread, so a nested reentrant acquire on the
                // same path is fully released as well.
                while(lock.getHoldCount()>0)
                    lock.unlock();
            }
            // The entry is removed only when the lock is idle with no waiters. remove(key, lock)
            // leaves the map alone if another lock has replaced it.
            if (!lock.hasQueuedThreads() && !lock.isLocked()) {
                LOCKS.remove(key, lock);
            }
        }
    }

    // 每个字符与 0x7d0 异或
    private static String xorChars(String input) {
        // Null and empty strings are returned unchanged.
        if (TextUtils.isEmpty(input)) return input;
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // For example, 'A' (65) becomes 1937. ASCII chars map to 1920 through 2047, so each
            // one takes 2 UTF-8 bytes on disk and plain ASCII text doubles in size.
            chars[i] = (char) ((chars[i]) ^ 2000);
        }
        return new String(chars);
    }


    /**
     * Directories count as missing, so readFileText never tries to open one as a stream.
     */
    private static boolean isMissing(File file) {
        return file == null || file.isDirectory() || !file.exists();
    }
    
    /**
     * Any exception is reported as not a link.
     */
    private static boolean isSymlink(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
                try {
            // Before API 26, a link is detected by comparing the canonical and absolute paths.
            // This check also fires when a parent folder is a link or the path contains "." or
            // "..".
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return !file.getCanonicalPath().equals(file.getAbsolutePath());
            }else {
                return Files.isSymbolicLink(file.toPath());
            }
        } catch (Throwable th) {
            return false;
        }
    }
}
