/*
 * Holder of a country group: an id, a name, a description and the set of countries it covers; only
 * the name and the countries can be read back.
 */
package com.huawei.hms.framework.network.grs.local.model;

import java.util.Set;

public class CountryGroup {
    private String id;
    private String name;
    private String description;
    private Set<String> countries;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<String> getCountries() {
        return countries;
    }

    public void setCountries(Set<String> countries) {
        this.countries = countries;
    }
}
