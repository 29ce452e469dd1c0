/*
 * Returns a server-address source cached per host id, where the flag picks which id is used; an id
 * equal to the default id maps to an asset-backed source and any other id to a verified-package
 * provider.
 */
package com.huawei.updatesdk.serveraddr;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderFactory {
    private static final Map<String, ServerAddressSource> providers = new ConcurrentHashMap();

    public static ServerAddressSource getProvider(boolean useDefault) {
        String defaultHintId = XorStringCodec._se_v1("").intern();
        String hostAppId = useDefault ? defaultHintId : XorStringCodec._se_v1("").intern();

        // An empty id never reaches the cache, so each such call builds a new provider.
        if (TextUtils.isEmpty(hostAppId)) {
            return new VerifiedPackageProvider();
        }

        if (providers.containsKey(hostAppId)) {
            return providers.get(hostAppId);
        }

        // Only the first lookup of a key creates a source; later calls with the same key return
        // that stored instance.
        providers.put(hostAppId, defaultHintId.equals(hostAppId) ? new AssetServerAddressSource() : new VerifiedPackageProvider());
        return providers.get(hostAppId);
    }
}
