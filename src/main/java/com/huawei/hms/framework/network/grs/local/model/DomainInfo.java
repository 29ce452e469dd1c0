/*
 * Mutable holder of one service's routing data: endpoints sit in a concurrent map keyed by
 * country-group name, while the name, routing mode and group list are plain fields set through
 * setters.
 */
package com.huawei.hms.framework.network.grs.local.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A service of the local config: how its country is chosen, its endpoints by country group and
 * its own country groups.
 */
public class DomainInfo {
    private String name;
    private String routeBy;
    private final Map<String, EndpointInfo> endpoints = new ConcurrentHashMap<String, EndpointInfo>(16);
    private List<CountryGroup> countryGroups;

    public void setName(String name) {
        this.name = name;
    }

    public String getRouteBy() {
        return routeBy;
    }

    public void setRouteBy(String routeBy) {
        this.routeBy = routeBy;
    }

    public void putEndpoint(String groupName, EndpointInfo endpoint) {
        // A null group name or endpoint throws NullPointerException, as ConcurrentHashMap rejects
        // nulls; a repeated name replaces the earlier endpoint.
        endpoints.put(groupName, endpoint);
    }

    public EndpointInfo getEndpoint(String groupName) {
        // A null name returns null here instead of reaching ConcurrentHashMap.get, which would
        // throw on it.
        return groupName == null ? null : endpoints.get(groupName);
    }

    public List<CountryGroup> getCountryGroups() {
        return countryGroups;
    }

    public void setCountryGroups(List<CountryGroup> countryGroups) {
        this.countryGroups = countryGroups;
    }
}
