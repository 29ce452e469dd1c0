/*
 * Mutable holder of an app's parsed local config: name, version and expiry fields plus two
 * concurrent maps keyed by service name, one of DomainInfo and one of Service.
 */
package com.huawei.hms.framework.network.grs.local.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's local config: its version and expiry and its services.
 */
public class LocalConfig {
    private String name;
    private String version;
    private long expireTime;
    private final Map<String, DomainInfo> domainInfos = new ConcurrentHashMap<String, DomainInfo>(16);
    private final Map<String, Service> services = new ConcurrentHashMap<String, Service>(16);

    public String getName() {
        return name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public DomainInfo getDomainInfo(String serviceName) {
        // A null service name returns null instead of reaching ConcurrentHashMap.get, which throws
        // on null.
        return serviceName == null ? null : domainInfos.get(serviceName);
    }

    public void putDomainInfo(String serviceName, DomainInfo domainInfo) {
        // Null names or values throw NullPointerException in both put methods; a repeated name
        // replaces the earlier entry.
        domainInfos.put(serviceName, domainInfo);
    }

    public void addService(String serviceName, Service service) {
        services.put(serviceName, service);
    }
}
