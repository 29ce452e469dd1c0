/*
 * Returns a stored service address and refreshes it when it is missing or expired. A refresh adds
 * the service id to a stored JSON list of requested services and asks the RequestController for a
 * lookup. In sync mode it waits and returns the new address; otherwise it starts the lookup in the
 * background and returns the current value.
 */
package com.huawei.hms.framework.network.grs.g;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

import org.json.JSONException;

/**
 * Resolves a service address from the stored values and refreshes it when it is missing or expired.
 */
public class StoredAddressResolver {

    private final Context context;

    private final GrsBaseInfo grsBaseInfo;

    private final com.huawei.hms.framework.network.grs.config.GrsConfig storage;

    public StoredAddressResolver(Context context, com.huawei.hms.framework.network.grs.config.GrsConfig storage, GrsBaseInfo grsBaseInfo) {
        this.context = context;
        this.grsBaseInfo = grsBaseInfo;
        this.storage = storage;
    }

    /**
     * Returns the stored address. When it is missing or expired, the service is recorded and the
     * address is requested again, either synchronously or in the background.
     */
    public String getAddress(boolean sync) {
        // The stored response text is read from the cache store, and ServiceUrlReader picks out
        // the address for the service and key.
        String baseUrl = storage.getCacheStore().getString(XorStringCodec._se_v1("").intern(), "");
        String appName = XorStringCodec._se_v1("").intern();
        String testUrl = XorStringCodec._se_v1("").intern();
        String gwConfigUrl = com.huawei.hms.framework.network.grs.ServiceUrlReader.getServiceUrl(baseUrl, appName, testUrl);
        String message = XorStringCodec._se_v1("").intern() + gwConfigUrl;
        String tag = XorStringCodec._se_v1("").intern();
        Logger.i(tag, message);
        String gwConfigExpireStr =
                storage.getCacheStore().getString(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        // The expiry stays 0 when the stored value is empty, fails the pattern, or fails to parse,
        // as an out-of-range number would.
        long gwConfigExpire = 0;
        if (!TextUtils.isEmpty(gwConfigExpireStr)
                && gwConfigExpireStr.matches(XorStringCodec._se_v1("").intern())) {
            try {
                gwConfigExpire = Long.parseLong(gwConfigExpireStr);
            } catch (NumberFormatException nfe) {
                Logger.w(tag, XorStringCodec._se_v1("").intern(), nfe);
            }
        }
        if (TextUtils.isEmpty(gwConfigUrl) || com.huawei.hms.framework.network.grs.h.ExpiryUtils.isExpired(gwConfigExpire)) {
            com.huawei.hms.framework.network.grs.g.l.LookupParams serviceSet =
                    new com.huawei.hms.framework.network.grs.g.l.LookupParams(grsBaseInfo, context);
            serviceSet.addServiceId(appName);
            com.huawei.hms.framework.network.grs.storage.KeyValueStore keyValueStore = storage.getServicesStore();
            // Without a services store the list is not updated, but the lookup below still runs,
            // with a null store.
            if (keyValueStore != null) {
                String serviceListKey = XorStringCodec._se_v1("").intern();
                String oldList =
                        keyValueStore.getString(serviceListKey, "");
                String newList = null;
                try {
                    // The stored list is merged with this request's ids; on a parse failure
                    // newList stays null, nothing is written and the lookup still runs, and an
                    // empty merge result is not written either.
                    newList = JsonArrayMerger.merge(oldList, serviceSet.getServiceIdsJson());
                } catch (JSONException jsonException) {
                    Logger.w(tag, XorStringCodec._se_v1("").intern(), StringUtils.anonymizeMessage(jsonException.getMessage()));
                }
                if (!TextUtils.isEmpty(newList)) {
                    keyValueStore.putString(serviceListKey, newList);
                }
            }
            if (sync) {
                // Blocks until the lookup ends; a null response, as on no network, an active
                // retry-after entry or any failure, keeps the stored address.
                GrsResponse grsResponse = storage.getRequestController().a(serviceSet, appName, keyValueStore);
                if (grsResponse != null) {
                    gwConfigUrl = com.huawei.hms.framework.network.grs.ServiceUrlReader.getServiceUrl(grsResponse.getData(), appName, testUrl);
                }
                Logger.i(tag, XorStringCodec._se_v1("").intern() + gwConfigUrl);
            } else {
                Logger.i(tag, XorStringCodec._se_v1("").intern());
                // With a null callback the result is not handed back here, so this call returns
                // the current address, which may be empty or expired.
                storage.getRequestController().a(serviceSet, null, appName, keyValueStore);
            }
        }
        return gwConfigUrl;
    }
}
