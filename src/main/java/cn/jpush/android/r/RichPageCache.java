/*
 * Keeps a disk cache of rich-message pages and downloads the files those pages need. Pages are
 * keyed by the message's cache key, or else by a digest of the page address, and a JSON index file
 * is capped at 20 entries. cachePage reads the index with loadIndex, then either reuses a page
 * file that still exists or fetches and writes a new one, and writes the index back with
 * saveIndex. saveIndex trims the index through sortByTime and deletes the files of dropped
 * entries. localizePayload instead fetches single URLs named in the message payload through
 * downloadResource and swaps in local paths; on a failed fetch it calls onResourceFailed. Both
 * public entry points return null to signal failure.
 */
package cn.jpush.android.r;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.DownloadedFileHandler;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.helper.Logger;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RichPageCache {
    // Resolves the message page to a cached or freshly saved local file, then downloads its listed resources.
    public static cn.jpush.android.data.PushMessage cachePage(Context context, cn.jpush.android.data.PushMessage pushMessage) {
        // Log prefixes are read through XorStringCodec and interned again on every call.
        String savedPrefix = XorStringCodec._se_v1("").intern();
        String filePathPrefix = XorStringCodec._se_v1("").intern();
        String cacheHitPrefix = XorStringCodec._se_v1("").intern();
        String resourcesPrefix = XorStringCodec._se_v1("").intern();
        String downloadPrefix = XorStringCodec._se_v1("").intern();
        try {
            // A message's own cache key wins; without one, the digest of the page address is the
            // key, so the same address always maps to the same cached file.
            String cacheKey = pushMessage.cacheKey;
            if (TextUtils.isEmpty(cacheKey)) {
                cacheKey = cn.jpush.android.receiver.ActionUtil.digestString(pushMessage.extraPayload);
            }
            String messageId = pushMessage.msgId;
            // Each call works on a fresh map read from the index file, not on a copy kept in
            // memory.
            LinkedHashMap<String, cn.jpush.android.t.TimedRecord> cacheMap = loadIndex(context);
            cn.jpush.android.t.TimedRecord timedRecord = cacheMap.get(cacheKey);
            String content = "";
            String tag = XorStringCodec._se_v1("").intern();
            String localPrefix = XorStringCodec._se_v1("").intern();
            String cachedPath = "";
            // A hit needs both an index entry and its file still on disk. A stale entry is removed
            // and cachedPath is cleared, so the download branch below runs.
            if (timedRecord != null) {
                cachedPath = timedRecord.value;
                if (cn.jpush.android.receiver.FileUtils.fileExists(cachedPath)) {
                    pushMessage.localHtmlPath = localPrefix + cachedPath;
                    // The record's timestamp and the file's modification time are both set to now,
                    // which makes this entry the newest for the trim in saveIndex; touched is only
                    // logged.
                    timedRecord.timestamp = System.currentTimeMillis();
                    boolean touched = new File(cachedPath).setLastModified(timedRecord.timestamp);
                    Logger.d(tag, cacheHitPrefix + cacheKey + XorStringCodec._se_v1("").intern() + cachedPath
                            + XorStringCodec._se_v1("").intern() + cacheMap.values().size()
                            + XorStringCodec._se_v1("").intern() + touched);
                } else {
                    cacheMap.remove(cacheKey);
                    Logger.d(tag, XorStringCodec._se_v1("").intern());
                    cachedPath = "";
                }
                // Saving here persists either the refreshed timestamp or the removal of the stale
                // entry.
                saveIndex(context, cacheMap);
            }
            String url = pushMessage.extraPayload;
            if (TextUtils.isEmpty(cachedPath)) {
                Logger.d(tag, downloadPrefix + url);
                boolean downloaded = false;
                if (!TextUtils.isEmpty(url)) {
                    // The 5 and 5000L are passed to fetchString as given. A null or empty body
                    // counts as a failed download.
                    String fetched = cn.jpush.android.http.HttpFetcher.fetchString(context, url, XorStringCodec._se_v1("").intern(), 5, 5000L);
                    boolean isEmpty = TextUtils.isEmpty(fetched);
                    if (!isEmpty) {
                        content = fetched;
                    }
                    downloaded = !isEmpty;
                } else {
                    Logger.w(tag, XorStringCodec._se_v1("").intern());
                }
                // An empty address or an empty fetch makes cachePage return null; the index is not
                // changed.
                if (!downloaded) {
                    Logger.w(tag, XorStringCodec._se_v1("").intern());
                    return null;
                }
                // The file name is cacheKey plus a suffix, so each index key points to exactly one
                // page file in that directory.
                String filePath = cn.jpush.android.receiver.FileUtils.getDirPath(context, XorStringCodec._se_v1("").intern(), 20) + cacheKey + XorStringCodec._se_v1("").intern();
                Logger.d(tag, filePathPrefix + filePath);
                // If the write fails, the message points at the remote address instead and no
                // index entry is added, so the next call downloads the page again.
                if (cn.jpush.android.receiver.FileUtils.writeFileLogged(filePath, content)) {
                    pushMessage.localHtmlPath = localPrefix + filePath;
                    Logger.d(tag, savedPrefix + cacheKey + XorStringCodec._se_v1("").intern() + pushMessage.localHtmlPath);
                    // The new entry is stamped with the current time and saved at once; saveIndex
                    // may evict older pages.
                    cacheMap.put(cacheKey, cn.jpush.android.t.TimedRecord.create(cacheKey, filePath, System.currentTimeMillis()));
                    saveIndex(context, cacheMap);
                } else {
                    pushMessage.localHtmlPath = pushMessage.extraPayload;
                }
            }
            // Resources are fetched on every call, even after a cache hit, because url is always
            // the remote page address.
            if (pushMessage.showResourceList.size() > 0) {
                Logger.d(tag, resourcesPrefix + pushMessage.showResourceList.toString());
                // baseUrl is url cut just after the last occurrence of the separator string. If
                // that string is absent, lastIndexOf gives -1 and baseUrl becomes empty. An empty
                // baseUrl fails the isHttpUrl check in downloadResources, which then returns an
                // empty list, not null.
                String baseUrl = url.substring(0, url.lastIndexOf(XorStringCodec._se_v1("").intern()) + 1);
                ArrayList<String> resourceFiles = downloadResources(pushMessage.showResourceList, context, baseUrl, messageId);
                if (resourceFiles != null) {
                    Logger.d(tag, XorStringCodec._se_v1("").intern());
                    String json = pushMessage.msgPayload;
                    try {
                        // Each saved path is added to the payload under a key made of a prefix and
                        // its 1-based position. For example, with two files the keys end in 1 and
                        // 2 and hold resourceFiles.get(0) and resourceFiles.get(1).
                        JSONObject jsonObject = new JSONObject(json);
                        int i = 0;
                        while (i < resourceFiles.size()) {
                            int position = i + 1;
                            jsonObject.put(XorStringCodec._se_v1("").intern() + position, resourceFiles.get(i));
                            i = position;
                        }
                        pushMessage.msgPayload = jsonObject.toString();
                        Logger.d(tag, XorStringCodec._se_v1("").intern() + pushMessage.msgPayload);
                    } catch (Throwable th) {
                        pushMessage.msgPayload = json;
                        Logger.w(tag, XorStringCodec._se_v1("").intern() + th.getMessage());
                    }
                } else {
                    // downloadResources returns null if any one resource fails, and the whole
                    // message is then rejected even though the page itself may be cached.
                    Logger.w(tag, XorStringCodec._se_v1("").intern());
                    return null;
                }
            } else {
                Logger.d(tag, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable th2) {
        }
        return pushMessage;
    }

    /**
     * Fetches one address into a per-message directory and returns the saved path, or null on any
     * failure. The 3 and 3145728 (3 × 1024 × 1024) arguments are passed to fetchBytesWithRetry as
     * given.
     */
    private static String downloadResource(Context context, String url, String messageId) {
        String tag = XorStringCodec._se_v1("").intern();
        String uriPrefix = XorStringCodec._se_v1("").intern();
        String savedPrefix = XorStringCodec._se_v1("").intern();
        String failedPrefix = XorStringCodec._se_v1("").intern();
        String dirPrefix = XorStringCodec._se_v1("").intern();
        String downloadedPrefix = XorStringCodec._se_v1("").intern();
        String emptyPrefix = XorStringCodec._se_v1("").intern();
        try {
            byte[] data = cn.jpush.android.http.HttpFetcher.fetchBytesWithRetry(context, url, XorStringCodec._se_v1("").intern(), 3, 3145728, true);
            if (data != null) {
                try {
                    Logger.d(tag, downloadedPrefix + url);
                    // An address starting with either prefix is reduced to a file name by
                    // getFileName; anything else is used whole as the name. isWithinDirectory
                    // below then rejects a name that climbs out of the directory.
                    String fileName = (url.startsWith(XorStringCodec._se_v1("").intern()) || url.startsWith(XorStringCodec._se_v1("").intern()))
                            ? cn.jpush.android.receiver.FileUtils.getFileName(url, true) : url;
                    // The directory name includes messageId, so resources of different messages
                    // land in separate directories.
                    String dirPath = cn.jpush.android.receiver.FileUtils.getDirPath(context, dirPrefix + messageId, 0, true);
                    String filePath = dirPath + fileName;
                    if (!isWithinDirectory(dirPath, filePath)) {
                        Logger.w(tag, failedPrefix + filePath);
                        return null;
                    }
                    boolean saved = cn.jpush.android.receiver.FileUtils.writeBytes(filePath, data);
                    if (saved) {
                        Logger.d(tag, savedPrefix + filePath);
                        Logger.d(tag, uriPrefix + Uri.fromFile(new File(fileName)));
                        // onFileSaved removes the content type that checkUrlContentType(url, true)
                        // stored for this address.
                        DownloadedFileHandler.onFileSaved(filePath, url);
                        return filePath;
                    }
                    // A failed write falls through to the final return null.
                    Logger.v(tag, failedPrefix + filePath + "" + saved);
                } catch (Throwable th) {
                    Logger.ww(tag, "", th);
                }
            } else {
                Logger.w(tag, emptyPrefix + url);
            }
        } catch (Throwable th2) {
            Logger.w(tag, "" + th2.getMessage());
        }
        return null;
    }

    private static ArrayList<String> downloadResources(ArrayList<String> list, Context context, String baseUrl, String messageId) {
        // Passes true as dirFlag to getDirPath.
        return downloadResources(list, context, baseUrl, messageId, true);
    }

    /**
     * Canonical paths resolve "..", and a separator is appended to the base so a sibling directory
     * sharing the prefix doesn't pass. For example, with dirPath /a/res and filePath /a/res/../x,
     * the target becomes /a/x and is rejected. A file path equal to the directory itself is also
     * rejected. Any exception counts as outside.
     */
    private static boolean isWithinDirectory(String dirPath, String filePath) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(basePrefix);
        } catch (Exception e) {
            return false;
        }
    }

    // Returns null if any resource could not be downloaded or saved.
    private static ArrayList<String> downloadResources(ArrayList<String> list, Context context, String baseUrl, String messageId, boolean dirFlag) {
        // Every name in the list is attempted even after one fails. For example, with three names
        // where the second fails, two paths are saved but the method returns null.
        ArrayList<String> savedFiles = new ArrayList<>();
        String startMessage = XorStringCodec._se_v1("").intern() + baseUrl;
        String tag = XorStringCodec._se_v1("").intern();
        Logger.v(tag, startMessage);
        boolean success = true;
        try {
            // Nothing is fetched unless baseUrl passes isHttpUrl, context is non-null, the list is
            // non-empty and messageId is non-empty. Otherwise success stays true and an empty list
            // is returned.
            if (cn.jpush.android.receiver.ActionUtil.isHttpUrl(baseUrl) && context != null && list.size() > 0 && !TextUtils.isEmpty(messageId)) {
                Iterator<String> it = list.iterator();
                while (it.hasNext()) {
                    String name = it.next();
                    boolean isEmpty = TextUtils.isEmpty(name);
                    String urlPrefix = XorStringCodec._se_v1("").intern();
                    String altUrlPrefix = XorStringCodec._se_v1("").intern();
                    String resourceUrl;
                    // A relative name is appended to baseUrl, so img/a.png becomes baseUrl +
                    // img/a.png. Names starting with either prefix, and empty names, are used as
                    // they are.
                    if (!isEmpty && !name.startsWith(altUrlPrefix) && !name.startsWith(urlPrefix)) {
                        resourceUrl = baseUrl + name;
                    } else {
                        resourceUrl = name;
                    }
                    // Only addresses passing checkUrlContentType(…, false) are fetched. The 3 and
                    // 1048576 (1024 × 1024) arguments differ from those in downloadResource.
                    if (cn.jpush.android.receiver.ActionUtil.checkUrlContentType(resourceUrl, false)) {
                        byte[] data = cn.jpush.android.http.HttpFetcher.fetchBytesWithRetry(context, resourceUrl, XorStringCodec._se_v1("").intern(), 3, 1048576);
                        if (data != null) {
                            try {
                                Logger.d(tag, XorStringCodec._se_v1("").intern() + name);
                                // A full address is cut to its file name, while a relative name
                                // keeps its subpath, which isWithinDirectory then checks.
                                if (name.startsWith(altUrlPrefix) || name.startsWith(urlPrefix)) {
                                    name = cn.jpush.android.receiver.FileUtils.getFileName(name, false);
                                }
                                // Unlike in downloadResource, this directory name does not include
                                // messageId.
                                String dirPath = cn.jpush.android.receiver.FileUtils.getDirPath(context, XorStringCodec._se_v1("").intern(), 0, dirFlag);
                                String filePath = dirPath + name;
                                if (isWithinDirectory(dirPath, filePath)) {
                                    boolean saved = cn.jpush.android.receiver.FileUtils.writeBytes(filePath, data);
                                    if (saved) {
                                        savedFiles.add(filePath);
                                        Logger.d(tag, XorStringCodec._se_v1("").intern() + filePath);
                                    }
                                    Logger.v(tag, XorStringCodec._se_v1("").intern() + filePath + XorStringCodec._se_v1("").intern() + saved);
                                    // A written file skips the success = false at the loop end via
                                    // continue, but a failed write still clears success through
                                    // &=. A rejected type, an empty fetch, a path outside the
                                    // directory or an exception all reach success = false.
                                    success &= saved;
                                    continue;
                                }
                                Logger.w(tag, "resource path outside directory: " + filePath);
                            } catch (Throwable th) {
                                Logger.ww(tag, XorStringCodec._se_v1("").intern(), th);
                            }
                        } else {
                            Logger.w(tag, XorStringCodec._se_v1("").intern() + resourceUrl);
                        }
                    } else {
                        Logger.w(tag, XorStringCodec._se_v1("").intern() + resourceUrl + XorStringCodec._se_v1("").intern());
                    }
                    success = false;
                }
                Logger.i(tag, XorStringCodec._se_v1("").intern() + savedFiles.toString());
            }
        } catch (Throwable th2) {
            // An exception outside the per-item try also fails the whole call.
            Logger.w(tag, XorStringCodec._se_v1("").intern() + th2.getMessage());
            success = false;
        }
        if (!success) {
            return null;
        }
        return savedFiles;
    }

    // Replaces remote URLs in the payload with paths of the downloaded files.
    public static cn.jpush.android.data.PushMessage localizePayload(Context context, cn.jpush.android.data.PushMessage pushMessage) {
        String objectKey = XorStringCodec._se_v1("").intern();
        String objectUrlKey = XorStringCodec._se_v1("").intern();
        String urlKey = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        String objectSavedPrefix = XorStringCodec._se_v1("").intern();
        String savedPrefix = XorStringCodec._se_v1("").intern();
        String objectUrlPrefix = XorStringCodec._se_v1("").intern();
        String urlPrefix = XorStringCodec._se_v1("").intern();
        try {
            // A payload that isn't JSON goes to the outer catch, and the message is returned
            // unchanged.
            JSONObject jsonObject = new JSONObject(pushMessage.msgPayload);
            boolean has = jsonObject.has(urlKey);
            String remotePrefix = XorStringCodec._se_v1("").intern();
            boolean changed = false;
            if (has) {
                String url = jsonObject.optString(urlKey);
                if (!TextUtils.isEmpty(url)) {
                    Logger.d(tag, urlPrefix + url);
                    // Only URLs starting with remotePrefix are localized; any other value is left
                    // in place.
                    if (url.startsWith(remotePrefix)) {
                        // A URL that passes the type check is downloaded and replaced by its local
                        // path. A URL that fails rejects the message: code 3008 is reported, the
                        // message is removed from MessageCache and null is returned. The exception
                        // is maxLines 10, where the URL is left as it is and the nested object
                        // below is checked.
                        if (cn.jpush.android.receiver.ActionUtil.checkUrlContentType(url, true)) {
                            String localPath = downloadResource(context, url, pushMessage.msgId);
                            Logger.d(tag, savedPrefix + localPath);
                            if (TextUtils.isEmpty(localPath)) {
                                onResourceFailed(context, url, pushMessage.msgId);
                                return null;
                            }
                            jsonObject.put(urlKey, localPath);
                            changed = true;
                        } else if (10 != pushMessage.maxLines) {
                            Logger.d(tag, XorStringCodec._se_v1("").intern());
                            cn.jpush.android.helper.StatHelper.report(context, pushMessage.msgId, 3008L, 4);
                            cn.jpush.android.cache2.MessageCache.getInstance().removeMessage(pushMessage.msgId);
                            return null;
                        }
                    }
                }
            }
            // The nested object is handled only when maxLines is 10, and there a failed type check
            // always rejects the message. If the value isn't an object, getJSONObject throws and
            // the outer catch returns the message without the top-level replacement, because
            // msgPayload is only rewritten at the end.
            if (10 == pushMessage.maxLines && jsonObject.has(objectKey)) {
                JSONObject nestedObject = jsonObject.getJSONObject(objectKey);
                if (nestedObject.has(objectUrlKey)) {
                    String nestedUrl = nestedObject.optString(objectUrlKey);
                    if (!TextUtils.isEmpty(nestedUrl)) {
                        Logger.d(tag, objectUrlPrefix + nestedUrl);
                        if (nestedUrl.startsWith(remotePrefix)) {
                            if (!cn.jpush.android.receiver.ActionUtil.checkUrlContentType(nestedUrl, true)) {
                                cn.jpush.android.helper.StatHelper.report(context, pushMessage.msgId, 3008L, 4);
                                Logger.d(tag, XorStringCodec._se_v1("").intern());
                                cn.jpush.android.cache2.MessageCache.getInstance().removeMessage(pushMessage.msgId);
                                return null;
                            }
                            String localPath = downloadResource(context, nestedUrl, pushMessage.msgId);
                            Logger.d(tag, objectSavedPrefix + localPath);
                            if (TextUtils.isEmpty(localPath)) {
                                onResourceFailed(context, nestedUrl, pushMessage.msgId);
                                return null;
                            }
                            nestedObject.put(objectUrlKey, localPath);
                            changed = true;
                        }
                    }
                }
            }
            // The payload is serialized again only when some URL was replaced.
            if (changed) {
                pushMessage.msgPayload = jsonObject.toString();
            }
            return pushMessage;
        } catch (Throwable th) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + th.getMessage());
            return pushMessage;
        }
    }

    /**
     * If HttpFetcher still holds a cached value for the url, only that entry is removed and
     * nothing is reported. Otherwise code 3008 is reported and the message is removed from
     * MessageCache. Either way the caller has already decided to return null.
     */
    private static void onResourceFailed(Context context, String url, String messageId) {
        String startMessage = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        Logger.d(tag, startMessage);
        String stored = cn.jpush.android.http.HttpFetcher.getCached(url);
        Logger.d(tag, XorStringCodec._se_v1("").intern() + stored);
        if (!TextUtils.isEmpty(stored)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            cn.jpush.android.http.HttpFetcher.removeCached(url);
            return;
        }
        Logger.d(tag, XorStringCodec._se_v1("").intern());
        cn.jpush.android.helper.StatHelper.report(context, messageId, 3008L, 4);
        cn.jpush.android.cache2.MessageCache.getInstance().removeMessage(messageId);
    }

    /**
     * Reads the index file as one JSON object whose values are records. Each record is keyed by
     * its own name, not by the JSON key. A null context, a missing file or an empty file gives an
     * empty map. A parse error keeps whatever entries were read before it.
     */
    private static LinkedHashMap<String, cn.jpush.android.t.TimedRecord> loadIndex(Context context) {
        LinkedHashMap<String, cn.jpush.android.t.TimedRecord> cacheMap = new LinkedHashMap<>();
        String tag = XorStringCodec._se_v1("").intern();
        if (context == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
            return cacheMap;
        }
        try {
            File file = cn.jpush.android.receiver.FileUtils.getFileInDir(context, XorStringCodec._se_v1("").intern());
            if (file != null && file.exists()) {
                String text = cn.jpush.android.receiver.FileUtils.readStringFile(file);
                if (!TextUtils.isEmpty(text)) {
                    JSONObject jsonObject = new JSONObject(text);
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        cn.jpush.android.t.TimedRecord record = cn.jpush.android.t.TimedRecord.fromJson(jsonObject.getJSONObject(it.next()));
                        if (record != null) {
                            cacheMap.put(record.name, record);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + th.getMessage());
        } finally {
            AdUtil.closeQuietly((Closeable) null);
        }
        return cacheMap;
    }

    // Orders entries by their time, most recent first.
    public static LinkedHashMap<String, cn.jpush.android.t.TimedRecord> sortByTime(LinkedHashMap<String, cn.jpush.android.t.TimedRecord> map) {
        // If sorting throws, the map returned holds only what was copied before the failure.
        LinkedHashMap<String, cn.jpush.android.t.TimedRecord> sortedMap = new LinkedHashMap<>();
        try {
            List<Map.Entry<String, cn.jpush.android.t.TimedRecord>> entries = new ArrayList<>(map.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<String, cn.jpush.android.t.TimedRecord>>() {
                @Override
                public int compare(Map.Entry<String, cn.jpush.android.t.TimedRecord> first, Map.Entry<String, cn.jpush.android.t.TimedRecord> second) {
                    // Sorts by descending timestamp; for example, timestamps 5, 9 and 7 come out
                    // as 9, 7, 5. Collections.sort is stable, so equal timestamps keep their input
                    // order.
                    return second.getValue().timestamp > first.getValue().timestamp ? 1 : second.getValue().timestamp < first.getValue().timestamp ? -1 : 0;
                }
            });
            Iterator<Map.Entry<String, cn.jpush.android.t.TimedRecord>> it = entries.iterator();
            while (it.hasNext()) {
                Map.Entry<String, cn.jpush.android.t.TimedRecord> entry = it.next();
                sortedMap.put(entry.getKey(), entry.getValue());
            }
        } catch (Throwable th) {
            Logger.w(XorStringCodec._se_v1("").intern(), (XorStringCodec._se_v1("").intern() + th.getMessage()));
        }
        return sortedMap;
    }

    // Writes at most 20 entries; files of the older ones are deleted.
    private static void saveIndex(Context context, LinkedHashMap<String, cn.jpush.android.t.TimedRecord> map) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            File cacheFile = cn.jpush.android.receiver.FileUtils.getFileInDir(context, XorStringCodec._se_v1("").intern());
            if (cacheFile != null) {
                JSONObject jsonObject = new JSONObject();
                // Sorting happens only above 20 entries, so with 20 or fewer the insertion order
                // is written unchanged and no file is deleted. sortByTime builds a new map, so the
                // caller's map still holds the entries dropped here.
                if (map.size() > 20) {
                    map = sortByTime(map);
                }
                int i = 0;
                for (Map.Entry<String, cn.jpush.android.t.TimedRecord> entry : map.entrySet()) {
                    String key = entry.getKey();
                    cn.jpush.android.t.TimedRecord value = entry.getValue();
                    // For example, with 22 entries the 20 newest are written and the files of the
                    // 2 oldest are deleted.
                    if (i < 20) {
                        jsonObject.put(key, value.toJson());
                    } else {
                        String path = value.value;
                        File file = new File(path);
                        // Only a regular file is deleted, and the result of delete is not checked.
                        if (file.exists() && file.isFile()) {
                            file.delete();
                            Logger.d(tag, XorStringCodec._se_v1("").intern() + path + XorStringCodec._se_v1("").intern() + "");
                        }
                    }
                    i++;
                }
                Logger.d(tag, XorStringCodec._se_v1("").intern() + jsonObject.toString() + XorStringCodec._se_v1("").intern() + map.values().size());
                // The whole index is rewritten each time from the kept entries.
                cn.jpush.android.receiver.FileUtils.writeString(cacheFile.getAbsolutePath(), jsonObject.toString());
                return;
            }
            // When getFileInDir gives null, nothing is written.
            Logger.w(tag, XorStringCodec._se_v1("").intern());
        } catch (Throwable th) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + th.getMessage());
        }
    }
}
