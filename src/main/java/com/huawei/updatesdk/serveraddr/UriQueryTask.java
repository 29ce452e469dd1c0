/*
 * Runs a content-provider query on a background thread and reads one string column from the first
 * row of the result. The constructor fixes the URI and the cache key, and doInBackground does all
 * the work. A value that is found is handed to the OTA update config and also cached, together
 * with the time it was fetched. The returned string is that value, or null when nothing was read.
 */
package com.huawei.updatesdk.serveraddr;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.log.UpdateLog;
import com.huawei.updatesdk.cache.CacheManager;
import com.huawei.updatesdk.service.otaupdate.OtaUpdateConfig;

public class UriQueryTask extends AsyncTask<Void, Void, String> {
    private String uriString;
    private String cacheKey;

    public UriQueryTask(String uriString, String cacheKey) {
        this.uriString = uriString;
        this.cacheKey = cacheKey;
    }

    @Override
    protected String doInBackground(Void... params) {
        String closeFailedMessage = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        String queryFailedPrefix = XorStringCodec._se_v1("").intern();

        // An empty URI returns null before the resolver is touched, so nothing is cached.
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        String result = null;
        Cursor cursor = null;
        Uri uri = Uri.parse(uriString);
        try {
            ContentResolver resolver = com.huawei.updatesdk.framework.app.context.AppConfig.getInstance().getContext().getContentResolver();
            cursor = resolver.query(uri, null, null, null, null);
            // Only the first row is read. A null cursor or an empty result is logged as an error
            // and leaves result null.
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(XorStringCodec._se_v1("").intern()));
                OtaUpdateConfig.getInstance().setCachedResult(result);
                // The fetch time and the value are both written under the same cacheKey, through
                // putLong and putPrefixedString respectively.
                CacheManager.getInstance().putLong(cacheKey, System.currentTimeMillis());
                CacheManager.getInstance().putPrefixedString(cacheKey, result);
            } else {
                UpdateLog.logError(tag, XorStringCodec._se_v1("").intern());
            }
        } catch (Exception e) {
            UpdateLog.logError(tag, new StringBuilder(queryFailedPrefix).append(e.toString()).toString());
        } finally {
            // The cursor is closed on every path. A failure while closing is only logged, so it
            // cannot replace the returned value.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                    UpdateLog.logError(tag, closeFailedMessage);
                }
            }
        }
        return result;
    }
}
