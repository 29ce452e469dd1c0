/*
 * Reads one string from a content provider through ContentProvider.call, passing a method name
 * decrypted from configuration. The reply Bundle is read by its status code.
 */
package cn.jiguang.commons.config;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

public final class ProviderCaller {

    /**
     * Returns an empty string when the decrypted method name is empty, and null when the call or
     * the Bundle read throws.
     */
    public static String queryProvider(Context context, Uri uri) {
        String DEBUG_TAG = Hd0037a65._se_v1("").intern();
        String result = null;

        try {
            String key_a = AesCipher.decrypt(Hd0037a65._se_v1("").intern(), Config.key);

            if (TextUtils.isEmpty(key_a)) {
                return "";
            }

            ContentProviderClient client = context.getContentResolver()
                .acquireUnstableContentProviderClient(uri);
            // An unstable client is used, so the provider process dying leads to an exception
            // here, not to this app being killed.
            Bundle bundle = client.call(key_a, null, null);

            if (client != null) {
                client.close();
            }

            // A missing status key gives -1, so only an explicit zero counts as success.
            int errCode = bundle.getInt(Hd0037a65._se_v1("").intern(), -1);
            if (errCode == 0) {

                result = bundle.getString(Hd0037a65._se_v1("").intern());
                Logger3.a(DEBUG_TAG, Hd0037a65._se_v1("").intern() + result);
            } else {
                // On a non-zero status a string is still read from the Bundle, so the caller gets
                // it back.
                result = bundle.getString(Hd0037a65._se_v1("").intern());
            }

        } catch (Throwable t) {
            // Every failure, including a null client or Bundle, ends here and leaves the result
            // null.
            Logger3.d(DEBUG_TAG, Hd0037a65._se_v1("").intern() + t.getMessage());
        }

        return result;
    }

}
