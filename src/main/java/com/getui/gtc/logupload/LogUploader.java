/*
 * Decides from a remotely supplied checksum string whether this device should send its local log
 * files, then uploads them in the background. start is the entry point: it calls loadConfig, which
 * parses the checksum into a JSON config kept in ConfigStore's logUploadConfig and writes a cache
 * file through saveConfig. start then checks a one-week time window, client or SDK id match, debug
 * mode, network state and a minimum interval. Only after all of these pass does it start a thread
 * that gzips each task's daily log file, posts it as a multipart form and deletes past days' files
 * once sent. The started flag, the stored config and the cache file are the state shared across
 * these steps.
 */
package com.getui.gtc.logupload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.MultipartBody;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.base.util.CommonUtil;
import com.getui.gtc.cache.ClientIdManager;
import com.getui.gtc.config.ApiClient;
import com.getui.gtc.store.ConfigStore;
import com.getui.gtc.dim.pkginfo.PackageInfoFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Holds only static members. start is the sole public method; the private helpers exist to serve
 * it.
 */
public final class LogUploader {
    /**
     * Set by the first call to start and never reset in this class, so later calls return at once,
     * even when the first call stopped early or threw.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * The name is the package name plus a fixed suffix, under the external files dir. loadConfig
     * and start delete this file when the config is dropped or out of range, and start compares
     * its lastModified with the stamp saved in the config.
     */
    private static File getCacheFile() {
        String prefix = GtcProvider.context().getPackageName()
                + XorStringCodec._se_v1("").intern();
        return new File(CommonUtil.getExternalFilesDir(GtcProvider.context()), prefix);
    }

    /**
     * Returns the stored config when the checksum matches it, or builds and stores a new one.
     * Returns null when the checksum is empty, no id matches, or any parse or store step throws.
     */
    private static JSONObject loadConfig(String checksum) {
        final String idSeparator = XorStringCodec._se_v1("").intern();
        try {
            Logger2.debug(XorStringCodec._se_v1("").intern().concat(String.valueOf(checksum)));
            JSONObject cache = ConfigStore.LocalStore.getInstance().logUploadConfig.get();
            // True only when a non-empty config was stored earlier.
            boolean needParse = cache != null && cache.length() > 0;
            final String clearedMessage = XorStringCodec._se_v1("").intern();
            // A null or empty checksum turns uploading off: the stored config and the cache file
            // are cleared, but only if a config existed.
            if (TextUtils.isEmpty(checksum)) {
                if (needParse) {
                    getCacheFile().delete();
                    ConfigStore.LocalStore.getInstance().logUploadConfig.set((JSONObject) null);
                    Logger2.debug(clearedMessage);
                }
                return null;
            }

            final String checksumKey = XorStringCodec._se_v1("").intern();
            // Reusing the stored object keeps fields written later by start, such as the last
            // upload time and the cache-modified stamp, which a rebuilt object would lose.
            if (needParse && cache.optString(checksumKey).equals(checksum)) {
                Logger2.debug(XorStringCodec._se_v1("").intern());
                return cache;
            }
            // A new checksum drops the old config before parsing, so a parse failure below leaves
            // nothing stored and the method returns null.
            ConfigStore.LocalStore.getInstance().logUploadConfig.set((JSONObject) null);
            getCacheFile().delete();
            Logger2.debug(clearedMessage);

            // At least eight fields are needed. Fields 0 and 1 are lists of ids split by
            // idSeparator, 2 is a date, 3 is an interval, 6 selects the network mode, and 4, 5 and
            // 7 are kept as strings. A checksum with seven fields throws here, which the catch
            // turns into null.
            String[] splits = checksum.split(XorStringCodec._se_v1("").intern());
            if (splits.length < 8) {
                throw new IllegalStateException(XorStringCodec._se_v1("").intern());
            }
            JSONObject cfg = new JSONObject();
            final String clientIdKey = XorStringCodec._se_v1("").intern();
            // Only an id equal to the live client id is recorded, and the loop stops at the first
            // match. With no match the key stays absent.
            for (String clientId : splits[0].split(idSeparator)) {
                if (!TextUtils.isEmpty(clientId) && clientId.equals(ClientIdManager.clientId)) {
                    cfg.put(clientIdKey, clientId);
                    break;
                }
            }
            String currentSdkId = getSdkId(GtcProvider.context());
            final String sdkIdKey = XorStringCodec._se_v1("").intern();
            for (String sdkId : splits[1].split(idSeparator)) {
                if (!TextUtils.isEmpty(sdkId) && sdkId.equals(currentSdkId)) {
                    cfg.put(sdkIdKey, sdkId);
                    break;
                }
            }
            // The device is targeted only if its client id or its SDK id appeared in the lists.
            if (!cfg.has(clientIdKey) && !cfg.has(sdkIdKey)) {
                Logger2.debug(XorStringCodec._se_v1("").intern());
                return null;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(XorStringCodec._se_v1("").intern(), Locale.getDefault());
            // A malformed date throws ParseException, and a non-numeric interval throws
            // NumberFormatException. Both end in the catch, so the method returns null.
            long start = sdf.parse(splits[2]).getTime();
            long interval = Long.parseLong(splits[3]);
            // A non-positive interval is only logged and is still stored. In start this makes the
            // interval check always pass.
            if (interval <= 0) {
                Logger2.debug(XorStringCodec._se_v1("").intern() + interval + XorStringCodec._se_v1("").intern());
            }
            boolean anyNetwork = XorStringCodec._se_v1("").intern().equals(splits[6]);
            cfg.put(XorStringCodec._se_v1("").intern(), anyNetwork);
            cfg.put(XorStringCodec._se_v1("").intern(), start);
            cfg.put(XorStringCodec._se_v1("").intern(), interval);
            cfg.put(XorStringCodec._se_v1("").intern(), splits[4]);
            cfg.put(XorStringCodec._se_v1("").intern(), splits[5]);
            cfg.put(XorStringCodec._se_v1("").intern(), splits[7]);

            // saveConfig returns false outside the week window or when there are no task names. In
            // that case no modified stamp is stored, and start will try saveConfig again.
            if (saveConfig(cfg)) {
                cfg.put(XorStringCodec._se_v1("").intern(), getCacheFile().lastModified());
            }
            // The checksum is stored so that the next call with the same string takes the early
            // return above.
            cfg.put(checksumKey, checksum);
            ConfigStore.LocalStore.getInstance().logUploadConfig.set(cfg);
            Logger2.debug(XorStringCodec._se_v1("").intern() + cfg.toString());
            return cfg;
        } catch (Throwable e) {
            Logger2.error(e);
            return null;
        }
    }

    public static void start(Map<String, String> configs) {
        final String cacheModifiedKey = XorStringCodec._se_v1("").intern();
        // 7 days × 24 h × 3600 s × 1000 ms = 604800000.
        final long week = 604800000L;

        try {
            // getAndSet makes sure only one caller gets past this line, even when calls come from
            // several threads.
            if (started.getAndSet(true)) {
                return;
            }
            String checksum = configs == null ? null : configs.get(XorStringCodec._se_v1("").intern());
            final JSONObject logConfig = loadConfig(checksum);
            if (logConfig == null || logConfig.length() == 0) {
                Logger2.debug(XorStringCodec._se_v1("").intern());
                return;
            }
            final long start = logConfig.optLong(XorStringCodec._se_v1("").intern());
            String clientId = logConfig.optString(XorStringCodec._se_v1("").intern());
            String sdkId = logConfig.optString(XorStringCodec._se_v1("").intern());

            final long nowTimeMillis = System.currentTimeMillis();
            // The config is valid only from start to start + week inclusive. For example, with
            // start set eight days ago, the cache file is deleted and nothing is sent. The stored
            // config itself is left in place.
            if (nowTimeMillis < start || nowTimeMillis > start + week) {
                Logger2.debug(XorStringCodec._se_v1("").intern());
                getCacheFile().delete();
                return;
            }
            // The ids are checked again against live values because a reused config holds only the
            // ids that matched when it was built. Upload is skipped only when neither the client
            // id nor the SDK id still matches.
            if ((TextUtils.isEmpty(clientId) || !clientId.equals(ClientIdManager.clientId))
                    && (TextUtils.isEmpty(sdkId) || !sdkId.equals(getSdkId(GtcProvider.context())))) {
                getCacheFile().delete();
                Logger2.debug(XorStringCodec._se_v1("").intern());
                return;
            }
            if (CommonUtil.isAppDebugEnable()) {
                Logger2.info(XorStringCodec._se_v1("").intern());
                return;
            }
            // The value was stored from anyNetwork. True accepts any available network; false
            // requires Wi‑Fi.
            boolean ignoreNetwork = logConfig.optBoolean(XorStringCodec._se_v1("").intern());
            if (!isNetworkUsable(ignoreNetwork)) {
                Logger2.info(XorStringCodec._se_v1("").intern() + ignoreNetwork);
                return;
            }
            final File currCacheFile = getCacheFile();
            long cacheModify = logConfig.optLong(cacheModifiedKey);
            // A missing cache file reports lastModified 0, so the stamps differ and saveConfig
            // rewrites the file. If that rewrite fails, the run stops before any upload.
            if (cacheModify == 0 || cacheModify != currCacheFile.lastModified()) {
                if (!saveConfig(logConfig)) {
                    return;
                }
                logConfig.put(cacheModifiedKey, currCacheFile.lastModified());
                ConfigStore.LocalStore.getInstance().logUploadConfig.set(logConfig);
            }

            final long lastUploadTimeMillis = logConfig.optLong(XorStringCodec._se_v1("").intern());
            long interval = logConfig.optLong(XorStringCodec._se_v1("").intern());
            // The interval is in seconds. For example, an interval of 3600 needs 3,600,000 ms
            // since the last upload. When no upload has been recorded, optLong gives 0, so the
            // first run passes.
            if (nowTimeMillis - lastUploadTimeMillis < interval * 1000L) {
                Logger2.error(XorStringCodec._se_v1("").intern());
                return;
            }

            // File and network work runs off the caller's thread. The closure captures logConfig,
            // start and nowTimeMillis from the enclosing call.
            Thread thread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    // No more than seven daily files are looked at per task.
                    final int maxKnowHeight = 7;
                    final long maxFileSize = 50L * 1024 * 1024; //50MB
                    final String packageNameKey = XorStringCodec._se_v1("").intern();
                    final String fileSeparator = XorStringCodec._se_v1("").intern();
                    final String checkHasMore = XorStringCodec._se_v1("").intern();
                    boolean setLastUploadTimeMillis = false;
                    String[] taskNames;
                    File repoHome;
                    String packageName;
                    String vname;
                    String datePattern;
                    SimpleDateFormat sdf;
                    SimpleDateFormat dataSdf;
                    // A failure in this setup stops the whole thread. A failure to read the
                    // version name only leaves vname empty.
                    try {
                        String configTaskNames = logConfig.optString(XorStringCodec._se_v1("").intern());
                        taskNames = configTaskNames.split(XorStringCodec._se_v1("").intern());

                        repoHome = CommonUtil.getExternalFilesDir(GtcProvider.context());
                        packageName = GtcProvider.context().getPackageName();
                        datePattern = XorStringCodec._se_v1("").intern();
                        sdf = new SimpleDateFormat(datePattern, Locale.getDefault());
                        dataSdf = new SimpleDateFormat(XorStringCodec._se_v1("").intern(), Locale.CHINA);
                        vname = "";
                        try {
                            vname = PackageInfoFetcher.getPackageInfo(packageName, 0).versionName;
                        } catch (Throwable e) {
                            Logger2.info(e);
                        }
                    } catch (Throwable e) {
                        Logger2.debug(XorStringCodec._se_v1("").intern(), e);
                        return;
                    }
                    try {
                        for (String task : taskNames) {
                            long tuts = nowTimeMillis;
                            // walk back one day per step, at most maxKnowHeight days
                            for (int i = maxKnowHeight; tuts > start && i > 0; tuts = tuts - 86400000L, i--) {
                                File logFile = null;
                                File gzipFile = null;
                                boolean failed = false;
                                try {
                                    final String fileDate = sdf.format(new Date(tuts));
                                    // The file name is package name, separator, task, separator,
                                    // formatted date and a fixed suffix, resolved under repoHome.
                                    final StringBuilder fileName = new StringBuilder().append(packageName)
                                            .append(fileSeparator).append(task).append(fileSeparator).append(fileDate)
                                            .append(XorStringCodec._se_v1("").intern());
                                    logFile = new File(repoHome, fileName.toString());

                                    // Neither the missing-file branch nor the too-large branch
                                    // sets failed. For a past day, the finally block therefore
                                    // still deletes that file.
                                    if (!logFile.exists() || !logFile.isFile()) {
                                        Logger2.debug(XorStringCodec._se_v1("").intern() + logFile.getName());
                                    } else if (logFile.length() > maxFileSize) {
                                        Logger2.info(XorStringCodec._se_v1("").intern() + logFile.length());
                                    } else {
                                        gzipFile = gzipFile(logFile);
                                        if (gzipFile == null) {
                                            Logger2.info(XorStringCodec._se_v1("").intern() + logFile.getName());
                                        } else {
                                            // The form has three parts: the metadata JSON, the
                                            // package name, and the gzipped file under its own
                                            // name.
                                            MultipartBody.Builder builder = new MultipartBody.Builder();
                                            builder.setType(MultipartBody.FORM);
                                            // The metadata holds the live client and SDK ids, a
                                            // fixed value, the send time formatted with dataSdf,
                                            // the file's date and modified time, the app version,
                                            // the package, and the device brand, model, ABIs and
                                            // API level.
                                            JSONObject meta = new JSONObject()
                                                    .put(XorStringCodec._se_v1("").intern(), ClientIdManager.clientId)
                                                    .put(XorStringCodec._se_v1("").intern(), getSdkId(GtcProvider.context()))
                                                    .put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern())
                                                    .put(XorStringCodec._se_v1("").intern(), dataSdf.format(new Date()))
                                                    .put(XorStringCodec._se_v1("").intern(), fileDate)
                                                    .put(XorStringCodec._se_v1("").intern(), logFile.lastModified())
                                                    .put(XorStringCodec._se_v1("").intern(), vname)
                                                    .put(packageNameKey, packageName)
                                                    .put(XorStringCodec._se_v1("").intern(), Build.BRAND)
                                                    .put(XorStringCodec._se_v1("").intern(), Build.MODEL)
                                                    .put(XorStringCodec._se_v1("").intern(), Arrays.toString(Build.SUPPORTED_ABIS))
                                                    .put(XorStringCodec._se_v1("").intern(), Build.VERSION.SDK_INT);
                                            builder.addFormDataPart(XorStringCodec._se_v1("").intern(), meta.toString());
                                            builder.addFormDataPart(packageNameKey, packageName);
                                            builder.addFormDataPart(XorStringCodec._se_v1("").intern(), gzipFile.getName(),
                                                    RequestBody.create(MediaType.get(XorStringCodec._se_v1("").intern()), gzipFile));
                                            // getString throws if the URL field is missing. That
                                            // exception is caught per day and marks that day as
                                            // failed.
                                            Request request = new Request.Builder()
                                                    .url(logConfig.getString(XorStringCodec._se_v1("").intern()))
                                                    .method(XorStringCodec._se_v1("").intern())
                                                    .logFlags(1)
                                                    .body(builder.build())
                                                    .build();
                                            Response response = ApiClient.httpClient.newCall(request).execute();
                                            // A response that is not successful marks the day
                                            // failed, so a past day's file is kept.
                                            failed = !response.isSuccessful();

                                            Logger2.debug(XorStringCodec._se_v1("").intern() + response.body().string()
                                                    + XorStringCodec._se_v1("").intern() + logFile.getName());

                                            // The last upload time is set once per run, to the
                                            // time the run began, as soon as the first request
                                            // returns. This happens whether or not that request
                                            // succeeded.
                                            if (!setLastUploadTimeMillis) {
                                                setLastUploadTimeMillis = true;
                                                logConfig.put(XorStringCodec._se_v1("").intern(), nowTimeMillis);
                                                ConfigStore.LocalStore.getInstance().logUploadConfig.set(logConfig);
                                                Logger2.debug(XorStringCodec._se_v1("").intern());
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    // Any exception during that day, including the gzip or the
                                    // HTTP call, keeps the log file.
                                    failed = true;
                                    Logger2.debug(XorStringCodec._se_v1("").intern(), e);
                                } finally {
                                    try {
                                        // The compressed copy is temporary and is removed after
                                        // every day, sent or not.
                                        if (gzipFile != null) {
                                            gzipFile.delete();
                                        }
                                        // a past day's log is kept while its upload fails
                                        if (tuts != nowTimeMillis && !failed) {
                                            // The first step, today's file, is never deleted here,
                                            // because its tuts equals nowTimeMillis.
                                            logFile.delete();
                                            Logger2.debug(checkHasMore + logFile.getName());
                                        }
                                    } catch (Throwable e) {
                                        // cleanup failures are ignored
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Logger2.debug(XorStringCodec._se_v1("").intern(), e);
                    }
                }
            });
            // Naming the thread makes it easy to find in thread dumps.
            thread.setName(XorStringCodec._se_v1("").intern());
            thread.start();
        } catch (Throwable e) {
            // started stays true after a failure, so no retry happens in this process.
            Logger2.error(e);
        }
    }

    /**
     * Writes one entry per non-empty task name: the task, '=' and a fixed value, all into the
     * cache file. Returns true only after the write succeeds. Outside the week window, or with no
     * tasks, it returns false and does not touch the file.
     */
    private static boolean saveConfig(JSONObject config) {
        FileOutputStream os = null;
        try {
            long start = config.optLong(XorStringCodec._se_v1("").intern());
            long nowTimeMillis = System.currentTimeMillis();
            if (nowTimeMillis < start || nowTimeMillis > start + 604800000L) {
                Logger2.debug(XorStringCodec._se_v1("").intern());
                return false;
            }
            String[] taskNames = config.optString(XorStringCodec._se_v1("").intern())
                    .split(XorStringCodec._se_v1("").intern());
            StringBuilder data = new StringBuilder();
            for (String task : taskNames) {
                if (!TextUtils.isEmpty(task)) {
                    data.append(task).append('=').append(XorStringCodec._se_v1("").intern());
                }
            }
            if (data.length() == 0) {
                return false;
            }
            File cacheFile = getCacheFile();
            // false opens the file in overwrite mode, so earlier content is replaced rather than
            // added to.
            os = new FileOutputStream(cacheFile, false);
            // getBytes() with no argument uses the platform default charset.
            os.write(data.toString().getBytes());
            os.flush();
            Logger2.debug(XorStringCodec._se_v1("").intern());
            return true;
        } catch (Throwable e) {
            Logger2.error(e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Throwable e) {
                Logger2.error(e);
            }
        }
        return false;
    }

    /**
     * Returns false when there is no active network or it is unavailable. Returns true for any
     * network when ignoreNetworkState is set, and otherwise only for Wi‑Fi. Any exception here
     * counts as usable.
     */
    private static boolean isNetworkUsable(boolean ignoreNetworkState) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) GtcProvider.context()
                    .getSystemService(XorStringCodec._se_v1("").intern());
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                return false;
            }
            if (ignoreNetworkState) {
                return true;
            }
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Throwable e) {
            return true;
        }
        return false;
    }

    /**
     * Writes a gzip copy beside the source, named with a fixed suffix, and returns it. Returns
     * null when the source is missing or any read or write fails.
     */
    private static File gzipFile(File file) {
        if (!file.exists()) {
            return null;
        }
        File to = new File(file + XorStringCodec._se_v1("").intern());
        FileInputStream fin = null;
        FileOutputStream fout = null;
        GZIPOutputStream gz = null;
        try {
            fin = new FileInputStream(file);
            fout = new FileOutputStream(to);
            gz = new GZIPOutputStream(fout);
            // The file is copied in 2048-byte chunks until read returns -1.
            byte[] buffer = new byte[2048];
            int offset;
            while ((offset = fin.read(buffer)) != -1) {
                gz.write(buffer, 0, offset);
            }
            // The finally block runs before this value reaches the caller. Closing gz there writes
            // the gzip trailer, so the returned file is complete.
            return to;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                // gz is closed before fout so that its buffered output and trailer reach the file
                // stream before that stream closes.
                if (gz != null) {
                    gz.close();
                }
                if (fout != null) {
                    fout.close();
                }
                if (fin != null) {
                    fin.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns an empty string on any failure or null result. Callers then see no SDK id match
     * rather than a null.
     */
    private static String getSdkId(Context context) {
        String result = "";
        try {
            // looked up by reflection: a static instance getter and a Context-taking method
            Class<?> clazz = Class.forName(XorStringCodec._se_v1("").intern());
            Method method = clazz.getDeclaredMethod(XorStringCodec._se_v1("").intern(), Context.class);
            // A static no-arg method is invoked with a null target to get an instance. The
            // Context-taking method is then called on that instance.
            Object instance = clazz.getDeclaredMethod(XorStringCodec._se_v1("").intern()).invoke(null);
            Object sdkId = method.invoke(instance, context);
            if (sdkId != null) {
                // If the result is not a String, the cast throws. The catch then leaves result as
                // the empty string.
                result = (String) sdkId;
            }
        } catch (Throwable e) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), e);
        }

        Logger2.debug(XorStringCodec._se_v1("").intern().concat(String.valueOf(result)));
        return result;
    }
}
