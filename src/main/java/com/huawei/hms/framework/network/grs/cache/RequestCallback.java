package com.huawei.hms.framework.network.grs.cache;

import com.huawei.hms.framework.network.grs.g.e;

/**
 * Told the response of each address request as it arrives.
 */
public interface RequestCallback {
    void onResult(e response);
}
