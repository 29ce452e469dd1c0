/*
 * Turns reports saved in a cache file into upload batches in one pass. It copies the cache file
 * into the file named by ErrorReporter.configKey and deletes the cache, then reads that file's
 * JSON and takes the report array. ErrorReporter then flattens the array and SsidUtils splits it.
 * Each batch goes into an object holding its 1-based number, the batch total, a random id and a
 * timestamp. The pass then deletes the config file and calls UploadTasks.tryStart. Any failure
 * ends the pass with a warning.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class PendingUploadTask implements Runnable {
    final ErrorReporter owner;

    PendingUploadTask(ErrorReporter reporter) {
        this.owner = reporter;
    }

    @Override
    public final void run() {
        String countKey = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();

        try {
            // Move the cached file into the config file
            Throwable copyError = null;
            try {
                FileStore.copyStoredFile(ErrorReporter.cacheFileName, ErrorReporter.configKey);
                FileStore.deleteFile(ErrorReporter.cacheFileName);
                Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
            } catch (Throwable e) {
                copyError = e;
            }

            // A failed copy or delete ends the pass, so no reading, batching or upload happens.
            if (copyError != null) {
                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + copyError.getMessage());
                return;
            }

            // Read the stored config
            JSONObject configJson = FileStore.readJson(ErrorReporter.configKey);
            if (configJson == null) {
                configJson = new JSONObject();
            }
            JSONArray esArray = configJson.optJSONArray(countKey);
            if (esArray == null) {
                esArray = new JSONArray();
            }
            // A missing file, a missing key and an empty array all end the pass here and leave the
            // config file in place.
            if (esArray == null || esArray.length() == 0) {
                Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                return;
            }
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern() + esArray.length());

            ErrorReporter.flattenReportArray(owner, esArray);

            // Split into batches
            ArrayList<JSONArray> batches = SsidUtils.splitJsonArray(esArray);
            if (batches == null || batches.isEmpty()) {
                Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                return;
            }
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern() + batches.size());
            int totalBatches = batches.size();

            // Stamp each batch with its index, the total and a random id
            int index = 0;
            // index is incremented before each put, so batch numbers start at 1. Example: three
            // batches are numbered 1, 2 and 3, each with total 3.
            for (int i = 0; i < totalBatches; i++) {
                JSONObject itemsJson = new JSONObject();
                JSONArray itemsArray = batches.get(i);
                itemsJson.put(XorStringCodec._se_v1("").intern(), ++index);
                itemsJson.put(XorStringCodec._se_v1("").intern(), totalBatches);
                itemsJson.put(countKey, itemsArray);
                itemsJson.put(XorStringCodec._se_v1("").intern(), UUID.randomUUID().toString());
                SessionConfig.getInstance().addTimestampToJson(itemsJson, XorStringCodec._se_v1("").intern());
                Logger3.logDebug(tag, XorStringCodec._se_v1("").intern() + (i + 1)
                        + XorStringCodec._se_v1("").intern() + totalBatches);
            }

            // Record the time, drop the config file and start the upload
            PrefsStore.getInstance().putLong2(XorStringCodec._se_v1("").intern(), System.currentTimeMillis());
            // The config file is removed before the upload starts, whatever the outcome of
            // tryStart.
            FileStore.deleteFile(ErrorReporter.configKey);

            UploadTasks.tryStart(tag);
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        } catch (Throwable e) {
            Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }
}
