package com.huawei.agconnect.config.a;

/**
 * A source of config values by path.
 */
interface d {
    String a(String key, String defaultValue);
}
