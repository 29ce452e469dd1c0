/*
 * Answers a request for a service address in three steps, each tried only when the previous step
 * produced an empty address. First comes the stored response for these parameters while it is
 * unexpired, then a server request made through the request controller, then the app's local
 * config. The two stores and the controller live in a GrsConfig built for each client. The
 * constructor also registers the process context and loads the local config for this package up
 * front.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.common.ContextHolder;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.config.GrsConfig;
import com.huawei.hms.framework.network.grs.g.GrsResponse;
import com.huawei.hms.framework.network.grs.g.RequestController;
import com.huawei.hms.framework.network.grs.storage.KeyValueStore;

/**
 * Looks up the address of a service: the stored answer while it is valid, else the server,
 * else the app's local config.
 */
public class GrsClient {
    private static final String CACHE_STORE = "share_pre_grs_conf";

    private static final String SERVICES_STORE = "share_pre_grs_services";

    private final GrsConfig grsConfig;

    private final Context context;

    private final GrsBaseInfo grsBaseInfo;

    public GrsClient(Context context, GrsBaseInfo grsBaseInfo) {
        // Prefers the application context, so the client does not keep a shorter-lived context
        // alive. It falls back to the given context when no application context exists.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.grsBaseInfo = grsBaseInfo;
        ContextHolder.setAppContext(this.context);
        this.grsConfig = new GrsConfig(new KeyValueStore(this.context, CACHE_STORE), new RequestController(),
                new KeyValueStore(this.context, SERVICES_STORE));
        // Called for its side effect: it builds and caches the local config for this package, so
        // later lookups find the config ready.
        com.huawei.hms.framework.network.grs.f.AppLocalConfig.getInstance(this.context, grsBaseInfo);
    }

    public String synGetGrsUrl(String serviceName, String key) {
        // The key is the package name followed by the unencoded parameter query. saveResponse
        // writes under this same key, so the stored data and its expiry line up.
        String parasKey = grsBaseInfo.getGrsParasKey(false, true, context);
        String data = grsConfig.getCacheStore().getString(parasKey, "");
        String url = "";
        // Stored data is used only when it is present and not expired according to the stored
        // expiry time. A missing or non-numeric expiry reaches the expiry check as null.
        if (!TextUtils.isEmpty(data) && !com.huawei.hms.framework.network.grs.h.ExpiryUtils.isExpired(expireTime(parasKey))) {
            url = ServiceUrlReader.getServiceUrl(data, serviceName, key);
        }
        if (TextUtils.isEmpty(url)) {
            com.huawei.hms.framework.network.grs.g.l.LookupParams services =
                    new com.huawei.hms.framework.network.grs.g.l.LookupParams(grsBaseInfo, context);
            services.addServiceId(serviceName);
            // The controller returns the server response directly. A null response, or one whose
            // data lacks this service or key, falls through to the local config.
            GrsResponse response = grsConfig.getRequestController().a(services, serviceName, grsConfig.getServicesStore());
            if (response != null) {
                url = ServiceUrlReader.getServiceUrl(response.getData(), serviceName, key);
            }
        }
        if (TextUtils.isEmpty(url)) {
            Logger.i("", "", serviceName);
            url = com.huawei.hms.framework.network.grs.f.AppLocalConfig.getInstance(context, grsBaseInfo).getParser()
                    .getServiceValue(context, grsConfig, grsBaseInfo, serviceName, key, false);
        }
        return url;
    }

    /**
     * Reads the expiry stored beside the data, under the key followed by #expire. An empty or
     * non-numeric value makes Long.valueOf throw, which gives null.
     */
    private Long expireTime(String parasKey) {
        try {
            return Long.valueOf(grsConfig.getCacheStore().getString(parasKey + GrsConfig.EXPIRE_SUFFIX, ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
