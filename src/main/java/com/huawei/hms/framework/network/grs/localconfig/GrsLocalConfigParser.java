/*
 * Loads service routing settings from JSON assets and answers lookups of a service's endpoint URL
 * map for the current country. loadLocalConfig parses the main file through parseContent, which
 * runs the subclass parsers in a fixed order. It then merges each matching asset file through
 * parseContentWithCountry, which can load the global country groups and always loads services.
 * fillCountryCodes turns those groups into the shared countryGroupNames map and then clears the
 * list. resolveEndpoints returns null until initialized is true, then maps the routing country to
 * a group and the group to an endpoint.
 */
package com.huawei.hms.framework.network.grs.localconfig;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.AssetsUtil;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.framework.network.grs.GrsApp;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.config.GrsConfig;
import com.huawei.hms.framework.network.grs.local.model.CountryGroup;
import com.huawei.hms.framework.network.grs.local.model.DomainInfo;
import com.huawei.hms.framework.network.grs.local.model.EndpointInfo;
import com.huawei.hms.framework.network.grs.local.model.LocalConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Abstract class of GRS local config parser.
 */
public abstract class GrsLocalConfigParser {

    /**
     * Created lazily by parseServices when it stores the first service. While it is null,
     * resolveEndpoints returns null.
     */
    protected LocalConfig localConfig;

    /**
     * Country code to group name map used by services that carry no groups of their own; filled by
     * fillCountryCodes.
     */
    protected Map<String, String> countryGroupNames = new ConcurrentHashMap<String, String>(16);

    /**
     * Global groups loaded by loadCountryGroups. fillCountryCodes sets this back to null after
     * copying it.
     */
    protected List<CountryGroup> countryGroups;

    /**
     * Only read in the code shown; it must be true before resolveEndpoints returns anything.
     */
    protected boolean initialized = false;

    /**
     * When false, country groups are never parsed, and parseServices records service names but
     * stores no DomainInfo.
     */
    protected boolean useCountryGroups = false;

    /**
     * Names already parsed; a later definition with the same name is skipped, so the earliest
     * parsed file wins.
     */
    protected Set<String> serviceNames = new HashSet<String>(16);

    /**
     * Returns 0 only when parseContent accepts the asset text; unreadable or empty content gives
     * -1.
     */
    private int parseConfigFile(String grsConfigFileName, Context context) {
        if (0 == parseContent(com.huawei.hms.framework.network.grs.h.AssetUtils.readAsset(grsConfigFileName, context))) {
            Logger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return 0;
        }
        return -1;
    }

    /**
     * Builds a per-service country-to-group map, seeded with one fixed entry. Groups are visited
     * in list order, so a country listed in two groups ends up with the later one: issue country X
     * in groups A then B maps X to B.
     */
    private Map<String, String> buildCountryMap(List<CountryGroup> countryGroups, GrsBaseInfo grsBaseInfo,
        String routeByCountry) {
        Map<String, String> tempCountryGroups = new ConcurrentHashMap<String, String>(16);

        tempCountryGroups.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

        for (CountryGroup countryGroup : countryGroups) {
            // group issueCountry
            if (countryGroup.getCountries().contains(grsBaseInfo.getIssueCountry())) {
                tempCountryGroups.put(grsBaseInfo.getIssueCountry(), countryGroup.getName());
            }
            // group regCountry
            if (countryGroup.getCountries().contains(grsBaseInfo.getRegCountry())) {
                tempCountryGroups.put(grsBaseInfo.getRegCountry(), countryGroup.getName());
            }
            // group serCountry
            if (countryGroup.getCountries().contains(grsBaseInfo.getSerCountry())) {
                tempCountryGroups.put(grsBaseInfo.getSerCountry(), countryGroup.getName());
            }
            // group routeByCountry
            if (countryGroup.getCountries().contains(routeByCountry)) {
                Logger.v(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                tempCountryGroups.put(routeByCountry, countryGroup.getName());
            }
        }

        return tempCountryGroups;
    }

    /**
     * A null or empty listing of the brand directory means there are no extra files to merge.
     */
    private void loadAssetConfigs(Context context) {
        String[] srcAssetsPaths = AssetsUtil.list(context, GrsApp.getInstance().getBrand(""));

        if (null == srcAssetsPaths || srcAssetsPaths.length <= 0) {
            return;
        }

        for (String fileName : srcAssetsPaths) {
            // Only file names matching the pattern are merged. A failure is logged and the loop
            // continues, so one bad file does not block the rest.
            if (Pattern.matches(XorStringCodec._se_v1("").intern(), fileName)) {
                int result = parseContentWithCountry(com.huawei.hms.framework.network.grs.h.AssetUtils.readAsset(
                    GrsApp.getInstance().getBrand(XorStringCodec._se_v1("").intern()) + fileName, context));
                String tag = XorStringCodec._se_v1("").intern();
                if (0 == result) {
                    Logger.i(tag, XorStringCodec._se_v1("").intern(), fileName);
                } else {
                    Logger.i(tag, XorStringCodec._se_v1("").intern(), fileName);
                }
            }
        }
    }

    /**
     * Empty text fails at once. Otherwise the first non-zero code from the chain is returned, so
     * all steps must return 0 for success.
     */
    private int parseContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return -1;
        }

        // Country groups are parsed before services, so later steps can rely on them.
        if (useCountryGroups) {
            int parseCountryGroup = parseCountryJson(content);
            if (0 != parseCountryGroup) {
                return parseCountryGroup;
            }
        }

        int parseSer = parseJsonContent(content);
        if (0 != parseSer) {
            return parseSer;
        }

        return parseServiceJson(content);
    }

    /**
     * Empty text gives -1, the same code parseContent uses.
     */
    private int parseContentWithCountry(String content) {
        if (TextUtils.isEmpty(content)) {
            return -1;
        }

        // Global groups load only while none are held, so the first file that yields groups wins.
        // A failed load leaves the list empty, and the next file tries again.
        if (useCountryGroups && (null == countryGroups || countryGroups.isEmpty())) {
            int loadCountryGroup = loadCountryGroups(content);
            if (0 != loadCountryGroup) {
                return loadCountryGroup;
            }
        }

        return loadServicesJson(content);
    }

    /**
     * Subclass hook run on the main file; 0 means success and any other value stops parseContent.
     */
    public abstract int parseJsonContent(String content);

    /**
     * Parses the main config file and then the matching asset config files.
     * Returns -1 only when the main file fails and failOnError is set.
     */
    int loadLocalConfig(String configFileName, Context context, boolean failOnError) {
        // When failOnError is false, a failed main file is ignored and the asset files are still
        // merged.
        if (parseConfigFile(GrsApp.getInstance().getBrand(XorStringCodec._se_v1("").intern()) + configFileName,
            context) != 0 && failOnError) {
            return -1;
        }
        loadAssetConfigs(context);
        return 0;
    }

    public LocalConfig getLocalConfig() {
        return localConfig;
    }

    /**
     * Get service value by service name and key name, if not exists,
     * return null
     *
     * @param context Context
     * @param grsConfig GrsConfig
     * @param grsBaseInfo GrsBaseInfo
     * @param serviceName String
     * @param serviceKey String
     * @param backup Boolean, if open service backup flag
     * @return String
     */
    public String getServiceValue(Context context, GrsConfig grsConfig, GrsBaseInfo grsBaseInfo, String serviceName,
        String serviceKey, boolean backup) {
        // Null comes back when the service has no endpoint map; a key missing from the map also
        // yields null.
        Map<String, String> serSvcMap = resolveEndpoints(context, grsConfig, grsBaseInfo, serviceName, backup);
        if (null == serSvcMap) {
            Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), serviceName);
            return null;
        }

        return serSvcMap.get(serviceKey);
    }

    /**
     * Parse country groups
     *
     * @param countryGroupsJson JSONArray
     * @return List&lt;CountryGroup&gt;
     */
    public List<CountryGroup> parseCountryGroups(JSONArray countryGroupsJson) {
        // JSON keys for the two accepted country-list fields, plus the log tag.
        final String groups = XorStringCodec._se_v1("").intern();
        final String countries = XorStringCodec._se_v1("").intern();
        final String groupTAG = XorStringCodec._se_v1("").intern();
        JSONArray cgsJson = countryGroupsJson;
        // Null or empty input gives an empty list, never null.
        if (null == cgsJson || 0 == cgsJson.length()) {
            return new ArrayList<CountryGroup>();
        }
        try {
            List<CountryGroup> cgs = new ArrayList<CountryGroup>(16);
            for (int i = 0; i < cgsJson.length(); i++) {
                JSONObject jo = cgsJson.getJSONObject(i);
                CountryGroup serSvcGroup = new CountryGroup();
                // A missing name, description or id throws JSONException, which is caught below,
                // so the whole result becomes an empty list.
                serSvcGroup.setName(jo.getString(XorStringCodec._se_v1("").intern()));
                serSvcGroup.setDescription(jo.getString(XorStringCodec._se_v1("").intern()));
                serSvcGroup.setId(jo.getString(XorStringCodec._se_v1("").intern()));
                JSONArray serCouJson;
                // The countries key wins when both keys are present.
                if (jo.has(countries)) {
                    serCouJson = jo.getJSONArray(countries);
                } else if (jo.has(groups)) {
                    serCouJson = jo.getJSONArray(groups);
                } else {
                    Logger.w(groupTAG, XorStringCodec._se_v1("").intern());
                    serCouJson = null;
                }
                Set<String> country = new HashSet<String>(16);
                // A group with no country list aborts the whole parse and returns an empty list,
                // dropping groups already built: three groups whose second lacks countries give an
                // empty list.
                if (null == serCouJson || 0 == serCouJson.length()) {
                    return new ArrayList<CountryGroup>();
                } else {
                    for (int j = 0; j < serCouJson.length(); j++) {
                        country.add((String) serCouJson.get(j));
                    }
                }
                serSvcGroup.setCountries(country);
                cgs.add(serSvcGroup);
            }
            return cgs;
        } catch (JSONException e) {
            Logger.w(groupTAG, XorStringCodec._se_v1("").intern(), StringUtils.anonymizeMessage(e.getMessage()));
            return new ArrayList<CountryGroup>();
        }
    }

    /**
     * The entry for the user get the connect server from local configuration file.
     *
     * @param context Context
     * @param grsConfig GrsConfig
     * @param grsBaseInfo GrsBaseInfo
     * @param serviceName String
     * @param backup Boolean
     * @return Map&lt;String, String&gt;
     */
    public Map<String, String> resolveEndpoints(Context context, GrsConfig grsConfig, GrsBaseInfo grsBaseInfo,
        String serviceName, boolean backup) {
        // If not initialized, return null
        if (!initialized) {
            // Lookups are refused until the subclass marks the parser initialized.
            return null;
        }

        final String tag = XorStringCodec._se_v1("").intern();
        if (null == localConfig) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
            return null;
        }

        // get domainInfo according to serviceName
        DomainInfo domainInfo = localConfig.getDomainInfo(serviceName);
        if (null == domainInfo) {
            Logger.w(tag, XorStringCodec._se_v1("").intern(), serviceName);
            return null;
        }

        // resolve the country to route by
        final String routeByCountry =
                ServerAddressResolver.getServerAddress(context, grsConfig, domainInfo.getRouteBy(), grsBaseInfo, backup);
        if (null == routeByCountry) {
            Logger.w(tag, XorStringCodec._se_v1("").intern(), domainInfo.getRouteBy());
            return null;
        }

        // map country to group, service groups first, else the global ones
        Map<String, String> countryGroups;
        // A service with its own non-empty groups uses a fresh map from buildCountryMap. An empty
        // group list, which is what parseCountryGroups returns on error, falls back to the global
        // map.
        if (null != domainInfo.getCountryGroups() && domainInfo.getCountryGroups().size() != 0) {
            countryGroups = buildCountryMap(domainInfo.getCountryGroups(), grsBaseInfo, routeByCountry);
        } else {
            countryGroups = countryGroupNames;
        }
        // Null when the routing country is not in the chosen map; the lookup is then left to
        // getEndpoint.
        String groupName = countryGroups.get(routeByCountry);
        EndpointInfo endpointInfo = domainInfo.getEndpoint(groupName);
        if (null == endpointInfo) {
            return null;
        }

        // return connect urls
        return endpointInfo.getUrls();
    }

    /**
     * Seeds the shared map with a fixed entry, then maps the issue, registration and service
     * countries to their groups. The route-by country is not added here, unlike in
     * buildCountryMap.
     */
    public void fillCountryCodes(GrsBaseInfo grsBaseInfo) {
        countryGroupNames.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        // Needs loadCountryGroups to have run first; otherwise only the seed entry is added.
        if (countryGroups != null && !countryGroups.isEmpty()) {
            // group issueCountry
            for (CountryGroup countryGroup : countryGroups) {
                if (countryGroup.getCountries().contains(grsBaseInfo.getIssueCountry())) {
                    countryGroupNames.put(grsBaseInfo.getIssueCountry(), countryGroup.getName());
                }
                // group regCountry
                if (countryGroup.getCountries().contains(grsBaseInfo.getRegCountry())) {
                    countryGroupNames.put(grsBaseInfo.getRegCountry(), countryGroup.getName());
                }
                // group serCountry
                if (countryGroup.getCountries().contains(grsBaseInfo.getSerCountry())) {
                    countryGroupNames.put(grsBaseInfo.getSerCountry(), countryGroup.getName());
                }
            }
            // Clearing the list makes a repeat call add only the seed entry. It also lets
            // parseContentWithCountry load groups again from the next asset file.
            countryGroups = null;
        }
    }

    public abstract int parseCountryJson(String content);

    public Set<String> getServiceNames() {
        return serviceNames;
    }

    /**
     * Null or empty input adds nothing.
     */
    protected void parseServices(JSONArray servicesJsonObjArray) throws JSONException {
        if (null == servicesJsonObjArray || 0 == servicesJsonObjArray.length()) {
            return;
        }
        for (int index = 0; index < servicesJsonObjArray.length(); index++) {
            JSONObject serviceJsonObject = servicesJsonObjArray.getJSONObject(index);
            DomainInfo domainInfo = new DomainInfo();
            // A missing name throws JSONException to the caller. Services handled earlier in the
            // array stay registered.
            final String serName = serviceJsonObject.getString(XorStringCodec._se_v1("").intern());
            domainInfo.setName(serName);
            // The name check comes after setName, but a duplicate's DomainInfo is discarded before
            // it is stored.
            if (serviceNames.contains(serName)) {
                continue;
            }
            serviceNames.add(serName);

            // Route-by, endpoints and groups are read only in this mode; otherwise just the name
            // is recorded.
            if (useCountryGroups) {
                domainInfo.setRouteBy(serviceJsonObject.getString(XorStringCodec._se_v1("").intern()));

                // endpoint for each service
                JSONArray endPointsJsonArray =
                    serviceJsonObject.getJSONArray(XorStringCodec._se_v1("").intern());
                for (int cg = 0; cg < endPointsJsonArray.length(); cg++) {
                    JSONObject endPointObject = (JSONObject) endPointsJsonArray.get(cg);

                    EndpointInfo endpointInfo = new EndpointInfo();
                    String name;
                    // The endpoint name comes from the first key if present, else the second, else
                    // a fixed default name.
                    String firstKey = XorStringCodec._se_v1("").intern();
                    if (endPointObject.has(firstKey)) {
                        name = endPointObject.getString(firstKey);
                    } else {
                        String secondKey = XorStringCodec._se_v1("").intern();
                        if (endPointObject.has(secondKey)) {
                            name = endPointObject.getString(secondKey);
                        } else {
                            Logger.v(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                            name = XorStringCodec._se_v1("").intern();
                        }
                    }
                    endpointInfo.setName(name);
                    // Each key of this object is copied with its string value into the endpoint's
                    // URL map: an object {a: b} gives the map a to b.
                    JSONObject schemaAndPort = endPointObject.getJSONObject(XorStringCodec._se_v1("").intern());
                    HashMap<String, String> schemaSet = new HashMap<String, String>(16);
                    Iterator<String> schemaWithPort = schemaAndPort.keys();
                    while (schemaWithPort.hasNext()) {
                        String key = schemaWithPort.next();
                        schemaSet.put(key, schemaAndPort.getString(key));
                    }
                    endpointInfo.setUrls(schemaSet);
                    domainInfo.putEndpoint(endpointInfo.getName(), endpointInfo);
                }

                List<CountryGroup> cgs;
                // Service-level groups are read from either of two keys, the first preferred. Null
                // means the service uses the global map in resolveEndpoints.
                String firstGroupKey = XorStringCodec._se_v1("").intern();
                if (serviceJsonObject.has(firstGroupKey)) {
                    cgs = parseCountryGroups(serviceJsonObject.getJSONArray(firstGroupKey));
                } else {
                    String secondGroupKey = XorStringCodec._se_v1("").intern();
                    if (serviceJsonObject.has(secondGroupKey)) {
                        cgs = parseCountryGroups(serviceJsonObject.getJSONArray(secondGroupKey));
                    } else {
                        Logger.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        cgs = null;
                    }
                }
                domainInfo.setCountryGroups(cgs);
                // Created on the first stored service, so a file with no services leaves it null.
                if (localConfig == null) {
                    localConfig = new LocalConfig();
                }
                localConfig.putDomainInfo(serName, domainInfo);
            }
        }
    }

    public int loadCountryGroups(String content) {
        final String groups = XorStringCodec._se_v1("").intern();
        final String countryGroups = XorStringCodec._se_v1("").intern();
        final String groupTAG = XorStringCodec._se_v1("").intern();
        // The list is replaced before parsing, so any failure below leaves it empty rather than
        // null.
        this.countryGroups = new ArrayList<CountryGroup>(16);

        try {
            JSONObject countryGroupJson = new JSONObject(content);
            JSONArray countryGroupJsonArray;
            // The first key is preferred when both are present.
            if (countryGroupJson.has(countryGroups)) {
                countryGroupJsonArray = countryGroupJson.getJSONArray(countryGroups);
            } else if (countryGroupJson.has(groups)) {
                countryGroupJsonArray = countryGroupJson.getJSONArray(groups);
            } else {
                Logger.e(groupTAG, XorStringCodec._se_v1("").intern());
                countryGroupJsonArray = null;
            }
            // Neither key present gives -1.
            if (null == countryGroupJsonArray) {
                return -1;
            }
            // parseCountryGroups reports its errors as an empty list, so this still returns 0 with
            // no groups loaded.
            this.countryGroups.addAll(parseCountryGroups(countryGroupJsonArray));
            return 0;
        } catch (JSONException e) {
            Logger.w(groupTAG, XorStringCodec._se_v1("").intern(), StringUtils.anonymizeMessage(e.getMessage()));
            return -1;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int loadServicesJson(String content) {
        // loads services from json string
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A missing services array throws JSONException and gives -1. Services parsed before
            // an error in the array remain registered.
            parseServices(jsonObject.getJSONArray(XorStringCodec._se_v1("").intern()));
        } catch (JSONException e) {
            Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(),
                StringUtils.anonymizeMessage(e.getMessage()));
            return -1;
        }
        return 0;
    }

    /**
     * Subclass hook that parseContent runs last, after parseJsonContent succeeds; its code is
     * parseContent's result.
     */
    public abstract int parseServiceJson(String content);
}
