package com.huawei.agconnect.config.a;

/**
 * A source of config values by path.
 */
interface ConfigReader {
    String getString(String key, String defaultValue);
}
