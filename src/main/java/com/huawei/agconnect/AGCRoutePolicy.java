package com.huawei.agconnect;

/**
 * The region whose servers an app's config routes to.
 */
public enum AGCRoutePolicy {
    UNKNOWN,
    CHINA,
    GERMANY,
    RUSSIA,
    SINGAPORE
}
