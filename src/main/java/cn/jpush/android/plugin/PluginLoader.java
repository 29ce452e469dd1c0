/*
 * Loads a plugin package whose path and directories come from a map returned by
 * JCoreHelper.getDyInfo, and wraps it in a PluginLoader holding the package name, a Resources
 * built over the archive, and a PluginClassLoader. On Android 14 or later with target 34 or
 * higher, when forced or when the SDK version constant is below 440, the archive is first copied
 * into a read-only cache file. pathCache lets later calls reuse such copies, and deleteOldCopy can
 * drop a copy after its class loader is built.
 */
package cn.jpush.android.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.internal.JConstants;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.receiver.CryptoUtil;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginLoader {
    /**
     * Uppercase hex digits indexed by nibble value, used by toHexString.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Maps the digest of a source plugin path to the absolute path of its cached copy; static and
     * concurrent, filled by copyToCache and emptied by deleteOldCopy.
     */
    private static final Map<String, String> pathCache = new ConcurrentHashMap();
    private ClassLoader classLoader;
    private String packageName;
    private Resources resources;

    private static PackageInfo getArchiveInfo(Context context, String pluginPath) {
        return context.getPackageManager().getPackageArchiveInfo(pluginPath, 1);
    }

    public static PluginLoader loadActivePlugin(Context context) {
        String tag = XorStringCodec.xorTransform("").intern();
        String pathMessage = XorStringCodec.xorTransform("").intern();
        try {
            // The result must be a Map holding the plugin path under one decoded key and the
            // optimized and library directories under two others; anything else yields null.
            Object dyInfo = JCoreHelper.getDyInfo(context, 2);
            Logger.d(tag, XorStringCodec.xorTransform("").intern() + dyInfo);
            if (dyInfo != null && (dyInfo instanceof Map)) {
                Map map = (Map) dyInfo;
                String pluginPath = (String) map.get(XorStringCodec.xorTransform("").intern());
                Logger.d(tag, pathMessage + pluginPath);
                if (!TextUtils.isEmpty(pluginPath)) {
                    // force is false here, so whether a cache copy is made depends on
                    // JConstants.SDK_VERSION_INT as checked in copyToCache.
                    return createPluginInstance(context, pluginPath, (String) map.get(XorStringCodec.xorTransform("").intern()), (String) map.get(XorStringCodec.xorTransform("").intern()), false);
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including reflection and IO errors from createPluginInstance, is
            // logged and null is returned.
            Logger.ww(tag, XorStringCodec.xorTransform("").intern() + e.getMessage());
        }
        Logger.d(tag, XorStringCodec.xorTransform("").intern());
        return null;
    }

    private static PluginLoader createPluginInstance(Context context, String pluginPath, String optimizedDir, String libraryPath, boolean force) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // The archive is parsed, loaded as assets and given to the class loader from this returned
        // path, which is either the original or the cached copy.
        String copyToCache = copyToCache(context, pluginPath, force);
        PackageInfo archiveInfo = getArchiveInfo(context, copyToCache);
        String tag = XorStringCodec.xorTransform("").intern();
        // getPackageArchiveInfo gives null when the file cannot be parsed as a package, which is
        // treated as no plugin.
        if (archiveInfo == null) {
            Logger.d(tag, XorStringCodec.xorTransform("").intern());
            return null;
        }
        Logger.d(tag, XorStringCodec.xorTransform("").intern() + archiveInfo.packageName);
        AssetManager assetManager = (AssetManager) AssetManager.class.newInstance();
        // The archive is added to a new AssetManager by reflection, through a method named by a
        // decoded string; exceptions propagate to the caller.
        AssetManager.class.getMethod(XorStringCodec.xorTransform("").intern(), new Class[]{String.class}).invoke(assetManager, new Object[]{copyToCache});
        Resources resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
        PluginLoader pluginLoader = new PluginLoader();
        pluginLoader.setResources(resources);
        pluginLoader.setPackageName(archiveInfo.packageName);
        pluginLoader.setClassLoader(new PluginClassLoader(copyToCache, optimizedDir, libraryPath, context.getClassLoader()));
        // Runs after the class loader is built; when a cache entry exists and the path used
        // differs from the original, it drops the entry and deletes that copy.
        deleteOldCopy(context, pluginPath, copyToCache, force);
        Logger.d(tag, XorStringCodec.xorTransform("").intern() + copyToCache + XorStringCodec.xorTransform("").intern() + pluginPath);
        return pluginLoader;
    }

    // On API 34+ with target 34+, copies the plugin into a read-only file in the cache dir;
    // otherwise, or on failure, the original path is returned.
    private static String copyToCache(Context context, String sourcePath, boolean force) {
        String tag = XorStringCodec.xorTransform("").intern();
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            // UPSIDE_DOWN_CAKE is API 34; the two checks below and the force/SDK_VERSION_INT check
            // also return the source path unchanged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                AdUtil.closeQuietly((Closeable) null);
                AdUtil.closeQuietly((Closeable) null);
                return sourcePath;
            } else if (context.getApplicationInfo().targetSdkVersion < 34) {
                AdUtil.closeQuietly((Closeable) null);
                AdUtil.closeQuietly((Closeable) null);
                return sourcePath;
            } else {
                if (!force && JConstants.SDK_VERSION_INT >= 440) {
                    AdUtil.closeQuietly((Closeable) null);
                    AdUtil.closeQuietly((Closeable) null);
                    return sourcePath;
                }
                // An earlier copy of the same source path, found by its digest, is reused without
                // copying again.
                String sourceKey = md5(sourcePath);
                Map<String, String> map = pathCache;
                if (map.containsKey(sourceKey)) {
                    Logger.d(tag, XorStringCodec.xorTransform("").intern());
                    String cachedPath = map.get(sourceKey);
                    AdUtil.closeQuietly((Closeable) null);
                    AdUtil.closeQuietly((Closeable) null);
                    return cachedPath;
                }
                // The directory is named by the digest of the package key; a null digest, from an
                // empty key or a digest failure, leaves the source path in use.
                String dirName = md5(ActionUtil.buildPackageKey(context, ""));
                if (TextUtils.isEmpty(dirName)) {
                    Logger.w(tag, XorStringCodec.xorTransform("").intern());
                    AdUtil.closeQuietly((Closeable) null);
                    AdUtil.closeQuietly((Closeable) null);
                    return sourcePath;
                }
                // Hashing the directory name together with the source file name gives each source
                // file its own cached file name within that directory.
                String fileName = md5(dirName + new File(sourcePath).getName());
                if (TextUtils.isEmpty(fileName)) {
                    Logger.w(tag, XorStringCodec.xorTransform("").intern());
                    AdUtil.closeQuietly((Closeable) null);
                    AdUtil.closeQuietly((Closeable) null);
                    return sourcePath;
                }
                File file = new File(context.getCacheDir() + File.separator + XorStringCodec.xorTransform("").intern(), dirName + File.separator + fileName + XorStringCodec.xorTransform("").intern());
                // An existing file, such as one left by an earlier process since pathCache lives
                // only in memory, is deleted so the new copy starts empty.
                if (file.exists()) {
                    file.delete();
                }
                file.getParentFile().mkdirs();
                file.createNewFile();
                fileInputStream = new FileInputStream(sourcePath);
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                // Android 14 refuses to load code from writable files, so the copy is made
                // read-only before it is recorded and returned.
                file.setReadOnly();
                map.put(sourceKey, file.getAbsolutePath());
                Logger.d(tag, XorStringCodec.xorTransform("").intern() + file.getName());
                String absolutePath = file.getAbsolutePath();
                AdUtil.closeQuietly(fileOutputStream);
                AdUtil.closeQuietly((Closeable) fileInputStream);
                return absolutePath;
            }
        } catch (Throwable error) {
            // Any error is logged, both streams are closed and the source path is returned, with
            // no new entry in pathCache.
            try {
                Logger.w(tag, XorStringCodec.xorTransform("").intern() + error.getMessage());
            } finally {
                AdUtil.closeQuietly(fileOutputStream);
                AdUtil.closeQuietly((Closeable) fileInputStream);
            }
            return sourcePath;
        }
    }

    /**
     * Encodes each byte as two uppercase hex characters, high nibble first: byte -1 gives (-1 &
     * 240) >>> 4 = 15 and -1 & 15 = 15, hence "FF".
     */
    private static String toHexString(byte[] bArr) {
        StringBuilder sb = new StringBuilder(bArr.length * 2);
        for (int i = 0; i < bArr.length; i++) {
            char[] cArr = HEX_DIGITS;
            sb.append(cArr[(bArr[i] & 240) >>> 4]);
            sb.append(cArr[bArr[i] & 15]);
        }
        return sb.toString();
    }

    private static void deleteOldCopy(Context context, String sourcePath, String targetPath, boolean force) {
        String tag = XorStringCodec.xorTransform("").intern();
        String deletedMessage = XorStringCodec.xorTransform("").intern();
        // Returns early under the same API, target and force/SDK_VERSION_INT conditions under
        // which copyToCache returns the source path, so it acts only where a copy could have been
        // made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return;
        }
        if (context.getApplicationInfo().targetSdkVersion < 34) {
            return;
        }
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            return;
        }
        if (!force && JConstants.SDK_VERSION_INT >= 440) {
            return;
        }
        try {
            String sourceKey = md5(sourcePath);
            Map<String, String> map = pathCache;
            // The original file passed as sourcePath is not the one deleted, and removing the
            // entry makes the next copyToCache copy again.
            if (map.containsKey(sourceKey) && !TextUtils.equals(sourcePath, targetPath)) {
                map.remove(sourceKey);
                File file = new File(targetPath);
                if (file.exists()) {
                    file.delete();
                    Logger.d(tag, deletedMessage + file.getAbsolutePath());
                }
            }
        } catch (Throwable error) {
            Logger.w(tag, XorStringCodec.xorTransform("").intern() + error.getMessage());
        }
    }

    /**
     * Hex digest of the string's default-charset bytes using CryptoUtil.DIGEST_ALGORITHM, or null
     * for null or empty input or when digesting throws.
     */
    private static String md5(String inputStr) {
        if (inputStr != null && !"".equals(inputStr)) {
            try {
                MessageDigest instance = MessageDigest.getInstance(CryptoUtil.DIGEST_ALGORITHM);
                instance.update(inputStr.getBytes());
                return toHexString(instance.digest());
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public int getStaticIntField(String className, String fieldName) {
        String fullClassName = this.packageName + XorStringCodec.xorTransform("").intern() + className;
        String message = XorStringCodec.xorTransform("").intern() + fullClassName + XorStringCodec.xorTransform("").intern() + fieldName;
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.d(tag, message);
        int i = 0;
        try {
            // Reads a public static field through the plugin class loader after qualifying the
            // class name with the plugin's package; a missing class or field, a non-Integer value
            // or any other failure gives 0.
            return ((Integer) this.classLoader.loadClass(fullClassName).getField(fieldName).get(null)).intValue();
        } catch (Throwable error) {
            Logger.ww(tag, XorStringCodec.xorTransform("").intern() + error.getMessage());
            return i;
        }
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Class loadClass(String className) {
        try {
            // Only ClassNotFoundException is turned into null after logging; other errors reach
            // the caller.
            return this.classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            String message = XorStringCodec.xorTransform("").intern() + e.getMessage();
            Logger.ww(XorStringCodec.xorTransform("").intern(), message);
            return null;
        }
    }
}
