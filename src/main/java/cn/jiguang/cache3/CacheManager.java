/*
 * Runs a background pass over cached JSON report files kept in directories under a
 * process-specific cache root and the current session id. scheduleProcessing submits a task that
 * walks each subdirectory of the session path and, for each one, merges files from one
 * subdirectory into another, merges same-filter files by key, uploads the remaining JSON files
 * newest first, then trims the directory to about 1 MB. The static busyFiles map marks files that
 * the key merge and the upload step leave alone, and the running and stopped flags gate the pass.
 * The cache root is computed once under the class lock and kept in static fields.
 */
package cn.jiguang.cache3;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.appinfo2.ServiceRouter;
import cn.jiguang.task.Task;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.control3.Logger2;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.JsonUtils;
import cn.jiguang.internal.ActionManager;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Main cache coordinator for merging, deduplicating, uploading, and trimming
 * cached JSON reports across session directories.
 */
public class CacheManager {

    /** Files currently in use, skipped by later upload and merge passes. */
    private static ConcurrentHashMap<File, Boolean> busyFiles = new ConcurrentHashMap<>();
    /** Cached process-specific cache directory name. */
    private static String cachePath;
    /** Cached top-level cache directory path. */
    private static String cacheDir;
    /**
     * Set true when processAllCaches starts and reset in its finally block; scheduleProcessing
     * returns early while it is true.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Checked before each directory in processAllCaches; scheduleProcessing clears it before
     * submitting a new task.
     */
    private static boolean stopped = false;

    /** Upload remaining eligible JSON files from one cache directory. */
    private static int uploadCacheFiles(Context context, File cacheDir) {
        // A session time of zero or less ends the upload with -2, which is neither 0 nor 1, so
        // processAllCaches stops after this directory.
        long sessionTime = AnalyticsHelper.getSessionTime(context);
        String tag = Hd0037a65._se_v1("").intern();

        if (sessionTime <= 0) {
            Logger2.debug(tag, Hd0037a65._se_v1("").intern());
            return -2;
        }

        File[] cacheFiles = FileUtils.listFilesFiltered(cacheDir, FileUtils.FileNameFilter.JSON);
        if (cacheFiles == null || cacheFiles.length == 0) {
            return 0;
        }
        // Only files not marked in busyFiles are collected, so a file locked by another caller is
        // not uploaded twice.
        List<File> allFiles = new LinkedList<File>();
        for (File f : cacheFiles) {
            if (!Boolean.TRUE.equals(busyFiles.get(f))) {
                allFiles.add(f);
            }
        }
        if (allFiles.isEmpty()) {
            return 0;
        }
        Logger2.debug(tag, Hd0037a65._se_v1("").intern() + describeFile(cacheDir) + Hd0037a65._se_v1("").intern()
                + allFiles.size() + Hd0037a65._se_v1("").intern());
        // A negative difference means f1 is older and gets 1, so older files sort later and the
        // newest file is uploaded first; for example f1 at 1000 and f2 at 2000 gives -1000, so f2
        // comes first. The long difference is reduced to its sign rather than cast to int, so
        // large gaps cannot overflow.
        Collections.sort(allFiles, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long k = f1.lastModified() - f2.lastModified();
                if (k < 0) return 1;
                else if (k == 0) return 0;
                else return -1;
            }
        });
        for (File file : allFiles) {
            try {
                JSONObject cache = JsonFileCache.readJson(file);
                // A file that yields no JSON object is deleted and skipped rather than retried on
                // every pass.
                if (cache == null) {
                    FileUtils.deleteRecursively(file);
                    continue;
                }
                // The file is locked before reporting, so later merge and upload passes skip it
                // while it is being sent; an exception after this point leaves it in busyFiles.
                lockFile(file);
                Set<String> tags = ReportManager.extractTags(cache);
                Logger2.debug(tag, Hd0037a65._se_v1("").intern() + tags);
                // Results 0 and 1 continue with the next file; any other code ends the loop and is
                // passed back through processDirectory, which makes processAllCaches stop.
                int result = ReportManager.reportData(context, tags, cache, file, null);
                if (result != 0 && result != 1) {
                    return result;
                }
            } catch (Throwable e) {
                // A failure on one file is logged and the loop moves on to the next file.
                Logger2.warn(tag, Hd0037a65._se_v1("").intern() + e);
            }
        }

        // Reached once every collected file has been handled without a stop code.
        return 0;
    }

    /** Allocate a unique cache file path under the current cache directory. */
    public static File createCacheFile(Context context, String type) {
        // The type string is joined directly to the session path, followed by a separator and a
        // random UUID name; only the path is built, nothing is created on disk.
        String path = getCacheDirPath(context) + type + File.separator + UUID.randomUUID().toString();
        return new File(path);
    }

    /** Save one JSON payload into a cache file and optionally lock it against upload. */
    public static File saveCacheFile(Context context, String filename, JSONObject jo, boolean lock) {
        File file = createCacheFile(context, filename);
        // Locking before the write keeps upload and key-merge passes from picking up the file
        // while its content is being written.
        if (lock) {
            lockFile(file);
        }
        FileUtils.writeFileAtomic(file, jo.toString());
        return file;
    }


    /** Accept files whose name is not 24 characters long and is not the excluded name. */
    public static FileFilter cacheFileFilter() {
        return new FileFilter() {
            public boolean accept(File file) {
                // Names exactly 24 characters long are rejected, as is the one fixed name.
                return file.getName().length() != 24 &&
                        !file.getName().equals(Hd0037a65._se_v1("").intern());
            }
        };
    }

    /** Move matching directories of the files dir into a per-session subdirectory. */
    public static void migrateLegacyFiles(Context context) {
        FileUtils.FileNameFilter dirFilter = new FileUtils.FileNameFilter(false, true, Hd0037a65._se_v1("").intern(), 1);
        String sid = AnalyticsHelper.getSessionId(context);
        // Entries of the app files directory must pass both the name filter and cacheFileFilter.
        File[] legacyDirs = FileUtils.listFilesFiltered(context.getFilesDir(), dirFilter, cacheFileFilter());
        if (legacyDirs != null) {
            for (File dir : legacyDirs) {
                try {
                    File flag = new File(dir, Hd0037a65._se_v1("").intern());
                    FileUtils.deleteRecursively(flag);
                    // The entry moves one level down into a directory named after the session id
                    // under the same parent, e.g. files/x becomes files/<sid>/x.
                    File newDir = new File(dir.getParent() + File.separator + sid + File.separator + dir.getName());
                    // The parent is created first because File.renameTo fails when the destination
                    // directory is missing; the rename's boolean result is not checked.
                    if (!newDir.getParentFile().exists()) {
                        newDir.getParentFile().mkdirs();
                    }
                    dir.renameTo(newDir);
                } catch (Throwable e) {
                    String message = Hd0037a65._se_v1("").intern() + e;
                    Logger2.debug(Hd0037a65._se_v1("").intern(), message);
                }
            }
        }
    }

    /** Delete cache files found under the app's files directory. */
    public static void deleteCacheFiles(Context context, String... exclude) {
        // One slot for the base filter plus one per excluded name, e.g. two excluded names give an
        // array of three.
        FileFilter[] filters = new FileFilter[exclude == null || exclude.length == 0 ? 1 : exclude.length + 1];
        if (exclude != null) {
            for (int i = 0; i < exclude.length; i++) {
                // Exclusion filters start at index 1 because index 0 is filled with the base
                // filter just below.
                filters[i + 1] = FileUtils.FileNameFilter.exactName(exclude[i]);
            }
        }
        filters[0] = new FileUtils.FileNameFilter(false, true, Hd0037a65._se_v1("").intern(), 1);
        File[] files = FileUtils.listFilesFiltered(context.getFilesDir(), filters);
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteRecursively(file);
            }
        }
    }

    /** Release the in-memory upload lock for one cache file. */
    public static void unlockFile(File cache) {
        // A null file is ignored.
        if (cache != null) {
            busyFiles.remove(cache);
        }
    }

    public static void setStopped(boolean stopped) {
        CacheManager.stopped = stopped;
    }

    /** Start the async cache pipeline unless it is already running. */
    public static void scheduleProcessing(final Context context) {
        // Only one pass may run at a time; a second request while running is logged and dropped.
        if (running.get()) {
            Logger2.debug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
            return;
        }
        // Clearing the flag lets a pass stopped earlier run again.
        setStopped(false);
        boolean empty = TextUtils.isEmpty(ServiceRouter.resolveServiceName(context));
        String taskName = Hd0037a65._se_v1("").intern();
        Task task;
        String executorName;
        // Both branches build the same task; only the executor name differs, chosen by whether a
        // service name resolves and the current process is the main process, whose name equals the
        // package name.
        if (!empty && context.getPackageName().equals(AppUtils.getProcessName(context))) {
            task = new Task(taskName) {
                @Override
                public void run() {
                    processAllCaches(context);
                }
            };
            executorName = Hd0037a65._se_v1("").intern();
        } else {
            task = new Task(taskName) {
                @Override
                public void run() {
                    processAllCaches(context);
                }
            };
            executorName = Hd0037a65._se_v1("").intern();
        }
        TaskExecutor.execute(executorName, task);
    }

    /** Merge the cached files of one subdirectory into another subdirectory of the cache directory. */
    private static void mergeCacheFiles(Context context, File cacheDir) {
        String tag = Hd0037a65._se_v1("").intern();
        String prefix = Hd0037a65._se_v1("").intern();
        try {
            JSONObject commonJson = ReportManager.buildCommonInfo(context);
            if (JsonUtils.isEmpty(commonJson)) {
                //没有基础信息不合缓存
                return;
            }
            // Files are read from one fixed subdirectory and merged into another.
            File sourceDir = new File(cacheDir, Hd0037a65._se_v1("").intern());
            File[] files = FileUtils.listFilesFiltered(sourceDir, FileUtils.FileNameFilter.JSON);
            if (files == null || files.length == 0) {
                return;
            }
            Logger2.debug(tag, prefix + describeFile(cacheDir) + Hd0037a65._se_v1("").intern() + files.length
                    + Hd0037a65._se_v1("").intern());
            JsonFileCache lastFile = null;
            File targetDir = new File(cacheDir, Hd0037a65._se_v1("").intern());
            for (int i = 0; i < files.length; i++) {
                // Each file is loaded together with the common info so merged entries share it.
                JsonFileCache cache = JsonFileCache.loadMerged(files[i], commonJson);
                if (cache != null) {
                    // The first loaded file becomes the accumulator; when merge returns false, the
                    // new file becomes the accumulator and later files merge into it.
                    if (lastFile == null) {
                        lastFile = cache;
                    } else if (!lastFile.merge(cache, targetDir)) {
                        lastFile = cache;
                    }
                }
            }
            if (lastFile != null) {
                // A final merge call with null is made for the last accumulator so its content is
                // merged into the target directory too.
                lastFile.merge(null, targetDir);
            }
        } catch (Throwable e) {
            // Any failure aborts the whole merge for this directory and is only logged.
            Logger2.warn(tag, Hd0037a65._se_v1("").intern() + e);
        }
    }

    /** Mark a cache file as in use so later passes skip it. */
    private static void lockFile(File file) {
        // A null file is ignored.
        if (file != null) {
            busyFiles.put(file, true);
        }
    }

    /** Whether processing was asked to stop. */
    private static boolean isStopped() {
        return stopped;
    }

    /** Full processing pipeline for one directory: merge, key-merge, upload, trim. */
    private static int processDirectory(Context context, File cacheDir) {
        String message = Hd0037a65._se_v1("").intern() + describeFile(cacheDir);
        Logger2.debug(Hd0037a65._se_v1("").intern(), message);
        // The order matters: both merges run before the upload so it sends merged files, and
        // trimming runs after the upload whatever the upload returned.
        mergeCacheFiles(context, cacheDir);
        mergeByKey(cacheDir);
        int result = uploadCacheFiles(context, cacheDir);
        trimCacheSize(cacheDir);
        return result;
    }

    /** Keys used when loading cache files for merging, including the SDK version info keys. */
    private static Set<String> getReservedKeys() {
        // A HashSet keeps the list free of duplicates when the SDK version keys overlap the fixed
        // ones.
        Set<String> keys = new HashSet<>();
        keys.add(Hd0037a65._se_v1("").intern());
        keys.add(Hd0037a65._se_v1("").intern());
        keys.add(Hd0037a65._se_v1("").intern());
        keys.add(Hd0037a65._se_v1("").intern());
        keys.add(Hd0037a65._se_v1("").intern());

        // The SDK version info is written into an empty object only to collect its key names, so
        // the set follows whatever keys that method adds.
        JSONObject json = new JSONObject();
        ActionManager.getInstance().wrapSdkVersionInfo(json);
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        return keys;
    }

    /** Trim oldest files once one directory grows beyond roughly 1 MB. */
    private static void trimCacheSize(File cacheDir) {//缓存目录控制在1MB附近
        File[] files = FileUtils.listFilesFiltered(cacheDir, FileUtils.FileNameFilter.JSON);
        // A directory with a single JSON file is never trimmed, however large it is.
        if (files != null && files.length > 1) {
            int totalSize = 0;
            List<File> records = Arrays.asList(files);
            // Same newest-first order as the upload, so the newest files are kept.
            Collections.sort(records, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    long k = f1.lastModified() - f2.lastModified();
                    if (k < 0) return 1;
                    else if (k == 0) return 0;
                    else return -1;
                }
            });
            // Sizes accumulate newest first and every file reached after the total passes
            // 1,048,576 bytes is deleted; sizes of deleted files still count. For example 600 KB
            // then 500 KB gives 1,126,400 bytes, so the 500 KB file and every older one are
            // removed.
            for (File record : records) {
                totalSize += record.length();
                if (totalSize > 1024 * 1024) {
                    FileUtils.deleteRecursively(record);
                }
            }
            if (records.size() < files.length) {
                String message = Hd0037a65._se_v1("").intern() + describeFile(cacheDir) + Hd0037a65._se_v1("").intern()
                        + files.length + Hd0037a65._se_v1("").intern() + records.size();
                Logger2.debug(Hd0037a65._se_v1("").intern(), message);
            }
        }
    }

    /** Resolve the base cache root, creating a process-specific folder if needed. */
    private static String getCacheRoot(Context context) {
        String prefix = Hd0037a65._se_v1("").intern();
        String path = Hd0037a65._se_v1("").intern();
        // The class lock ensures the process name lookup and directory creation happen once even
        // with concurrent callers.
        synchronized (CacheManager.class) {
            if (TextUtils.isEmpty(cacheDir)) {
                if (cachePath == null) {
                    String processName = AppUtils.getProcessName(context);
                    if (!TextUtils.isEmpty(processName)) {
                        if (processName.equals(context.getPackageName())) {
                            // The main process uses an empty suffix, so its root is the base path
                            // itself.
                            cachePath = "";
                        } else {
                            // Other processes get a folder named from their process name with the
                            // package name and the following text replaced.
                            cachePath = processName.replaceFirst(context.getPackageName() + Hd0037a65._se_v1("").intern(),
                                    Hd0037a65._se_v1("").intern());
                        }
                    }
                }
                // When cachePath is still null, because no process name was found, a fixed
                // fallback path is used instead.
                File rootDir = FileUtils.createDir(cachePath != null ? path + cachePath : Hd0037a65._se_v1("").intern());
                if (rootDir != null) {
                    // The absolute path is cached only when the directory could be created.
                    return cacheDir = rootDir.getAbsolutePath();
                }
                // On creation failure a path is returned without caching it, so the next call
                // tries again.
                return prefix + cachePath;
            } else {
                return cacheDir;
            }
        }
    }

    /** Merge same-filter JSON files into dedicated files under one parent directory. */
    private static void mergeByKey(File parentDir) {
        //同一类型的文件需要按key去重
        String tag = Hd0037a65._se_v1("").intern();
        try {
            // Only files in one fixed subdirectory are merged by key, and the results go to the
            // parent directory itself.
            File sourceDir = new File(parentDir, Hd0037a65._se_v1("").intern());
            File[] files = FileUtils.listFilesFiltered(sourceDir, FileUtils.FileNameFilter.JSON);
            if (files == null || files.length == 0) {
                return;
            }
            List<File> cacheFiles = new LinkedList<File>();
            for (File f : files) {
                // Files marked in busyFiles are left out so a file being uploaded or written is
                // not merged away.
                if (!Boolean.TRUE.equals(busyFiles.get(f))) {
                    cacheFiles.add(f);
                }
            }
            if (cacheFiles.isEmpty()) {
                return;
            }
            Logger2.debug(tag, Hd0037a65._se_v1("").intern() + describeFile(parentDir) + Hd0037a65._se_v1("").intern()
                    + cacheFiles.size() + Hd0037a65._se_v1("").intern());
            Set<String> keys = getReservedKeys();
            Map<String, JsonFileCache> fileMap = new HashMap<>();
            // The newest JSON file already in the parent directory seeds the map for its filter,
            // so new entries merge into it instead of starting a new file.
            JsonFileCache lastFile = JsonFileCache.load(FileUtils.newestFile(FileUtils.listFilesFiltered(parentDir, FileUtils.FileNameFilter.JSON)), keys);
            if (lastFile != null) {
                fileMap.put(String.valueOf(lastFile.filter), lastFile);
            }
            for (File f : cacheFiles) {
                JsonFileCache cache = JsonFileCache.load(f, keys);
                if (cache == null) {
                    continue;
                }
                String filterKey = String.valueOf(cache.filter);
                JsonFileCache oldFile = fileMap.get(filterKey);
                // When there is no entry for this filter or merge refuses the new file, the new
                // file takes its place and later files merge into it.
                if (oldFile == null || !oldFile.merge(cache, parentDir)) {
                    fileMap.put(filterKey, cache);
                }
            }
            for (JsonFileCache v : fileMap.values()) {
                // Each remaining entry gets a final merge call with null so its content reaches
                // the parent directory.
                v.merge(null, parentDir);
            }
        } catch (Throwable e) {
            Logger2.warn(tag, Hd0037a65._se_v1("").intern() + e);
        }
    }

    /** Get the cache path */
    private static String getCacheDirPath(Context context) {
        String sid = AnalyticsHelper.getSessionId(context);
        if (TextUtils.isEmpty(sid)) {
            // Without a session id a fixed fallback name is used so a path can still be built.
            sid = Hd0037a65._se_v1("").intern();
        }
        // The result is the cache root joined with the session directory name.
        return getCacheRoot(context) + File.separator + sid;
    }

    /** Describe a cache file as parent/session/filename for logs. */
    private static String describeFile(File file) {
        try {
            // A file with no grandparent makes getParentFile return null, the call throws, and the
            // catch falls back to the absolute path.
            File parent = file.getParentFile();
            return parent.getParentFile().getName() + File.separator + parent.getName() + File.separator + file.getName();
        } catch (Throwable e) {
            return file.getAbsolutePath();
        }
    }


    /** Async entrypoint: process every valid cache directory under the root. */
    private static void processAllCaches(Context context) {
        String tag = Hd0037a65._se_v1("").intern();
        try {
            running.set(true);
            // The directories processed are the subdirectories of the current session path.
            String cacheRoot = getCacheDirPath(context);
            File[] cacheDirs = FileUtils.listFilesFiltered(cacheRoot, FileUtils.FileNameFilter.DIRECTORY_ONLY);
            if (cacheDirs != null) {
                for (File cacheDir : cacheDirs) {
                    // A stop takes effect only between directories; a directory already started is
                    // finished.
                    if (isStopped()) {
                        Logger2.debug(tag, Hd0037a65._se_v1("").intern());
                        break;
                    }
                    int result = processDirectory(context, cacheDir);
                    // Results 0 and 1 move on to the next directory; any other code, such as -2
                    // from a missing session time, ends the pass.
                    if (result != 0 && result != 1) {
                        break;
                    }
                }
            } else {
                Logger2.debug(tag, Hd0037a65._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger2.error(tag, Hd0037a65._se_v1("").intern() + e);
        } finally {
            // Resetting in finally lets scheduleProcessing start a new pass even after an error.
            running.set(false);
        }
    }
}
