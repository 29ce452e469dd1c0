/*
 * Downloads the file at a rule's description URL into a local path, after a per-rule rate check.
 * The check's counter and window start are kept in LocalStore.ruleRecords under the rule's id.
 * download calls shouldThrottle first, and every call that passes the check counts toward the
 * limit whether or not the download then succeeds.
 */
package com.getui.gtc.config;

import apkmanager.stringen.v1.Hd0037a65;

import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.store.ConfigStore.LocalStore;
import com.getui.gtc.entity.StrategyConfig;

import java.io.File;

public final class FileDownloader {

    /**
     * Throws a RuntimeException with no network call when throttled. A response without a body
     * also throws; otherwise the body is written to filePath.
     */
    public static void download(StrategyConfig.Rule rule, String filePath) throws Exception {
        if (shouldThrottle(rule)) {
            throw new RuntimeException(Hd0037a65._se_v1("").intern());
        }
        Response response = ApiClient.httpClient.newCall(new Request.Builder()
                .url(rule.description)
                .method(Hd0037a65._se_v1("").intern())
                .logFlags(1)
                .build()).execute();
        if (response.body() == null) {
            throw new RuntimeException(Hd0037a65._se_v1("").intern());
        } else {
            response.body().file(new File(filePath));
        }
    }

    // Counts downloads per rule; after ten within an hour the rule is blocked for an hour.
    private static boolean shouldThrottle(StrategyConfig.Rule rule) {
        // A stored count of -1 marks a blocked rule. lastDownloadTime moves only when a window
        // starts or a block begins, so the hour is measured from that point, not from the latest
        // download.
        int nFailCount = LocalStore.getInstance().ruleRecords.getCount(rule.ruleId);
        long lastDownloadTime = LocalStore.getInstance().ruleRecords.getLastTime(rule.ruleId);
        long currentTimeMillis = System.currentTimeMillis();
        int oneHourMillis = 1000 * 60 * 60;
        boolean throttled = true;
        // Example: with a count of 9 and the window started twenty minutes ago, the call raises
        // the count to 10 and proceeds; the next call sees 10, stores -1 with the current time and
        // is refused.
        if (nFailCount >= 10) {
            lastDownloadTime = currentTimeMillis;
            nFailCount = -1;
        } else {
            long elapsed = currentTimeMillis - lastDownloadTime;
            if (nFailCount < 0) {
                // Once a block is more than an hour old the count resets to 0, but this call is
                // still refused; the following call proceeds.
                if (elapsed > (long) oneHourMillis) {
                    lastDownloadTime = currentTimeMillis;
                    nFailCount = 0;
                }
            } else if (elapsed > (long) oneHourMillis) {
                lastDownloadTime = currentTimeMillis;
                nFailCount = 0;
                throttled = false;
            } else {
                nFailCount += 1;
                throttled = false;
            }
        }
        // The record is written back on every call, refused ones included.
        LocalStore.getInstance().ruleRecords.update(rule.ruleId, lastDownloadTime, nFailCount);
        return throttled;
    }
}
