/*
 * Queries a content provider at a URI decrypted from configuration, passing the key as the only
 * selection argument. It returns one column of the first row, and QueryHandler calls it on the
 * worker thread.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

public final class ProviderReader {

    private Context context;
    private String uriString = "";

    public ProviderReader(Context context) {
        this.context = context;
        // The URI is decrypted once here and reused for every query.
        this.uriString = AesCipher.decrypt(Hd0037a65._se_v1("").intern(), Config.key);
    }

    /**
     * Returns an empty string for an empty or null key, and null when there is no row, the cursor
     * is null or the query throws.
     */
    public final String queryValue(String key) {
        final String TAG = Hd0037a65._se_v1("").intern();
        String DEBUG_TAG = Hd0037a65._se_v1("").intern();
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String str = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(uriString);
            // Selection is null and the key is passed only as a selection argument, so the
            // provider itself decides how to use it.
            cursor = context.getContentResolver().query(uri, null, null, new String[] { key }, null);
            if (cursor != null) {
                // Only the first row is read; any further rows are ignored.
                if (cursor.moveToNext()) {
                    // A missing column gives index -1, which makes getString throw; the catch
                    // below then leaves the result null.
                    str = cursor.getString(cursor.getColumnIndex(Hd0037a65._se_v1("").intern()));
                }
            } else {
                Logger3.a(DEBUG_TAG, Hd0037a65._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger3.d(DEBUG_TAG, Hd0037a65._se_v1("").intern() + e.getMessage());
        } finally {
            // The cursor is closed on every path, and a failure while closing is only logged.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    Logger3.a(DEBUG_TAG, TAG + e.getMessage());
                }
            }
        }
        return str;
    }
}
