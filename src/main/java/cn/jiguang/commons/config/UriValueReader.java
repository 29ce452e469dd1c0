/*
 * Builds a provider URI from a decrypted configuration string and reads one value from it through
 * ProviderCaller.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.net.Uri;

import apkmanager.stringen.v1.Hd0037a65;

public final class UriValueReader {

    private Context context;
    private Uri uri;

    /**
     * Parses the URI once, so later getValue calls reuse it.
     */
    public UriValueReader(Context context) {
        this.context = context;
        String key_a = AesCipher.decrypt(Hd0037a65._se_v1("").intern(), Config.key);
        String LOG = Hd0037a65._se_v1("").intern() + key_a;

        Logger3.a(Hd0037a65._se_v1("").intern(), LOG);
        uri = Uri.parse(key_a);
    }

    /**
     * Returns what ProviderCaller returns, null included, and an empty string only when the call
     * throws.
     */
    public final String getValue() {
        try {
            return ProviderCaller.queryProvider(context, uri);
        } catch (Throwable e) {
            String TAG = Hd0037a65._se_v1("").intern() + e.getMessage();
            Logger3.d(Hd0037a65._se_v1("").intern(), TAG);
        }
        return "";
    }
}
