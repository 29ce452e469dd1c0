package com.huawei.hms.framework.network.grs.config;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.g.GrsResponse;
import com.huawei.hms.framework.network.grs.g.RequestController;
import com.huawei.hms.framework.network.grs.storage.KeyValueStore;

/**
 * Ties the lookup together: the store of the received addresses, the request controller and the
 * store of the service list sent with a request.
 */
public class GrsConfig {
    public static final String EXPIRE_SUFFIX = "#expire";

    private final KeyValueStore cacheStore;

    private final RequestController requestController;

    private final KeyValueStore servicesStore;

    public GrsConfig(KeyValueStore cacheStore, RequestController requestController, KeyValueStore servicesStore) {
        this.cacheStore = cacheStore;
        this.requestController = requestController;
        this.servicesStore = servicesStore;
        requestController.a(this);
    }

    public KeyValueStore getCacheStore() {
        return cacheStore;
    }

    public RequestController getRequestController() {
        return requestController;
    }

    public KeyValueStore getServicesStore() {
        return servicesStore;
    }

    /**
     * Keeps the data of a successful response and its expiry time under the key of its parameters.
     */
    public void saveResponse(GrsBaseInfo baseInfo, GrsResponse response, Context context,
            com.huawei.hms.framework.network.grs.g.l.LookupParams services) {
        String key = baseInfo.getGrsParasKey(false, true, context);
        cacheStore.putString(key, response.getData());
        cacheStore.putString(key + EXPIRE_SUFFIX, response.getExpireTime());
        requestController.a(key);
    }
}
