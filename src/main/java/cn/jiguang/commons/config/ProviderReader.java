package cn.jiguang.commons.config;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;
import cn.jiguang.commons.config.ee;
import cn.jiguang.commons.config.f;
import cn.jiguang.commons.config.km;

public final class ProviderReader {

    private Context context;
    private String uriString = "";

    public ProviderReader(Context context) {
        this.context = context;
        this.uriString = km.b(Hd0037a65._se_v1("").intern(), f.c);
    }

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
            cursor = context.getContentResolver().query(uri, null, null, new String[] { key }, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    str = cursor.getString(cursor.getColumnIndex(Hd0037a65._se_v1("").intern()));
                }
            } else {
                ee.a(DEBUG_TAG, Hd0037a65._se_v1("").intern());
            }
        } catch (Throwable e) {
            ee.d(DEBUG_TAG, Hd0037a65._se_v1("").intern() + e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    ee.a(DEBUG_TAG, TAG + e.getMessage());
                }
            }
        }
        return str;
    }
}
