package com.huawei.updatesdk.event;

import com.huawei.updatesdk.intent.SafeIntent2;

/**
 * Hands update events to the listeners added.
 */
public interface Broadcaster {
    void dispatch(int event, SafeIntent2 data);

    void addListener(EventListener listener);

    void removeListener(EventListener listener);
}
