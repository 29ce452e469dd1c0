/*
 * Reads and writes files under the app's internal storage or its external pictures directory, with
 * an optional reversible text encoding. Text writes go writeString → writeStringWithEncode →
 * encodeString → writeBytesInternal, and reads go readStringFile → readBytes → decodeIfPrefixed,
 * which decodes only text whose first 10 characters pass hasEncodedPrefix. Directory helpers use
 * external storage when ActionUtil reports it mounted and getFilesDir otherwise, and getDirPath
 * and getPicturesDirPath can prune through trimOldFiles. Most methods catch failures and return
 * null, an empty string or false.
 */
package cn.jpush.android.receiver;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {

    /**
     * When the context or its files directory is null it logs the name and returns null, which
     * trimOldFiles and ensureDirPath treat as no directory.
     */
    public static File getFileInDir(Context context, String fileName) {
        if (context != null) {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                return new File(filesDir, fileName);
            }
        }
        Logger.w(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(fileName).toString());
        return null;
    }

    /**
     * Only I/O and class-resolution errors reach the caller; the stream is closed in finally
     * either way, and a missing path or a directory yields null.
     */
    public static Object readObject(File file) throws IOException, ClassNotFoundException {
        if (file != null && file.exists() && !file.isDirectory()) {
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(new FileInputStream(file));
                return objectInputStream.readObject();
            } finally {
                AdUtil.closeQuietly(objectInputStream);
            }
        }
        return null;
    }

    public static String getDirPath(Context context, String dir, int count) {
        return getDirPath(context, dir, count, true);
    }

    /**
     * Returns a path ending in a separator: null only for a null context, and an empty string when
     * anything inside throws.
     */
    public static String getDirPath(Context context, String dir, int count, boolean deleteOldFiles) {
        String temp = "";
        File file = null;
        if (context == null) {
            return null;
        }
        try {
            // The external branch keeps its File for pruning; the internal branch leaves file
            // null, so trimOldFiles resolves the directory again from dir.
            if (ActionUtil.isExternalStorageMounted()) {
                temp = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + dir + File.separator;
                file = new File(temp);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                temp = ensureDirPath(context, dir + File.separator);
            }
            if (deleteOldFiles) {
                trimOldFiles(context, dir, count, file);
            }
            return temp;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Cuts the input at the first occurrence of one marker (only when found after index 0), then
     * returns either a generated name of a prefix plus the current milliseconds, ignoring the
     * input, or the part after the last occurrence of another marker.
     */
    public static String getFileName(String filePathName, boolean forFileName) {
        if (TextUtils.isEmpty(filePathName)) {
            return "";
        }
        int fileIndex = filePathName.indexOf(XorStringCodec._se_v1("").intern());
        if (fileIndex > 0) {
            filePathName = filePathName.substring(0, fileIndex);
            if (TextUtils.isEmpty(filePathName)) {
                return "";
            }
        }
        if (forFileName) {
            return new StringBuilder(XorStringCodec._se_v1("").intern()).append(System.currentTimeMillis()).toString();
        }
        // When the marker is absent lastIndexOf gives -1, so the +1 starts the substring at 0 and
        // the whole string comes back.
        return filePathName.substring(filePathName.lastIndexOf(XorStringCodec._se_v1("").intern()) + 1);
    }

    /**
     * Removes at most one entry per call: with more than list entries it sorts them and deletes
     * the oldest. With list 10 and 12 entries, one call leaves 11.
     */
    private static void trimOldFiles(Context context, String fileName, int list, File file) {
        if (file == null) {
            file = getFileInDir(context, fileName);
        }
        if (file == null) {
            return;
        }
        if (file.exists() && file.isDirectory()) {
            File[] tempFiles = file.listFiles();
            if (tempFiles != null && tempFiles.length > list) {
                // Returning -1 when the left file is newer puts the newest files first, so the
                // oldest ends up last.
                Arrays.sort(tempFiles, new Comparator() {
                    public int compareByModified(File arg0, File arg1) {
                        if (arg0.lastModified() > arg1.lastModified()) {
                            return -1;
                        }
                        if (arg0.lastModified() < arg1.lastModified()) {
                            return 1;
                        }
                        return 0;
                    }

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByModified((File) lhs, (File) rhs);
                    }
                });
                // The oldest entry may be a subdirectory, hence deleteRecursively rather than
                // delete.
                deleteRecursively(tempFiles[tempFiles.length - 1]);
            }
        }
    }

    public static boolean fileExists(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            return new File(fileName).exists();
        } catch (Throwable e) {
            Logger.w(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(e).toString());
            return false;
        }
    }

    /**
     * Encodes by default; writeStringWithEncode with false stores the text as given.
     */
    public static boolean writeString(String fileName, String content) {
        return writeStringWithEncode(fileName, content, true);
    }

    public static boolean writeStringWithEncode(String fileName, String content, boolean encrypt) {
        try {
            if (encrypt) {
                content = encodeString(content);
            }
            // Null content reaches writeBytesInternal as null bytes, which leaves an empty file
            // rather than failing.
            byte[] bytes = null;
            if (content != null) {
                bytes = content.getBytes(XorStringCodec._se_v1("").intern());
            }
            return writeBytesInternal(fileName, bytes);
        } catch (Exception e) {
            Logger.w(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(e).toString());
            return false;
        }
    }

    /**
     * Unlike writeStringWithEncode, refuses null or empty data, so it never leaves an empty file
     * behind.
     */
    public static boolean writeBytes(String fileName, byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return false;
        }
        return writeBytesInternal(fileName, bytes);
    }

    /**
     * Deletes a plain file occupying the name so a directory can take its place, creates the
     * directory if absent, and returns its absolute path with a trailing separator; empty string
     * on any failure.
     */
    public static String ensureDirPath(Context context, String dir) {
        try {
            File dirFile = getFileInDir(context, dir);
            if (dirFile == null) {
                Logger.w(XorStringCodec._se_v1("").intern(), dir + XorStringCodec._se_v1("").intern());
                return "";
            }

            if (dirFile.isFile()) {
                dirFile.delete();
            }

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            return dirFile.getAbsolutePath() + File.separator;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Parent directories are created first; a failing createNewFile is swallowed, so the problem
     * surfaces only when the caller opens the file.
     */
    public static void createFileIfMissing(File file) {
        if (file != null && !file.exists()) {
            File dirFile = file.getParentFile();
            if (dirFile != null && !dirFile.exists()) {
                dirFile.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (Throwable e) {

            }
        }
    }

    /**
     * The string must be longer than 10 characters, and its first 10, each XORed with 2000 as in
     * xorString, must equal a fixed marker.
     */
    public static boolean hasEncodedPrefix(String string) {
        try {
            if (TextUtils.isEmpty(string)) {
                return false;
            }
            char[] chars = string.toCharArray();
            char[] signChars = new char[10];
            if (chars.length <= 10) {
                return false;
            }
            for (int i = 0; i < 10; i++) {
                signChars[i] = (char) (2000 ^ chars[i]);
            }
            return (XorStringCodec._se_v1("").intern()).equals(new String(signChars));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The second argument is logged, then written unencoded as the content of the file at
     * filePath; an empty value writes nothing and returns false.
     */
    public static boolean writeFileLogged(String filePath, String fileName) {
        Logger.v(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(filePath).append(XorStringCodec._se_v1("").intern()).append(fileName).toString());
        if (!TextUtils.isEmpty(fileName)) {
            return writeStringWithEncode(filePath, fileName, false);
        }
        return false;
    }

    /**
     * FileOutputStream without append overwrites from the start, and null bytes become an empty
     * array, truncating the file. Errors are logged with the path and reported as false.
     */
    private static boolean writeBytesInternal(String fileName, byte[] bytes) {
        String messagePrefix = XorStringCodec._se_v1("").intern();
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        if (bytes == null) {
            bytes = new byte[0];
        }
        FileOutputStream fos = null;
        try {
            File file = new File(fileName);
            createFileIfMissing(file);
            fos = new FileOutputStream(file);
            fos.write(bytes);
            return true;
        } catch (Exception e) {
            Logger.w(XorStringCodec._se_v1("").intern(), new StringBuilder(messagePrefix).append(e).append(XorStringCodec._se_v1("").intern()).append(fileName).toString());
            return false;
        } finally {
            AdUtil.closeQuietly(fos);
        }
    }

    /**
     * Off external storage, the parent directory is pruned (one deletion once it exceeds 10
     * entries) before parentDir/currentCacheDir is ensured, so a subdirectory created on this call
     * is not counted.
     */
    public static String getPicturesDirPath(Context context, String currentCacheDir) {
        String cacheDir = "";
        String parentDir = XorStringCodec._se_v1("").intern();
        try {
            if (ActionUtil.isExternalStorageMounted()) {
                cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + currentCacheDir + File.separator;
                File cacheDirFile = new File(cacheDir);
                if (!cacheDirFile.exists()) {
                    cacheDirFile.mkdirs();
                }
            } else {
                trimOldFiles(context, parentDir, 10, null);
                cacheDir = ensureDirPath(context, new StringBuilder(parentDir).append(File.separator).append(currentCacheDir).toString());
            }
        } catch (Throwable e) {
            cacheDir = "";
        }
        return cacheDir;
    }

    /**
     * Returns null for a missing, unreadable or directory path or an unsupported charset;
     * otherwise the text, decoded if it carries the marker.
     */
    public static String readStringFile(File file) {
        byte[] bytes = readBytes(file);
        if (bytes == null) {
            return null;
        }
        try {
            String jsonStr = new String(bytes, XorStringCodec._se_v1("").intern());
            return decodeIfPrefixed(jsonStr);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * XOR with 2000 is its own inverse: 'A' (65) becomes 1937, and 1937 ^ 2000 gives 65 again.
     * Null or empty input comes back unchanged.
     */
    public static String xorString(String clearString) {
        try {
            if (TextUtils.isEmpty(clearString)) {
                return clearString;
            }
            char[] chars = clearString.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ 2000);
            }
            return new String(chars);
        } catch (Throwable e) {

        }
        return clearString;
    }

    /**
     * Drops the 10-character marker and reverses xorString on the rest; text without the marker
     * passes through as is.
     */
    private static String decodeIfPrefixed(String clearString) {
        try {
            if (TextUtils.isEmpty(clearString)) {
                return clearString;
            }
            if (hasEncodedPrefix(clearString)) {
                return xorString(clearString.substring(10));
            }

        } catch (Throwable e) {

        }
        return clearString;
    }

    /**
     * getDirPath with pruning off also creates the directory if absent, just before it is deleted
     * with its contents; failures are logged, not thrown.
     */
    public static void deleteDir(Context context, String cacheDir) {
        String parentDir = XorStringCodec._se_v1("").intern();
        try {
            cacheDir = getDirPath(context, new StringBuilder(parentDir).append(cacheDir).toString(), 0, false);
            deleteRecursively(new File(cacheDir));
        } catch (Throwable e) {
            Logger.ee(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(e).toString());
        }
    }

    /**
     * Any read failure returns null, the same as a missing file or a directory, so callers cannot
     * tell these apart.
     */
    public static byte[] readBytes(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        FileInputStream fis = null;
        byte[] bytes = null;
        try {
            fis = new FileInputStream(file);
            bytes = AdUtil.readStreamBytes(fis);
            return bytes;
        } catch (Throwable e) {
            return null;
        } finally {
            AdUtil.closeQuietly(fis);
        }
    }

    /**
     * Checks fileName directly under the directory chosen by mount state and returns the full path
     * only if it exists; otherwise logs and returns an empty string.
     */
    public static String getExistingPath(Context context, String fileName) {
        String LOG_TAG = XorStringCodec._se_v1("").intern();
        String filePath = "";
        try {
            if (ActionUtil.isExternalStorageMounted()) {
                filePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            } else {
                filePath = context.getFilesDir().getAbsolutePath();
            }
            filePath = filePath + File.separator + fileName;
            File fileCheck = new File(filePath);
            if (fileCheck.exists()) {
                return filePath;
            }
            Logger.ww(LOG_TAG, XorStringCodec._se_v1("").intern());
            return "";
        } catch (Throwable e) {
            Logger.ww(LOG_TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(e).toString());
            return "";
        }
    }

    /**
     * The marker is prepended before XORing, so it is encoded along with the text; on any
     * throwable the text is returned unencoded.
     */
    private static String encodeString(String clearString) {
        try {
            StringBuilder builder = new StringBuilder(clearString);
            builder.insert(0, XorStringCodec._se_v1("").intern());
            return xorString(builder.toString());
        } catch (Throwable e) {
            return clearString;
        }
    }

    /**
     * The result reflects only the final delete of dirFile: failures on children are ignored, but
     * any child left behind makes that delete, and so the result, false. A null argument is caught
     * and logged, returning false.
     */
    public static boolean deleteRecursively(File dirFile) {
        try {
            if (!dirFile.exists()) {
                return false;
            }

            // 如果是文件，而不是文件夹，则删除后返回该操作的结果
            if (dirFile.isFile()) {
                return dirFile.delete();
            }
            String[] tempFiles = dirFile.list();
            if (tempFiles != null) {
                for (String fileName : tempFiles) {
                    // 用第二个参数重新建立file
                    File f = new File(dirFile, fileName);
                    // 对重新建立的file调用该方法，相当于递归，直至删除掉所有文件
                    if (f.isDirectory()) {
                        deleteRecursively(f);
                    } else {
                        f.delete();
                    }
                }
            }
            return dirFile.delete();
        } catch (Exception e) {
            Logger.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        }
    }

}
