/*
 * Keeps a set of static file paths, built from the app context and package name, and reads and
 * writes small files under them: an encoded info record, a plain host data file, an encoded status
 * file and a cache directory. initPaths must run first, because every path field is null until it
 * does. Most public operations first pass a gate, canUseStorage or isStorageAllowed. Both return
 * false from API 29 on and otherwise need a two-part config value, a mode match and a permission.
 * updateHost reconciles PushGlobals.host with the status file: it adopts and forwards a stored
 * host, or stores the current one when none is saved. Two cleanup methods delete entries last
 * modified at least seven days ago.
 */
package com.igexin.push.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.util.CommonUtil;
import com.getui.gtc.base.util.io.IOUtils;
import com.igexin.core.security.Codec;
import com.igexin.core.kit.crypto.CodecUtils;
import com.igexin.codec.ByteCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.push.config.PushConfig2;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.core.settings.SettingsStore;
import com.igexin.push.core.storage.PushServiceManager;
import com.igexin.sdk.main.SdkInitSwitch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public final class FileCache {

    private static final Object lock = new Object();

    /**
     * Returned by resolveCachePath when the digest fails and when no readable cached file exists
     * yet.
     */
    private static final String EMPTY = "";

    /**
     * Set by initPaths from a shared prefix, the package name and a suffix. Written by
     * writeInfoFile and read by readTimestamp and readCachedId. Stays null until initPaths has
     * run.
     */
    public static String infoFilePath;
    /**
     * Holds the host text: writeHostFile overwrites it and readDataFile reads it back as a string.
     */
    public static String dataFilePath;
    /**
     * Built from the same prefix and package name as infoFilePath, but ends with the suffix that
     * filesDirPath also uses.
     */
    public static String configPath;
    public static String backupFilePath;

    /**
     * Lies under the app's internal files directory, so it does not depend on the storage gate.
     */
    public static String filesDirPath;
    /**
     * Read by resolveCachePath and cleanOldCacheFiles; resolveCachePath can reset it to the
     * internal cache directory.
     */
    public static String cacheDirPath;
    public static String prefsFilePath;
    /**
     * Used only by writeStatus and readStatus, whose file content is Codec-encoded.
     */
    private static String statusFilePath;

    /**
     * Assigns the path fields in order. Any throwable, such as PushGlobals.context still being
     * null, is logged, and the fields not reached keep their previous values.
     */
    public static void initPaths() {
        // str is the base prefix, separator joins directory and package name, and str2 is the
        // suffix shared by configPath and filesDirPath.
        String str = XorStringCodec._se_v1("").intern();
        String separator = XorStringCodec._se_v1("").intern();
        String str2 = XorStringCodec._se_v1("").intern();
        try {
            String packageName = PushGlobals.context.getPackageName();
            StringBuilder sb = new StringBuilder(str);
            sb.append(packageName);
            sb.append(XorStringCodec._se_v1("").intern());
            infoFilePath = sb.toString();
            dataFilePath = XorStringCodec._se_v1("").intern();
            configPath = str + packageName + str2;
            backupFilePath = str + packageName + XorStringCodec._se_v1("").intern();
            filesDirPath = PushGlobals.context.getFilesDir().getPath() + separator + packageName + str2;
            prefsFilePath = PushGlobals.context.getFilesDir().getPath() + separator + packageName + XorStringCodec._se_v1("").intern();
            // getCacheDir() returns a File, so string concatenation uses its path text.
            cacheDirPath = PushGlobals.context.getCacheDir() + XorStringCodec._se_v1("").intern();
            statusFilePath = XorStringCodec._se_v1("").intern();
        } catch (Throwable th) {
            PushLogger.logException(th);
        }
    }

    /**
     * Creates the file when missing but ignores createNewFile's result, so canWrite alone decides.
     * Any throwable gives false.
     */
    private static boolean ensureWritable(File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            return file.canWrite();
        } catch (Throwable th) {
            PushLogger.logException(th);
            return false;
        }
    }

    /**
     * Replaces the whole file with bArr. Paths that start with a specific constant prefix are
     * written only when canUseStorage allows, and that call may also create the shared directory.
     * A null path or write error is caught and logged, so callers never see an exception.
     */
    public static void writeBytes(byte[] bArr, String filePath) {
        FileOutputStream fileOutputStream = null;
        try {
            if (filePath.startsWith(XorStringCodec._se_v1("").intern()) && !canUseStorage()) {
                return;
            }
            File file = new File(filePath);
            if (!ensureWritable(file)) {
                return;
            }
            // append=false truncates any existing content before the write.
            fileOutputStream = new FileOutputStream(file, false);
            fileOutputStream.write(bArr);
        } catch (Exception e) {
            PushLogger.logException(e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e3) {
                    PushLogger.logException(e3);
                }
            }
        }
    }

    /**
     * Like ensureWritable, this can create an empty file as a side effect. readStatus relies on
     * that, so a missing status file becomes an empty one.
     */
    private static boolean ensureReadable(File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            return file.canRead();
        } catch (Throwable th) {
            PushLogger.logException(th);
            return false;
        }
    }

    /**
     * Returns the full file content, or null when the file is missing, unreadable or a read fails.
     * An empty existing file gives an empty array, not null.
     */
    private static byte[] readBytes(String filePath) {
        File file = new File(filePath);
        // A missing file is logged to both logs and is not created here, unlike the ensureReadable
        // path.
        if (!file.exists()) {
            StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(filePath);
            String suffix = XorStringCodec._se_v1("").intern();
            sb.append(suffix);
            PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), sb.toString());
            StringBuilder sb2 = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb2.append(filePath);
            sb2.append(suffix);
            PushLogger.filelogFormatted(sb2.toString(), new Object[0]);
            return null;
        } else if (!ensureReadable(file)) {
            return null;
        } else {
            // Reads in 1024-byte chunks into a growing buffer, so files of any size are read
            // whole.
            byte[] buffer = new byte[1024];
            byte[] byteArray = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(filePath);
                byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    int len = fileInputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                // byteArray is set only after the loop ends, so an exception mid-read leaves it
                // null and the method returns null.
                byteArray = byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                Exception ex = e;
                PushLogger.logException(ex);
                StringBuilder sb3 = new StringBuilder(XorStringCodec._se_v1("").intern());
                sb3.append(ex.toString());
                PushLogger.filelogFormatted(sb3.toString(), new Object[0]);
            } finally {
                IOUtils.safeClose(fileInputStream);
                IOUtils.safeClose(byteArrayOutputStream);
            }
            return byteArray;
        }
    }

    /**
     * Stores str, prefixed with a constant tag, as Codec-encoded bytes in statusFilePath,
     * replacing earlier content. It is gated by canUseStorage, while readStatus uses
     * isStorageAllowed.
     */
    private static void writeStatus(String str) {
        if (!canUseStorage()) {
            StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(Build.VERSION.SDK_INT);
            PushLogger.filelogFormatted(sb.toString(), new Object[0]);
            return;
        }
        StringBuilder sb2 = new StringBuilder(XorStringCodec._se_v1("").intern());
        sb2.append(str);
        sb2.append(XorStringCodec._se_v1("").intern());
        sb2.append(statusFilePath);

        PushLogger.filelogFormatted(sb2.toString(), new Object[0]);

        ReentrantReadWriteLock.WriteLock writeLock = new ReentrantReadWriteLock().writeLock();
        FileOutputStream fos = null;
        try {
            if (writeLock.tryLock()) {
                File file = new File(statusFilePath);
                // When the file is missing and cannot be created, the failure is only logged and
                // nothing is written.
                if (!file.exists() && !file.createNewFile()) {
                    StringBuilder sb3 = new StringBuilder(XorStringCodec._se_v1("").intern());
                    sb3.append(file.toString());
                    sb3.append(XorStringCodec._se_v1("").intern());

                    PushLogger.filelogFormatted(sb3.toString(), new Object[0]);
                } else {
                    fos = new FileOutputStream(statusFilePath);
                    // The tag written in front of str is what readStatus later compares against
                    // the first split part before it accepts the value.
                    fos.write(Codec.encode((XorStringCodec._se_v1("").intern() + str).getBytes(XorStringCodec._se_v1("").intern())));
                }
            }
        } catch (Exception e) {
            Exception ex = e;
            PushLogger.logException(ex);
            StringBuilder sb4 = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb4.append(ex.toString());
            PushLogger.filelogFormatted(sb4.toString(), new Object[0]);
        } finally {
            ByteCodec.closeQuietly(fos);
            writeLock.unlock();
        }
    }

    /**
     * Returns the value stored by writeStatus, or null when storage is not allowed, the file
     * cannot be read, the content does not match, or decoding throws.
     */
    private static String readStatus() {
        if (!isStorageAllowed()) {
            StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(Build.VERSION.SDK_INT);
            PushLogger.filelogFormatted(sb.toString(), new Object[0]);
            return null;
        }

        File file = new File(statusFilePath);
        if (!ensureReadable(file)) {
            return null;
        }
        String str = null;
        // When ensureReadable returned true, the file exists, because canRead is false for a
        // missing file, so this check always passes here.
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            byte[] buffer = new byte[1024];
            try {
                fileInputStream = new FileInputStream(statusFilePath);
                byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    int len = fileInputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                // The decoded text is split on a separator constant. For parts A, B and C, the
                // result is B only when A equals the expected tag. A single part, or a different
                // A, leaves the result null.
                String[] split2 = new String(Codec.decode(byteArrayOutputStream.toByteArray()), XorStringCodec._se_v1("").intern()).split(XorStringCodec._se_v1("").intern());
                if (split2.length > 1 && XorStringCodec._se_v1("").intern().equals(split2[0])) {
                    str = split2[1];
                }
            } catch (Exception e) {
                PushLogger.logException(e);
            } finally {
                ByteCodec.closeQuietly(fileInputStream);
                ByteCodec.closeQuietly(byteArrayOutputStream);
            }
        }
        return str;
    }

    /**
     * Scans a shared sdcard subdirectory for records of other packages. Each record is decoded
     * with PushGlobals.cipherKey, and each record with at least three parts becomes a JSONObject
     * holding its parts 2 and 1. Returns null when storage is not allowed, the directory is
     * missing or unreadable, or any throwable escapes; an empty list means no usable file.
     */
    private static List<JSONObject> listOtherPackageInfos() {
        if (!isStorageAllowed()) {
            StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(Build.VERSION.SDK_INT);
            PushLogger.filelogFormatted(sb.toString(), new Object[0]);
            return null;
        }
        String sdcardPath = GtcProvider.getSdcardPath();
        StringBuilder sb2 = new StringBuilder(sdcardPath);
        sb2.append(XorStringCodec._se_v1("").intern());
        String stringBuilder = sb2.toString();
        List<JSONObject> infos = new ArrayList<>();
        try {
            File dir = new File(stringBuilder);
            if (!dir.exists()) {
                return null;
            }
            if (ensureReadable(dir)) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        // A file qualifies only if it is a regular file, contains a marker
                        // constant after its first character, and is not one of four excluded
                        // names.
                        if (file != null && file.isFile() && file.getName().indexOf(XorStringCodec._se_v1("").intern()) > 0 && !file.getName().equals(XorStringCodec._se_v1("").intern()) && !file.getName().equals(XorStringCodec._se_v1("").intern()) && !file.getName().equals(XorStringCodec._se_v1("").intern()) && !file.getName().equals(XorStringCodec._se_v1("").intern())) {
                            // Drops the last three characters of the file name. For example, a
                            // 12-character name gives a 9-character package name.
                            String packageName = file.getName().substring(0, file.getName().length() - 3);
                            // Skips files for the running app's own package and for packages that
                            // PushEnvironment.tryRegisterPackage rejects.
                            if (PushEnvironment.tryRegisterPackage(packageName) && !PushGlobals.context.getPackageName().equals(packageName)) {
                                FileInputStream fileInputStream = null;
                                ByteArrayOutputStream byteArrayOutputStream = null;
                                byte[] buffer = new byte[1024];
                                byte[] data = null;
                                try {
                                    fileInputStream = new FileInputStream(file);
                                    byteArrayOutputStream = new ByteArrayOutputStream();
                                    while (true) {
                                        int len = fileInputStream.read(buffer);
                                        if (len == -1) {
                                            break;
                                        }
                                        byteArrayOutputStream.write(buffer, 0, len);
                                    }
                                    data = byteArrayOutputStream.toByteArray();
                                } catch (Exception e) {
                                    PushLogger.logException(e);

                                    StringBuilder sb3 = new StringBuilder(XorStringCodec._se_v1("").intern());
                                    sb3.append(packageName);
                                    sb3.append(XorStringCodec._se_v1("").intern());
                                    sb3.append(e.toString());
                                    PushLogger.filelogFormatted(sb3.toString(), new Object[0]);
                                } finally {
                                    // An IOException from these close calls is not caught here. It
                                    // reaches the outer Throwable catch, so the whole method
                                    // returns null.
                                    if (fileInputStream != null) {
                                        fileInputStream.close();
                                    }
                                    if (byteArrayOutputStream != null) {
                                        byteArrayOutputStream.close();
                                    }
                                }
                                if (data == null) {
                                    StringBuilder sb4 = new StringBuilder(XorStringCodec._se_v1("").intern());
                                    sb4.append(packageName);
                                    sb4.append(XorStringCodec._se_v1("").intern());

                                    PushLogger.filelogFormatted(sb4.toString(), new Object[0]);
                                } else {
                                    // Decodes with the platform default charset, as writeInfoFile
                                    // uses the default charset when encoding.
                                    String[] split = new String(CodecUtils.decode(data, PushGlobals.cipherKey)).split(XorStringCodec._se_v1("").intern());
                                    // Records with fewer than three parts are skipped without a
                                    // log entry, and a JSON put failure drops only that record.
                                    if (split.length > 2) {
                                        try {
                                            JSONObject jSONObject = new JSONObject();
                                            jSONObject.put(XorStringCodec._se_v1("").intern(), split[2]);
                                            jSONObject.put(XorStringCodec._se_v1("").intern(), split[1]);
                                            infos.add(jSONObject);
                                        } catch (Exception e2) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return infos;
            }
            return null;
        } catch (Throwable th2) {
            PushLogger.logException(th2);
            return null;
        }
    }

    /**
     * Makes sure a directory exists at a fixed path. A regular file occupying the path is deleted
     * first, so mkdir can create the directory. mkdir does not create parents, and a failure is
     * only logged.
     */
    private static void ensureDirectory() {
        File file = new File(XorStringCodec._se_v1("").intern());
        boolean exists = file.exists();
        String tag = XorStringCodec._se_v1("").intern();
        if (exists && file.isFile()) {
            PushLogger.errorTagged(tag, XorStringCodec._se_v1("").intern());
            PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
            file.delete();
        }
        if (!file.exists() && !file.mkdir()) {
            PushLogger.errorTagged(tag, XorStringCodec._se_v1("").intern());
            PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
        }
    }

    /**
     * Returns false from API 29 on. Otherwise configValue must split into exactly two parts. The
     * first part, as an int, must have bit 1 (value 2) set: "6" gives binary "110", whose
     * second-last digit is '1', so it passes; "5" gives "101" and "1" gives "1", and both fail.
     * The mode and permission checks must also pass. Any throwable, such as a non-numeric first
     * part, gives false.
     */
    private static boolean isStorageAllowed() {
        boolean z;
        boolean z2;
        boolean hasPermission;
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                return false;
            }
            String[] split = PushConfig2.configValue.split(XorStringCodec._se_v1("").intern());
            if (split.length == 2) {
                String binaryString = Integer.toBinaryString(Integer.parseInt(split[0]));
                z = binaryString.length() >= 2 && binaryString.charAt(binaryString.length() - 2) == '1';
                // The second part must equal one constant outright, or another constant while
                // CommonUtil.isAppForeground() reports true.
                z2 = XorStringCodec._se_v1("").intern().equals(split[1])
                        || (XorStringCodec._se_v1("").intern().equals(split[1]) && CommonUtil.isAppForeground());
            } else {
                z2 = false;
                z = false;
            }
            // The permission is queried even when the config checks have already failed; all three
            // results are combined only on return.
            hasPermission = CommonUtil.hasPermission(PushGlobals.context, XorStringCodec._se_v1("").intern(), false);
        } catch (Throwable th) {
            PushLogger.logException(th);
            return false;
        }
        return z && z2 && hasPermission;
    }

    /**
     * Hands the host to PushServiceManager.saveHost and logs any throwable, so updateHost is never
     * interrupted by it.
     */
    private static void sendToStore(String str) {
        try {
            PushServiceManager.getInstance().saveHost(str);
        } catch (Throwable e) {
            PushLogger.logException(e);
        }
    }

    /**
     * Deletes files directly. A subdirectory is first deleted directly, and the method recurses
     * only when that delete fails, for example because the subdirectory is not empty. The
     * directory itself is deleted last. For a plain file, listFiles returns null, so only the
     * final delete runs. Delete results are ignored.
     */
    private static void deleteRecursively(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (!file.delete()) {
                        deleteRecursively(file);
                    }
                }
            }
        }
        dir.delete();
    }

    /**
     * Returns cacheDirPath + Codec.digest(str) + suffix when that file exists and is readable, and
     * the same path when the existence check throws. Otherwise it returns EMPTY. In that case, if
     * the checked permission is not granted, it first resets cacheDirPath to the internal cache
     * directory, which only affects later calls.
     */
    public static String resolveCachePath(String str) {
        String result = EMPTY;
        String targetPath;
        try {
            targetPath = cacheDirPath + Codec.digest(str) + XorStringCodec._se_v1("").intern();
        } catch (Exception e) {
            PushLogger.logException(e);
            return EMPTY;
        }
        try {
            File temp = new File(targetPath);
            if (temp.exists() && temp.canRead()) {
                return targetPath;
            }
        } catch (Exception e) {
            PushLogger.logException(e);
            return targetPath;
        }
        try {
            PackageManager pm = PushGlobals.context.getPackageManager();

            String perm = XorStringCodec._se_v1("").intern();
            // PackageManager.PERMISSION_GRANTED is 0, so any other result means the permission is
            // denied.
            boolean z = pm.checkPermission(perm, PushGlobals.context.getPackageName()) != 0;
            if (z) {
                cacheDirPath = PushGlobals.context.getCacheDir() + XorStringCodec._se_v1("").intern();
            }
        } catch (Exception e) {
            PushLogger.logException(e);
        }
        return result;
    }

    /**
     * Gated by canUseStorage. Each matching entry of the sdcard subdirectory is removed with
     * deleteRecursively, so whole directory trees go as well as files.
     */
    public static void cleanSdcardFiles() {
        if (canUseStorage()) {
            String sdcardPath = GtcProvider.getSdcardPath() + XorStringCodec._se_v1("").intern();
            File sdcardFile = new File(sdcardPath);
            if (sdcardFile.exists()) {
                // Only entries older than seven days
                File[] files = sdcardFile.listFiles(new FileFilter() {
                    final long maxAge;
                    final long startTime;
                    {
                        // The start time is taken once when the filter is built, so every entry is
                        // measured against the same instant.
                        startTime = System.currentTimeMillis();
                        // 3600000 × 24 × 7 = 604,800,000 ms, which still fits in an int before
                        // widening to long. lastModified() returns 0 for a vanished file, so such
                        // an entry always counts as expired.
                        maxAge = 3600000 * 24 * 7;
                    }
                    public final boolean accept(File pathname) {
                        return (startTime - pathname.lastModified()) >= maxAge;
                    }
                });
                if (files != null) {
                    for (File file : files) {
                        if (file.exists()) {
                            deleteRecursively(file);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes the info record, skips a fixed head of 7 characters (when a marker is present) or 20
     * characters, cuts at the first separator, and parses the rest as a long. For example, a
     * 20-character head followed by "12345" and the separator gives 12345. Storage not allowed, a
     * missing file, a text that is too short or a non-numeric text all give 0.
     */
    public static long readTimestamp() {
        String str = XorStringCodec._se_v1("").intern();
        if (!isStorageAllowed()) {
            StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(Build.VERSION.SDK_INT);
            PushLogger.filelogFormatted(sb.toString(), new Object[0]);
            return 0;
        }
        long j = 0;
        try {
            byte[] readBytes = readBytes(infoFilePath);
            if (readBytes == null) {
                PushLogger.errorTagged(str, XorStringCodec._se_v1("").intern());
                PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                return 0;
            }
            String str4 = new String(CodecUtils.decode(readBytes, PushGlobals.cipherKey));
            if (str4.contains(XorStringCodec._se_v1("").intern())) {
                str4 = str4.substring(7);
            } else {
                str4 = str4.substring(20);
            }
            int indexOf = str4.indexOf(XorStringCodec._se_v1("").intern());
            if (indexOf >= 0) {
                str4 = str4.substring(0, indexOf);
            }
            long parseLong = Long.parseLong(str4);
            // A parsed 0 leaves j at its initial 0, so callers cannot tell a stored 0 from a
            // failure.
            if (parseLong != 0) {
                j = parseLong;
            }
        } catch (Exception e) {
            PushLogger.errorTagged(str, e.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append(XorStringCodec._se_v1("").intern());
            sb2.append(e.toString());
            PushLogger.filelogFormatted(sb2.toString(), new Object[0]);
        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append(XorStringCodec._se_v1("").intern());
        sb3.append(j);
        PushLogger.filelogFormatted(sb3.toString(), new Object[0]);
        return j;
    }

    /**
     * Returns part 2 of the decoded info record, or null when storage is not allowed, the file is
     * missing, fewer than three parts exist, decoding throws, or the part equals a placeholder
     * constant.
     */
    public static String readCachedId() {
        if (!isStorageAllowed()) {
            StringBuilder sb2 = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb2.append(Build.VERSION.SDK_INT);
            PushLogger.filelogFormatted(sb2.toString(), new Object[0]);
            return null;
        }
        String str = null;
        try {
            byte[] readBytes = readBytes(infoFilePath);
            if (readBytes == null) {
                PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                return null;
            }
            String[] split = new String(CodecUtils.decode(readBytes, PushGlobals.cipherKey)).split(XorStringCodec._se_v1("").intern());
            if (split.length > 2) {
                String str2 = split[2];
                if (str2 != null && str2.equals(XorStringCodec._se_v1("").intern())) {
                    str2 = null;
                }
                str = str2;
            }
        } catch (Exception e) {
            PushLogger.logException(e);
        }
        StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
        sb.append(str);

        PushLogger.filelogFormatted(sb.toString(), new Object[0]);
        return str;
    }

    /**
     * Gated by canUseStorage. Returns the host file decoded with a named charset, or null when the
     * file is missing or decoding throws, for example on an unsupported charset name.
     */
    public static String readDataFile() {
        String prefix = XorStringCodec._se_v1("").intern();
        String str = null;
        if (!canUseStorage()) {
            StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(Build.VERSION.SDK_INT);
            PushLogger.filelogFormatted(sb.toString(), new Object[0]);
            return null;
        }

        try {
            StringBuilder sb2 = new StringBuilder(prefix);
            sb2.append(dataFilePath);
            PushLogger.filelogFormatted(sb2.toString(), new Object[0]);
            byte[] readBytes = readBytes(dataFilePath);
            if (readBytes == null) {
                PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                return null;
            }
            str = new String(readBytes, XorStringCodec._se_v1("").intern());
            StringBuilder sb3 = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb3.append(str);
            PushLogger.filelogFormatted(sb3.toString(), new Object[0]);
        } catch (Exception e) {
            PushLogger.logException(e);
            StringBuilder sb4 = new StringBuilder(prefix);
            sb4.append(e.toString());
            PushLogger.filelogFormatted(sb4.toString(), new Object[0]);
        }
        return str;
    }

    /**
     * Overwrites infoFilePath with one record encoded with CodecUtils.encode and
     * PushGlobals.cipherKey. The record is a head constant plus DeviceInfo.getDimValueJ(), then
     * the timestamp, device id, app id and context tag, joined by enc. readTimestamp and
     * readCachedId parse this record.
     */
    public static void writeInfoFile() {
        String enc = XorStringCodec._se_v1("").intern();
        if (!canUseStorage()) {
            StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(Build.VERSION.SDK_INT);
            PushLogger.filelogFormatted(sb.toString(), new Object[0]);
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            File infoFile = new File(infoFilePath);
            if (infoFile.exists() || infoFile.createNewFile()) {
                fileOutputStream = new FileOutputStream(infoFilePath);
                StringBuilder sb2 = new StringBuilder();
                sb2.append(XorStringCodec._se_v1("").intern());
                sb2.append(DeviceInfo.getDimValueJ());
                String base64Str = sb2.toString();
                StringBuilder sb3 = new StringBuilder();
                sb3.append(base64Str);
                sb3.append(PushGlobals.timestamp);
                sb3.append(enc);
                sb3.append(PushGlobals.deviceId);
                base64Str = sb3.toString();
                StringBuilder sb4 = new StringBuilder();
                sb4.append(base64Str);
                sb4.append(enc);
                sb4.append(PushGlobals.appId);
                sb4.append(enc);
                sb4.append(ServiceManager.getContextTag(PushGlobals.context));
                // getBytes() uses the default charset, which matches the default-charset decoding
                // in the readers.
                fileOutputStream.write(CodecUtils.encode(sb4.toString().getBytes(), PushGlobals.cipherKey));
            } else {
                StringBuilder sb5 = new StringBuilder(XorStringCodec._se_v1("").intern());
                sb5.append(infoFile.toString());
                sb5.append(XorStringCodec._se_v1("").intern());
                PushLogger.filelogFormatted(sb5.toString(), new Object[0]);
            }
        } catch (Exception e2) {
            PushLogger.logException(e2);
            StringBuilder sb6 = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb6.append(e2.toString());
            PushLogger.filelogFormatted(sb6.toString(), new Object[0]);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    PushLogger.logException(e);
                }
            }
        }
    }

    /**
     * Does nothing while PushGlobals.host is null. Otherwise, when canUseStorage allows, it
     * overwrites dataFilePath with the host bytes in a named charset, which readDataFile reads
     * back.
     */
    public static void writeHostFile() {
        String str = XorStringCodec._se_v1("").intern();
        if (PushGlobals.host != null) {
            if (!canUseStorage()) {
                StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
                sb.append(Build.VERSION.SDK_INT);
                PushLogger.filelogFormatted(sb.toString(), new Object[0]);
                return;
            }

            StringBuilder sb2 = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb2.append(dataFilePath);
            PushLogger.filelogFormatted(sb2.toString(), new Object[0]);

            FileOutputStream fileOutputStream = null;
            ReentrantReadWriteLock.WriteLock writeLock = new ReentrantReadWriteLock().writeLock();
            try {
                if (writeLock.tryLock()) {
                    File file = new File(dataFilePath);
                    if (!file.exists() && !file.createNewFile()) {
                        StringBuilder sb3 = new StringBuilder(XorStringCodec._se_v1("").intern());
                        sb3.append(file.toString());
                        sb3.append(XorStringCodec._se_v1("").intern());
                        PushLogger.filelogFormatted(sb3.toString(), new Object[0]);
                    } else {
                        fileOutputStream = new FileOutputStream(dataFilePath);
                        byte[] bytes = PushGlobals.host.getBytes(str);
                        new String(bytes, str);
                        fileOutputStream.write(bytes);
                    }
                }
            } catch (Exception e) {
                PushLogger.logException(e);
                StringBuilder sb4 = new StringBuilder(XorStringCodec._se_v1("").intern());
                sb4.append(e.toString());
                PushLogger.filelogFormatted(sb4.toString(), new Object[0]);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e1) {
                        PushLogger.logException(e1);
                    }
                }
                writeLock.unlock();
            }
        }
    }

    // Stores the app id XOR-masked and Base64-encoded
    public static void saveEncodedValue() {
        // Each app id byte is XORed with the key byte at the same index; for example, 0x41 ^ 0x03
        // = 0x42. XORing again with the same key restores it. The key must be at least as long as
        // the id bytes, or the uncaught ArrayIndexOutOfBoundsException reaches the caller.
        byte[] id = PushGlobals.appId.getBytes();
        byte[] bytes = new byte[id.length];
        for (int i = 0; i < id.length; i++) {
            bytes[i] = (byte) (id[i] ^ PushGlobals.appIdXorKey[i]);
        }

        // Flag 0 is Base64.DEFAULT, which wraps lines every 76 characters and adds a trailing
        // newline.
        SettingsStore.getInstance().save(XorStringCodec._se_v1("").intern(), Base64.encodeToString(bytes, 0));
    }

    /**
     * Returns true unconditionally and has no dependency on the storage gate.
     */
    public static boolean isAvailable() {
        return true;
    }

    // Same checks as isStorageAllowed, and also prepares the shared directory when allowed
    public static boolean canUseStorage() {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                return false;
            }
            String[] split = PushConfig2.configValue.split(XorStringCodec._se_v1("").intern());
            boolean z = true;
            boolean switchOn;
            boolean modeMatched;
            if (split.length == 2) {
                String binaryString = Integer.toBinaryString(Integer.parseInt(split[0]));
                switchOn = binaryString.length() >= 2 && binaryString.charAt(binaryString.length() - 2) == '1';
                modeMatched = XorStringCodec._se_v1("").intern().equals(split[1])
                        || (XorStringCodec._se_v1("").intern().equals(split[1]) && CommonUtil.isAppForeground());
            } else {
                modeMatched = false;
                switchOn = false;
            }
            boolean hasPermission = CommonUtil.hasPermission(PushGlobals.context, XorStringCodec._se_v1("").intern(), false);
            // All three conditions must hold. For example, config "2" has binary "10", so it
            // passes the bit test but still fails without the mode match or the permission.
            if (!switchOn || !modeMatched || !hasPermission) {
                z = false;
            }
            // Runs only when allowed. A mkdir failure is logged but z stays true, so callers can
            // get true while the directory is missing.
            if (z) {
                File file = new File(XorStringCodec._se_v1("").intern());
                boolean exists = file.exists();
                String tag = XorStringCodec._se_v1("").intern();
                if (exists && file.isFile()) {
                    PushLogger.errorTagged(tag, XorStringCodec._se_v1("").intern());
                    PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                    file.delete();
                }
                if (!file.exists() && !file.mkdir()) {
                    PushLogger.errorTagged(tag, XorStringCodec._se_v1("").intern());
                    PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                }
            }
            return z;
        } catch (Throwable th) {
            PushLogger.logException(th);
            return false;
        }
    }

    public static String getExternalDirPath(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, so the result
        // then starts with the text "null".
        return context.getExternalFilesDir(XorStringCodec._se_v1("").intern()) + XorStringCodec._se_v1("").intern();
    }

    /**
     * Gated by canUseStorage. A stored host that differs from PushGlobals.host replaces it and is
     * forwarded through sendToStore. When nothing is stored and a host is known, that host is
     * written with writeStatus. A stored host equal to the current one changes nothing.
     */
    public static void updateHost() {
        if (!canUseStorage()) {
            StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(Build.VERSION.SDK_INT);
            PushLogger.filelogFormatted(sb.toString(), new Object[0]);
            return;
        }

        // readStatus applies the isStorageAllowed gate, so it can still return null if foreground
        // state changed since the check above.
        String str2 = readStatus();
        StringBuilder sb2 = new StringBuilder(XorStringCodec._se_v1("").intern());
        sb2.append(str2);
        sb2.append(XorStringCodec._se_v1("").intern());
        sb2.append(PushGlobals.host);

        PushLogger.filelogFormatted(sb2.toString(), new Object[0]);
        if (str2 != null) {
            if (!str2.equals(PushGlobals.host)) {
                PushGlobals.host = str2;
                sendToStore(PushGlobals.host);
            }
        } else if (PushGlobals.host != null) {
            writeStatus(PushGlobals.host);
        }
    }

    /**
     * Accepts files last modified at least seven days (604,800,000 ms) before the filter was
     * created.
     */
    private static class ExpiredFileFilter implements FileFilter {
        final long startTime;
        final long maxAge;

        ExpiredFileFilter() {
            this.startTime = System.currentTimeMillis();
            this.maxAge = 3600000 * 24 * 7;
        }

        public final boolean accept(File file) {
            return this.startTime - file.lastModified() >= this.maxAge;
        }
    }

    /**
     * Unlike cleanSdcardFiles, this has no storage gate and does not recurse. File.delete removes
     * only files and empty directories here. cacheDirPath must already be set by initPaths,
     * because new File(null) throws.
     */
    public static void cleanOldCacheFiles() {
        File cacheDir = new File(cacheDirPath);
        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles(new ExpiredFileFilter());
            if (files != null) {
                for (File delete : files) {
                    delete.delete();
                }
            }
        }
    }

    /**
     * Returns true only when the marker file in the app's internal files directory is absent and
     * SdkInitSwitch reports the switch off. Either one being present gives false.
     */
    public static boolean shouldSkipInit(Context paramContext) {
        return ((new File(paramContext.getFilesDir().getAbsolutePath(), XorStringCodec._se_v1("").intern())).exists() || (new SdkInitSwitch(paramContext)).isSwitchOn()) ? false : true;
    }
}
