/*
 * Gathers locally cached log data and sends it to a remote server in two steps. First uploadReport
 * posts a signed JSON request that names the file to each configured host in turn and returns a
 * value taken from the server's reply. Then FileUploader.upload sends the file itself with that
 * value. scheduleCacheUpload zips a cache directory and scheduleCacheBackup encodes one cache file
 * with the app key; both run later on TaskExecutor and delete their temporary file afterwards. The
 * static cacheDirName and cacheFileName must be set before the methods that build paths from them
 * run.
 */
package cn.jiguang.control3;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.appinfo2.AppInfo;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.PrefsStore2;
import cn.jiguang.cache2.Setting;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jiguang.scheduler.Task;
import cn.jiguang.scheduler.TaskExecutor;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.upload.FileEncoder;
import cn.jiguang.upload.FileUploader;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.HashUtils;
import cn.jiguang.util.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONObject;

public class ReportUploader {

    /**
     * Both host strings are decoded once, when the class loads, and never change after that.
     */
    private static final String hostPrimary = StringDecoder.decode(new byte[]{});

    private static final String hostBackup = StringDecoder.decode(new byte[]{});

    public static String cacheDirName = "";

    public static String cacheFileName = "";

    /**
     * Shared static list of upload hosts; its order is the order uploadReport tries them in.
     */
    private static LinkedList<String> hosts = new LinkedList<String>();

    static {
        // Clearing first leaves exactly two entries, primary then backup, for uploadReport to
        // walk.
        hosts.clear();
        hosts.add(hostPrimary);
        hosts.add(hostBackup);
    }


    // Reads the timestamp from the first 23 characters of a log line; 0 if there is none.
    private static long parseTimestamp(String line) {
        long fallback = 0;
        try {
            // A line must be at least 24 characters long, so a bare 23-character timestamp with
            // nothing after it yields 0.
            if (TextUtils.isEmpty(line) || line.length() <= 23) {
                return fallback;
            }
            // A new formatter is built on each call rather than kept in a shared field, so
            // concurrent callers never share parser state; Locale.ENGLISH keeps parsing
            // independent of the device language.
            Date date = new SimpleDateFormat(XorStringCodec._se_v1("").intern(), Locale.ENGLISH).parse(line.substring(0, 23));
            // Any parse failure ends in the catch below, so callers only ever see a time in
            // milliseconds or 0.
            return date != null ? date.getTime() : 0;
        } catch (Throwable th) {
            String str = XorStringCodec._se_v1("").intern();
            Logger2.warn(XorStringCodec._se_v1("").intern(), str + th.getMessage());
            return fallback;
        }
    }


    /**
     * Returns every line, across the matching files, whose parsed timestamp is strictly greater
     * than sinceMs, each followed by a separator. Example: with sinceMs 1000 and lines stamped
     * 900, 1500 and 1200, the 1500 and 1200 lines are kept and maxTs becomes 1500. Lines without a
     * readable timestamp parse to 0, so they are dropped unless sinceMs is negative. A missing
     * directory returns an empty string.
     */
    public static String loadCachedLogs(Context context, long sinceMs) {
        String dirPath = context.getFilesDir() + File.separator + cacheDirName + File.separator;
        String tag = XorStringCodec._se_v1("").intern();
        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            Logger2.warn(tag, "" + dirPath);
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Starting from sinceMs means the stored marker can never move backwards, even if every
        // line is older.
        long maxTs = sinceMs;
        try {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(XorStringCodec._se_v1("").intern());
                }
            });
            // listFiles returns null when the directory cannot be read, which is treated the same
            // as having no files.
            if (files != null && files.length > 0) {
                // Oldest files first
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(a.lastModified(), b.lastModified());
                    }
                });
                for (File file : files) {
                    try {
                        // On any failure while reading, the reader is closed before the error is
                        // rethrown, and a close failure is attached as suppressed so the first
                        // error is not lost.
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        try {
                            for (String line = br.readLine(); line != null; line = br.readLine()) {
                                long ts = parseTimestamp(line);
                                if (ts > sinceMs) {
                                    sb.append(line).append(XorStringCodec._se_v1("").intern());
                                }
                                maxTs = Math.max(maxTs, ts);
                            }
                        } catch (Throwable th) {
                            try {
                                br.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                        br.close();
                    } catch (IOException e) {
                        Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
                    }
                }
            }
        } catch (Throwable th3) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + th3.getMessage());
        }
        // The newest timestamp is saved only when something was collected, so an empty result
        // leaves the previous marker in place.
        if (!TextUtils.isEmpty(sb)) {
            PrefsStore2.setLongValue(context, maxTs);
        }
        return sb.toString();
    }


    /**
     * Returns the string a host sends back for fileName, which callers pass on to
     * FileUploader.upload. A failure returns null or an empty string: null when the device value,
     * package version, signature or token is missing, and "" otherwise. Callers test with
     * TextUtils.isEmpty, which treats both the same. Hosts are tried in list order until one
     * answers with HTTP 200 and code 2000.
     */
    public static String uploadReport(Context context, String fileName) {
        String cacheServerTs = XorStringCodec._se_v1("").intern();
        String headerSep = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        String result = "";
        try {
            String appKey = AppInfo.getAppKey(context);
            if (TextUtils.isEmpty(appKey)) {
                Logger2.warn(tag, "");
                return "";
            }
            // The shared list is passed in to be reordered; the loop below tries hosts in whatever
            // order it is left.
            HashUtils.swapPreferredFirst(context, hosts);
            Iterator<String> it = hosts.iterator();
            while (it.hasNext()) {
                String host = it.next();
                // Read again for each host, so every attempt carries its own timestamp and
                // signature.
                long requestTimestamp = AnalyticsHelper.getDeviceLongValue(context);
                if (requestTimestamp == 0) {
                    Logger2.warn(tag, "");
                    return null;
                }
                String pkgVersion = AnalyticsHelper.getPackageVersion(context);
                if (TextUtils.isEmpty(pkgVersion)) {
                    Logger2.warn(tag, "");
                    return null;
                }
                JSONObject postBody = new JSONObject();
                postBody.put(XorStringCodec._se_v1("").intern(), appKey);
                postBody.put(XorStringCodec._se_v1("").intern(), requestTimestamp);
                postBody.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                postBody.put(XorStringCodec._se_v1("").intern(), fileName);
                // Signature: digest of the timestamp followed by the digest of the package version
                String versionHmac = HashUtils.digestEncodedHex(pkgVersion).toUpperCase();
                String timestamp = requestTimestamp + versionHmac;
                String sign = HashUtils.digestEncodedHex(timestamp).toUpperCase();
                if (TextUtils.isEmpty(sign)) {
                    return null;
                }
                String templateProp = requestTimestamp + XorStringCodec._se_v1("").intern() + sign;
                // Flags 10 are Base64.URL_SAFE (8) plus Base64.NO_WRAP (2), so the token has no
                // line breaks and is safe in a header.
                String token = Base64.encodeToString(templateProp.getBytes(), 10);
                if (TextUtils.isEmpty(token)) {
                    return null;
                }
                Logger2.debug(tag, XorStringCodec._se_v1("").intern() + host + XorStringCodec._se_v1("").intern() + postBody.toString());
                HttpRequest request = new HttpRequest(host);
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), headerSep);
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), headerSep);
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), appKey);
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + token);
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                request.setBody(postBody.toString());
                HttpResponse resp = HttpUtils.httpPost(context, request);
                int responseCode = resp.getResponseCode();
                Logger2.debug(tag, XorStringCodec._se_v1("").intern() + responseCode);
                // A non-200 status or an empty body falls through to the next host without calling
                // sendLaunchIntent.
                if (200 == responseCode) {
                    String body = resp.getResponseBody();
                    Logger2.debug(tag, XorStringCodec._se_v1("").intern() + body);
                    if (!TextUtils.isEmpty(body)) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern() + body);
                        JSONObject resJson = new JSONObject(body);
                        int code = resJson.optInt(XorStringCodec._se_v1("").intern());
                        if (code == 2000) {
                            // Success returns a string from the nested object named by
                            // cacheServerTs, or the empty result when that object is absent.
                            return resJson.optJSONObject(cacheServerTs) != null ? resJson.optJSONObject(cacheServerTs).optString("") : result;
                        } else {
                            Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                            // Any other code forwards the server's message through
                            // sendLaunchIntent and then moves on to the next host.
                            sendLaunchIntent(context, false, "", resJson.optString(XorStringCodec._se_v1("").intern()));
                        }
                    }
                }
            }
            // Reached only when no host returned code 2000.
            return result;
        } catch (Throwable th) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + th.getMessage());
            return "";
        }
    }


    /**
     * The delay comes from a stored setting and is raised to at least 10 seconds, then converted
     * to milliseconds. Example: a stored 5 becomes 10, so the task runs after 10000 ms. Nothing is
     * scheduled for a null context.
     */
    public static void scheduleCacheUpload(final Context context) {
        if (null == context) {
            return;
        }
        int delay = PrefsStore.get(context, Setting.intOption09()).intValue();
        if (delay <= 10) {
            delay = 10;
        }
        TaskExecutor.schedule("", new Task() {
            @Override
            public void run() {
                String tag = XorStringCodec._se_v1("").intern();
                String desc = XorStringCodec._se_v1("").intern();
                try {
                    long ts = AnalyticsHelper.getDeviceLongValue(context);
                    if (ts == 0) {
                        return;
                    }
                    // This cache directory is the one zipped, and it is deleted after a successful
                    // upload.
                    String cacheDir = context.getFilesDir() + File.separator + XorStringCodec._se_v1("").intern();
                    String label = AppUtils.getAppLabel(context);
                    String fileName = desc + label + XorStringCodec._se_v1("").intern() + ts + XorStringCodec._se_v1("").intern();
                    String zipPath = context.getFilesDir() + File.separator + fileName;
                    CommonUtils.zipFile(cacheDir, zipPath);
                    File zipFile = new File(zipPath);
                    // The zip sits directly in the files directory, so this checks that the files
                    // directory exists.
                    if (!zipFile.getParentFile().exists()) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        return;
                    }
                    // A missing or empty zip means there was nothing to send, so no upload request
                    // is made.
                    if (!zipFile.exists() || zipFile.length() == 0) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        return;
                    }
                    String response = ReportUploader.uploadReport(context, fileName);
                    if (TextUtils.isEmpty(response)) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        zipFile.delete();
                        return;
                    }
                    // The server's reply from uploadReport is passed along with the file, so this
                    // call depends on the request step above.
                    boolean isConsume = FileUploader.upload(context, response, zipFile);
                    if (isConsume) {
                        // The source directory is removed only when the upload reports success;
                        // otherwise it is kept for the next run.
                        FileUtils.deleteRecursively(new File(cacheDir));
                    }
                    // The zip is deleted whether or not the upload succeeded, but not when an
                    // exception reaches the catch.
                    zipFile.delete();
                } catch (Throwable th) {
                    Logger2.warn(tag, XorStringCodec._se_v1("").intern() + th.getMessage());
                }
            }
        }, delay * 1000);
    }


    /**
     * Does nothing unless a boolean setting is enabled, or when the target package has no launch
     * activity. Otherwise it starts that activity with the device value, app key, label, content
     * and notifyCount as extras.
     */
    public static void sendLaunchIntent(Context context, boolean notifyCount, String label, String content) {
        boolean enable = PrefsStore.get(context, Setting.boolOption22()).booleanValue();
        if (!enable) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(XorStringCodec._se_v1("").intern());
        if (intent == null) {
            return;
        }
        intent.putExtra(XorStringCodec._se_v1("").intern(), AnalyticsHelper.getDeviceLongValue(context));
        intent.putExtra(XorStringCodec._se_v1("").intern(), AppInfo.getAppKey(context));
        intent.putExtra(XorStringCodec._se_v1("").intern(), label);
        intent.putExtra("", content);
        intent.putExtra("", notifyCount);
        context.startActivity(intent);
    }


    /**
     * Schedules encoding and upload of the single cache file. cacheMode 0 disables it, 1 always
     * runs it, and 2 or more runs it only when statsOn is true.
     */
    public static void scheduleCacheBackup(final Context context) {
        if (null == context) {
            return;
        }
        int delay = PrefsStore.get(context, Setting.intOption09()).intValue();
        int cacheMode = PrefsStore2.getIntSetting(context);
        boolean statsOn = PrefsStore2.getBooleanSetting(context);
        // Uses < where scheduleCacheUpload uses <=, but both end with a minimum of 10 seconds.
        if (delay < 10) {
            delay = 10;
        }
        String vals = XorStringCodec._se_v1("").intern() + delay + XorStringCodec._se_v1("").intern() + statsOn
                + XorStringCodec._se_v1("").intern() + cacheMode;
        String logTag = XorStringCodec._se_v1("").intern();
        Logger2.debug(logTag, vals);
        if (cacheMode == 0) {
            Logger2.debug(logTag, XorStringCodec._se_v1("").intern());
            return;
        }
        if (cacheMode >= 2 && !statsOn) {
            Logger2.debug(logTag, XorStringCodec._se_v1("").intern());
            return;
        }
        Task backupTask = new Task() {
            @Override
            public void run() {
                String tag = XorStringCodec._se_v1("").intern();
                String recreatedMsg = XorStringCodec._se_v1("").intern();
                String createdMsg = XorStringCodec._se_v1("").intern();
                String namePrefix = XorStringCodec._se_v1("").intern();
                try {
                    long ts = AnalyticsHelper.getDeviceLongValue(context);
                    if (ts == 0) {
                        return;
                    }
                    String rootDir = context.getFilesDir() + File.separator + cacheDirName + File.separator;
                    File sourceFile = new File(rootDir + cacheFileName);
                    // The parent is the cache directory itself, so a missing directory ends the
                    // task before any file is created.
                    if (!sourceFile.getParentFile().exists()) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        return;
                    }
                    if (!sourceFile.exists() || sourceFile.length() == 0) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        return;
                    }
                    String label = AppUtils.getAppLabel(context);
                    String fileName = namePrefix + label + XorStringCodec._se_v1("").intern() + ts + XorStringCodec._se_v1("").intern();
                    // The target is named from the prefix, app label and device value, so a second
                    // run with the same value overwrites an earlier target.
                    File targetFile = new File(rootDir + fileName);
                    String logMsg;
                    // Either way the target starts empty before encoding, so no data from an
                    // earlier run is left in it.
                    if (!targetFile.exists()) {
                        targetFile.createNewFile();
                        logMsg = createdMsg + targetFile.getName();
                    } else {
                        targetFile.delete();
                        targetFile.createNewFile();
                        logMsg = recreatedMsg + targetFile.getName();
                    }
                    Logger2.verbose(tag, logMsg);
                    String currentKey = AppInfo.getAppKey(context);
                    // The encoded copy is keyed with the app key read just before, and the source
                    // file is left as it is.
                    FileEncoder.encode(currentKey, sourceFile, targetFile);
                    // An empty encoded file is discarded and nothing is uploaded.
                    if (targetFile.length() == 0) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        targetFile.delete();
                        return;
                    }
                    String response = ReportUploader.uploadReport(context, fileName);
                    if (TextUtils.isEmpty(response)) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        targetFile.delete();
                        return;
                    }
                    boolean isConsume = FileUploader.upload(context, response, targetFile);
                    if (isConsume) {
                        // The source file is deleted only when CountGuard.isZero agrees, so a
                        // successful upload can still leave it in place.
                        if (CountGuard.isZero(context)) {
                            sourceFile.delete();
                        }
                        // Called only on success, with notifyCount true and empty content.
                        ReportUploader.sendLaunchIntent(context, isConsume, label, "");
                    }
                    // The encoded copy is always removed after an upload attempt that throws no
                    // exception.
                    targetFile.delete();
                } catch (Throwable th) {
                    Logger2.warn(tag, XorStringCodec._se_v1("").intern() + th.getMessage());
                }
            }
        };
        TaskExecutor.schedule(XorStringCodec._se_v1("").intern(), backupTask, delay * 1000);
    }

    // Sends a stored report (JSON kept by cache/CacheManager) as a report of the given kind.
    public static void upload(Context context, JSONObject json, String type) {
        // A null context or null json makes this a no-op.
        if (context == null || json == null) {
            return;
        }
        try {
            // Writes the kind into the caller's own object. A failure here is ignored, so the
            // report is still sent without it.
            json.put(XorStringCodec._se_v1("").intern(), type);
        } catch (Throwable ignored) {
        }
        cn.jiguang.cache3.ReportManager.reportJson(context, json, null);
    }
}
