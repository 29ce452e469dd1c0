package com.igexin.push.core.settings;

import java.util.Map;

/** Where the client's settings come from: loaded, applied, refreshed on demand. */
public interface ConfigSource {
    Map<String, String> loadConfig();

    boolean applyConfig(Map<String, String> config);

    Map<String, String> refreshConfig();

    boolean start();
}
