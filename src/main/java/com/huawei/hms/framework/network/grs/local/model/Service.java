/*
 * Mutable holder of one service: its name, routing mode, country groups and a concurrent map of
 * Domain entries keyed by domain name, all of them only set here.
 */
package com.huawei.hms.framework.network.grs.local.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Service {
    private String name;
    private String routeBy;
    private final Map<String, Domain> domains = new ConcurrentHashMap<String, Domain>(16);
    private List<CountryGroup> countryGroups;

    public void setName(String name) {
        this.name = name;
    }

    public void setRouteBy(String routeBy) {
        this.routeBy = routeBy;
    }

    public void addDomain(String domainName, Domain domain) {
        // A repeated domain name replaces the earlier Domain; a null name or Domain throws
        // NullPointerException.
        domains.put(domainName, domain);
    }

    public void setCountryGroups(List<CountryGroup> countryGroups) {
        this.countryGroups = countryGroups;
    }
}
