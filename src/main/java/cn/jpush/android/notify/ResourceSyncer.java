/*
 * Downloads a list of resource files for one message and writes them into a per-message local
 * directory. Each entry is turned into a full URL and fetched through HttpFetcher. The bytes are
 * stored under the pictures or cache directory given by FileUtils, keeping any subpath that
 * follows the base URL. A canonical-path check keeps writes inside that directory.
 */
package cn.jpush.android.notify;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.http.HttpFetcher;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ResourceSyncer {
    // Returns false if any of the files could not be downloaded or saved.
    public static boolean syncResourceFiles(ArrayList<String> urls, Context context, String baseUrl, String messageId, boolean useCacheDir) {
        String message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(baseUrl).toString();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.v(tag, message);
        // When the base URL fails the pattern, the context is null, the list is empty or the
        // message id is empty, nothing is fetched and true is returned.
        if (ActionUtil.matchesPattern(baseUrl) && context != null && urls.size() > 0 && !TextUtils.isEmpty(messageId)) {
            Iterator<String> it = urls.iterator();
            boolean allSynced = true;
            while (it.hasNext()) {
                String next = it.next();
                String firstPrefix = XorStringCodec.xorTransform("").intern();
                String secondPrefix = XorStringCodec.xorTransform("").intern();
                // Entries starting with either decoded prefix are used as complete URLs; others
                // are relative, so base B and entry "img/a.png" give B + "img/a.png".
                String url = (next == null || next.startsWith(secondPrefix) || next.startsWith(firstPrefix)) ? next : baseUrl + next;
                if (ActionUtil.checkUrlContentType(url, false)) {
                    byte[] bs = HttpFetcher.fetchBytesAttempt(context, url, XorStringCodec.xorTransform("").intern(), 5, 5000L);
                    if (bs != null) {
                        try {
                            String prefix = "";
                            if (next.startsWith(secondPrefix) || next.startsWith(firstPrefix)) {
                                String prefixPath = next.substring(0, next.lastIndexOf(XorStringCodec.xorTransform("").intern()) + 1);
                                next = FileUtils.getFileName(next, false);
                                prefix = prefixPath;
                            }
                            String dir;
                            if (!useCacheDir) {
                                dir = FileUtils.getPicturesDirPath(context, messageId);
                            } else {
                                dir = FileUtils.ensureDirPath(context, messageId);
                            }
                            String baseDir = dir;
                            if (!TextUtils.isEmpty(prefix)) {
                                // replaceAll treats baseUrl as a regular expression; it swaps the
                                // base-URL part of the entry's prefix for the local directory, so
                                // the remote subpath is kept below it.
                                dir = prefix.replaceAll(baseUrl, dir);
                            }
                            String target = dir + next;
                            // A target whose canonical path falls outside the base directory, as
                            // with names containing "..", is not written and counts as a failure.
                            if (isInsideDir(baseDir, target)) {
                                FileUtils.writeBytes(target, bs);
                                Logger.v(tag, XorStringCodec.xorTransform("").intern() + target);
                                // continue skips the allSynced = false line below; every other
                                // path through the loop body, including failed fetches and caught
                                // exceptions, reaches it.
                                continue;
                            }
                        } catch (Exception e) {
                            Logger.ww(tag, XorStringCodec.xorTransform("").intern(), e);
                        }
                    } else {
                        StatHelper.report(messageId, 1020L, null, context);
                    }
                }
                allSynced = false;
            }
            return allSynced;
        }
        return true;
    }

    private static boolean isInsideDir(String baseDir, String target) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = new File(target).getCanonicalPath();
        // The separator is appended so that a sibling such as base + "x" does not count as inside
        // base.
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
}
