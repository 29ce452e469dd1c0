/*
 * Reads and writes small text files under the app's internal files directory, storing each
 * character XOR-masked through applyXorMask, which both readFileText and writeTextAtomic call and
 * which undoes itself when applied twice. Relative paths are mapped to the files directory by
 * resolveStoredFile. Text writes go to a temp file that is renamed over the target, with a channel
 * copy when the rename fails. The class also lazily builds and caches a path under an ancestor of
 * the external files directory, writes raw bytes with an fsync, deletes trees without entering
 * symbolic links, and hashes file contents.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;

import org.json.JSONObject;

public final class FileStore {

    /**
     * Guards the first build of cachePath; cachePath is volatile so the unlocked read in
     * getCachePath sees a fully built value.
     */
    private static final Object LOCK = new Object();
    private static volatile String cachePath;

    /**
     * Double-checked lazy init. Once built, even an empty string is kept, so a failed external
     * lookup is never retried in this process.
     */
    public static String getCachePath() {
        if (cachePath != null) {
            return cachePath;
        }
        synchronized (LOCK) {
            if (cachePath == null) {
                cachePath = buildDefaultCachePath();
            }
            return cachePath;
        }
    }

    /**
     * The offset is shifted by 4567 before it is joined, e.g. offset 3 gives the separator
     * followed by "4570" and then a fixed suffix.
     */
    public static String buildKey(int offset) {
        return PathConfig.dirSeparator + (offset + 4567) + XorStringCodec._se_v1("").intern();
    }

    /**
     * Returns the unmasked text, "" for an empty file, or null when the file is missing, is a
     * directory, or cannot be read.
     */
    public static String readFileText(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, XorStringCodec._se_v1("").intern());

            final long fileSize = raf.length();
            // An empty file short-circuits before decoding, so it yields "" rather than null.
            if (fileSize == 0L) {
                return "";
            }

            final String charsetName = XorStringCodec._se_v1("").intern();
            if (fileSize <= 655360L) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Buffer is a quarter of the length, clamped to 4096..65536, e.g. 200000 bytes
                // gives 50000 and 10000 bytes gives 4096.
                byte[] buffer = new byte[(int) Math.min(Math.max(4096L, raf.length() / 4), 65536L)];
                int bytesRead;
                while ((bytesRead = raf.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }
                // Unmasking works on decoded chars, so the charset here must match the one
                // writeTextAtomic encodes with.
                return applyXorMask(new String(bos.toByteArray(), charsetName));
            }

            // Large files are read chunk by chunk and decoded once
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = raf.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            return applyXorMask(new String(bos.toByteArray(), charsetName));

        } catch (Throwable e) {
            // Every failure collapses to null, so callers cannot tell an unreadable file from a
            // missing one.
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
            return null;
        } finally {
            AppLifeCyclehelper.closeQuietly(raf);
        }
    }

    /**
     * If the files directory is unavailable the resolved file is null and deleteRecursive returns
     * false without touching anything.
     */
    public static void deleteFile(String relativePath) {
        deleteRecursive(resolveStoredFile(relativePath));
    }

    /**
     * Returns false instead of throwing for a missing source, an uncreatable parent directory, or
     * any copy error.
     */
    private static boolean copyFile(File src, File dst) {
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            if (!src.exists()) {
                Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(src.getAbsolutePath()).toString());
                return false;
            }
            File parentFile = dst.getParentFile();
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(parentFile.getAbsolutePath()).toString());
                return false;
            }
            FileInputStream fis = null;
            FileOutputStream fos = null;
            FileChannel fcin = null;
            FileChannel fcout = null;
            try {
                fis = new FileInputStream(src);
                fos = new FileOutputStream(dst);
                fcin = fis.getChannel();
                fcout = fos.getChannel();
                // Copies from position 0 for the source's full size in one transferTo call.
                fcin.transferTo(0, fcin.size(), fcout);
                return true;
            } catch (Throwable e) {
                return false;
            } finally {
                // Channels are closed before the streams that produced them.
                AppLifeCyclehelper.closeQuietly(fcout);
                AppLifeCyclehelper.closeQuietly(fcin);
                AppLifeCyclehelper.closeQuietly(fos);
                AppLifeCyclehelper.closeQuietly(fis);
            }
        } catch (Throwable e) {
            Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(src.getAbsolutePath()).append(XorStringCodec._se_v1("").intern()).append(dst.getAbsolutePath()).append(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
            return false;
        }
    }

    // Writes the masked text to a temp file first, then moves it over the target.
    private static boolean writeTextAtomic(File file, String text) {
        final String TAG = XorStringCodec._se_v1("").intern();
        // Null or empty text deletes the file instead of writing an empty one; on a file that does
        // not exist this returns false.
        if (TextUtils.isEmpty(text)) {
            return deleteRecursive(file);
        }

        ensureFileExists(file);

        // The thread id and current time in the temp name keep concurrent writers on different
        // threads from sharing a temp file.
        final String tmpName = new StringBuilder().append(file.getName()).append(XorStringCodec._se_v1("")
        .intern()).append(Thread.currentThread().getId()).append(XorStringCodec._se_v1("").intern()).append(System.currentTimeMillis()).toString();
        File tmpFile = new File(file.getParent(), tmpName);

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
            final String obfuscatedText = applyXorMask(text);

            // Masked text is encoded and written 65536 chars at a time, e.g. 150000 chars become
            // writes of 65536, 65536 and 18928.
            for (int offset = 0; offset < obfuscatedText.length(); offset += 65536) {
                final String chunk = obfuscatedText.substring(offset, Math.min(obfuscatedText.length(), offset + 65536));
                bos.write(chunk.getBytes(XorStringCodec._se_v1("").intern()));
                bos.flush();
            }
            bos.flush();

            // Rename replaces the target in one step; if it fails, copyFile overwrites the target
            // from the temp file instead.
            boolean renamed = tmpFile.renameTo(file);
            if (!renamed) {
                Logger3.logDebug(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(tmpFile.getAbsolutePath()).append(XorStringCodec._se_v1("").intern()).append(file.getAbsolutePath()).toString());
                renamed = copyFile(tmpFile, file);
            }
            return renamed;
        } catch (Throwable e) {
            Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(file.getAbsolutePath()).append(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
            return false;
        } finally {
            AppLifeCyclehelper.closeQuietly(bos);
            // After a successful rename the temp file no longer exists, so this only cleans up
            // after the copy fallback or a failure.
            if (tmpFile.exists() && !tmpFile.delete()) {
                Logger3.logDebug(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(tmpFile.getAbsolutePath()).toString());
            }
        }
    }

    /**
     * Writes bytes unmasked; null data returns false before any file is touched.
     */
    public static boolean writeBytesAtomic(File file, byte[] data) {
        if (data == null) {
            return false;
        }

        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }

        File tmpFile = null;
        java.io.FileOutputStream fos = null;
        try {
            // The temp name uses only process and thread ids, so repeated writes from one thread
            // reuse the same temp name.
            String tmpName = XorStringCodec._se_v1("").intern() +
                    android.os.Process.myPid() +
                    XorStringCodec._se_v1("").intern() +
                    Thread.currentThread().getId();
            tmpFile = new File(parent, tmpName);

            fos = new java.io.FileOutputStream(tmpFile);
            fos.write(data);
            fos.flush();
            // Syncing before the rename puts the bytes on disk before they appear under the target
            // name.
            fos.getFD().sync();
            AppLifeCyclehelper.closeQuietly(fos);
            // Cleared so the finally block does not close the stream a second time.
            fos = null;

            // Unlike writeTextAtomic there is no copy fallback; a failed rename returns false and
            // the finally block removes the temp file.
            boolean renamed = tmpFile.renameTo(file);
            return renamed;
        } catch (Throwable e) {
            return false;
        } finally {
            AppLifeCyclehelper.closeQuietly(fos);
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    public static boolean writeFile(String relativePath, String text) {
        return writeTextAtomic(resolveStoredFile(relativePath), text);
    }

    /**
     * Creates the directory with a single-level mkdir and the file if absent, then writes masked
     * text; an empty file name or any exception gives false.
     */
    public static boolean writeFileInDir(String fileName, String dirName, String jsonStr) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            synchronized (fileName) {
                File dir = new File(AppContext.get().getFilesDir(), dirName);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(dir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                return writeTextAtomic(file, jsonStr);
            }
        } catch (Throwable e) {
            // Silent
        }
        return false;
    }

    /**
     * A null object passes null text, which makes writeTextAtomic delete the file.
     */
    public static boolean writeJson(String relativePath, JSONObject jsonObject) {
        return writeFile(relativePath, jsonObject != null ? jsonObject.toString() : null);
    }

    /**
     * Walks up the parents recursively until one's name equals a fixed string; returns null at the
     * filesystem root or on any error.
     */
    private static File findAncestorDir(File file) {
        if (file == null) {
            return null;
        }
        try {
            File parent = file.getParentFile();
            if (parent == null) {
                return null;
            }
            if (XorStringCodec._se_v1("").intern().equals(parent.getName())) {
                return parent;
            }
            return findAncestorDir(parent);
        } catch (Throwable ignore) {
            // Silent
        }
        return null;
    }

    /**
     * Falls back to a fixed default string when there is no context, no external files directory,
     * or no matching ancestor.
     */
    private static String getExternalRootPath() {
        String path = XorStringCodec._se_v1("").intern();
        try {
            Context context = AppContext.get();
            if (context == null) {
                return path;
            }
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                return path;
            }

            File androidDir = findAncestorDir(externalFilesDir);
            if (androidDir != null) {
                return androidDir.getAbsolutePath();
            }
        } catch (Throwable ignore) {
            // Silent
        }
        return path;
    }

    public static String readStoredText(String relativePath) {
        return readFileText(resolveStoredFile(relativePath));
    }

    /**
     * Copies bytes as stored, without unmasking, so the copy stays masked; a missing source does
     * nothing, and a null resolved file throws inside the try and is swallowed.
     */
    public static void copyStoredFile(String fromPath, String toPath) {
        try {
            File from = resolveStoredFile(fromPath);
            if (!from.exists()) {
                return;
            }

            File to = resolveStoredFile(toPath);
            ensureFileExists(to);

            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(from);
                out = new FileOutputStream(to);
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } catch (Throwable e) {
                // Silent
            } finally {
                AppLifeCyclehelper.closeQuietly(out);
                AppLifeCyclehelper.closeQuietly(in);
            }
        } catch (Throwable e) {
            // Silent
        }
    }

    /**
     * Appends two fixed segments to the external root; returns "" when that root is empty or the
     * lookup throws.
     */
    private static String buildDefaultCachePath() {
        try {
            String externalPath = getExternalRootPath();
            if (!TextUtils.isEmpty(externalPath)) {
                return externalPath + File.separator + XorStringCodec._se_v1("").intern() + File.separator + XorStringCodec._se_v1("").intern();
            }
        } catch (Throwable ignore) {
            // Silent
        }
        return "";
    }

    /**
     * XORs each char with 0x7d0, e.g. 'A' (0x41) becomes 0x791 and masking 0x791 again gives back
     * 0x41; null or empty input is returned unchanged.
     */
    private static String applyXorMask(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= 0x7d0;
        }
        return new String(chars);
    }

    public static JSONObject readJson(String relativePath) {
        try {
            // An empty path returns null before any file lookup.
            if (TextUtils.isEmpty(relativePath)) {
                return null;
            }
            final File file = resolveStoredFile(relativePath);
            String fileText = readFileText(file);
            if (TextUtils.isEmpty(fileText)) {
                return null;
            }
            // Surrounding whitespace is trimmed before parsing; malformed JSON throws and is
            // logged below, giving null.
            return new JSONObject(fileText.trim());
        } catch (Throwable e) {
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(relativePath).append(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
            return null;
        }
    }

    /**
     * Creates missing parent directories and an empty file; creation errors are ignored and an
     * existing file is left untouched.
     */
    private static void ensureFileExists(File file) {
        if (file == null || file.exists()) {
            return;
        }
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException ignore) {
            // Silent
        }
    }

    /**
     * Writes unmasked bytes in the platform default charset to a private internal file,
     * overwriting it; null data throws and is silently swallowed.
     */
    public static void writeInternalFile(String fileName, String data) {
        String name = fileName + XorStringCodec._se_v1("").intern();
        FileOutputStream fos = null;
        try {
            fos = AppContext.get().openFileOutput(name, Context.MODE_PRIVATE);
            fos.write(data.getBytes());
        } catch (Throwable e) {
            // Silent
        } finally {
            AppLifeCyclehelper.closeQuietly(fos);
        }
    }

    /**
     * Deletes children before their directory and never enters a symbolic-linked directory,
     * deleting only the link; it stops at the first failed child and can leave a tree partly
     * deleted.
     */
    private static boolean deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory() && !isSymlink(file)) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!deleteRecursive(child)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * The path is used as given, not resolved against the files directory; a missing or
     * zero-length file counts as no content.
     */
    public static boolean hasContent(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        final File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    /**
     * Returns HashUtils.digestPrimaryToHex applied to the whole file's bytes, or null for a
     * missing or empty file or a read error.
     */
    public static String readDecodedText(String filePath) {
        if (!hasContent(filePath)) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            return HashUtils.digestPrimaryToHex(bos.toByteArray());
        } catch (Throwable e) {
            return null;
        } finally {
            AppLifeCyclehelper.closeQuietly(fis);
        }
    }

    /**
     * On API 26 and up the check is done by reflection: a conversion method is called on the file
     * and its result passed to a static check method; any reflection failure returns false.
     */
    private static boolean isSymlink(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                Class<?> utilityClass = Class.forName(XorStringCodec._se_v1("").intern());
                Class<?> argumentType = Class.forName(XorStringCodec._se_v1("").intern());

                Method conversionMethod = file.getClass().getMethod(XorStringCodec._se_v1("").intern());
                Object converted = conversionMethod.invoke(file);

                Method checkMethod = utilityClass.getMethod(XorStringCodec._se_v1("").intern(), argumentType);
                return (Boolean) checkMethod.invoke(null, converted);
            } else {
                // Before API 26 a file whose canonical path differs from its absolute path is
                // treated as a link, which also matches a link anywhere in the parent chain.
                String canonicalPath = file.getCanonicalPath();
                String absolutePath = file.getAbsolutePath();
                return !canonicalPath.equals(absolutePath);
            }
        } catch (Throwable e) {
            // Silent
        }
        return false;
    }

    /**
     * Returns null when the files directory is unavailable, so each caller must tolerate a null
     * File.
     */
    private static File resolveStoredFile(String relativePath) {
        File filesDir = AppContext.get().getFilesDir();
        if (filesDir != null) {
            return new File(filesDir, relativePath);
        }
        return null;
    }
}
