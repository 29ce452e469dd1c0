package com.huawei.updatesdk.event;

import com.huawei.updatesdk.intent.SafeIntent2;

/**
 * Told the events of an update (1 update, 0 cancel, 2 error) with their data.
 */
public interface EventListener {
    void onEvent(int event, SafeIntent2 data);
}
