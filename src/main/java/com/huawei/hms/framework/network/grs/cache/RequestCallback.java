package com.huawei.hms.framework.network.grs.cache;

import com.huawei.hms.framework.network.grs.g.GrsResponse;

/**
 * Told the response of each address request as it arrives.
 */
public interface RequestCallback {
    void onResult(GrsResponse response);
}
