/*
 * Holder of a named entry and its string parameter map; the name can be read back, but the map can
 * only be set.
 */
package com.huawei.hms.framework.network.grs.local.model;

import java.util.Map;

public class Domain {
    private String name;
    private Map<String, String> params;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
