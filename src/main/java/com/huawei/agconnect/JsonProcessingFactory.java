package com.huawei.agconnect;

import com.huawei.agconnect.config.AGConnectServicesConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Config keys whose value is worked out by a processor rather than read from the config.
 */
public class JsonProcessingFactory {
    private static final Map<String, JsonProcessor> PROCESSORS = new HashMap<>();

    public interface JsonProcessor {
        String processOption(AGConnectServicesConfig config);
    }

    public static Map<String, JsonProcessor> getProcessors() {
        return PROCESSORS;
    }
}
