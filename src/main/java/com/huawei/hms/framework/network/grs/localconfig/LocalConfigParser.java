/*
 * Builds an in-memory routing configuration from JSON text: a version and expiry time, country
 * groups (an id, name, description and set of country codes each), and services with named
 * domains, string parameters and the country groups they apply to. The parse methods override
 * hooks of GrsLocalConfigParser and write into its inherited fields localConfig, countryGroups and
 * serviceNames. They report 0 for success and -1 for failure. Group parsing is shared through
 * parseServiceMap, which parseCountryJson calls directly and parseServiceJson reaches through
 * parseServiceList.
 */
package com.huawei.hms.framework.network.grs.localconfig;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.framework.network.grs.local.model.CountryGroup;
import com.huawei.hms.framework.network.grs.local.model.Domain;
import com.huawei.hms.framework.network.grs.local.model.LocalConfig;
import com.huawei.hms.framework.network.grs.local.model.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalConfigParser extends GrsLocalConfigParser {

    /**
     * The country-group switch is stored before loading so it is already in place for any parsing
     * the load performs. initialized is set only when loadLocalConfig returns 0, so any other
     * result leaves the parser uninitialized.
     */
    public LocalConfigParser(Context context, boolean isCountryGroupSwitchOpen) {
        useCountryGroups = isCountryGroupSwitchOpen;

        // Load the local configuration file.
        int result =
                loadLocalConfig(XorStringCodec.xorTransform("").intern(), context, false);
        if (0 == result) {
            initialized = true;
        }
    }

    /**
     * Turns an object keyed by group id into CountryGroup objects, reading a name, a description
     * and a country array under the primary key or else the fallback key. If any group lacks the
     * array or has an empty one, the method returns a new empty list and drops the groups already
     * collected. For example, group A with two countries plus group B with none gives an empty
     * list, while A and C both with countries give two groups. A JSONException is logged with an
     * anonymized message and also yields an empty list.
     */
    private List<CountryGroup> parseServiceMap(JSONObject json) {
        final String serviceName =
                XorStringCodec.xorTransform("").intern();
        final String serviceNameBak =
                XorStringCodec.xorTransform("").intern();
        final String parserTag =
                XorStringCodec.xorTransform("").intern();
        try {
            List<CountryGroup> countryGroupList = new ArrayList<CountryGroup>(16);
            Iterator<String> jsonIterator = json.keys();
            while (jsonIterator.hasNext()) {
                String group = jsonIterator.next();
                CountryGroup grsGroupSaver =
                        new CountryGroup();
                grsGroupSaver.setId(group);
                JSONObject tmpJsonGroup = json.getJSONObject(group);
                grsGroupSaver
                        .setName(
                                tmpJsonGroup
                                        .getString(
                                                XorStringCodec
                                                        .xorTransform("").intern()));
                grsGroupSaver
                        .setDescription(
                                tmpJsonGroup
                                        .getString(
                                                XorStringCodec
                                                        .xorTransform("").intern()));

                JSONArray tmpJsonArray = null;
                // The primary key wins when both keys are present. When neither is present, only a
                // warning is logged and the null array is handled below.
                if (tmpJsonGroup.has(serviceName)) {
                    tmpJsonArray = tmpJsonGroup.getJSONArray(serviceName);
                } else if (tmpJsonGroup.has(serviceNameBak)) {
                    tmpJsonArray = tmpJsonGroup.getJSONArray(serviceNameBak);
                } else {
                    Logger.w(
                            parserTag,
                            XorStringCodec
                                    .xorTransform("").intern());
                }

                // The HashSet collapses duplicate codes, so ["CN","CN","DE"] is stored as two
                // countries.
                Set<String> countrySet = new HashSet<String>(16);
                if (tmpJsonArray == null || tmpJsonArray.length() == 0) {
                    return new ArrayList<CountryGroup>();
                }
                int size = tmpJsonArray.length();
                for (int k = 0; k < size; k++) {
                    // A non-string element raises ClassCastException, which the JSONException
                    // handler does not catch, so it propagates to the caller.
                    countrySet.add((String) tmpJsonArray.get(k));
                }
                grsGroupSaver.setCountries(countrySet);
                countryGroupList.add(grsGroupSaver);
            }
            return countryGroupList;
        } catch (JSONException jsonError) {
            Logger.w(
                    parserTag,
                    XorStringCodec.xorTransform("").intern(),
                    StringUtils.anonymizeMessage(jsonError.getMessage()));
            return new ArrayList<CountryGroup>();
        }
    }

    /**
     * Parses the top-level section of the given Json content into a new localConfig.
     *
     * @param jsonStr the Json content
     * @return 0 on success, -1 if parsing fails or the array in the section is empty
     */
    @Override
    public int parseJsonContent(String jsonStr) {
        // localConfig is replaced before parsing, so a failed parse leaves a fresh LocalConfig
        // rather than the previous one.
        localConfig = new LocalConfig();
        try {
            String key = XorStringCodec.xorTransform("").intern();
            JSONObject json = new JSONObject(jsonStr);
            // A missing section makes getJSONObject throw JSONException, which ends in the -1
            // branch.
            json = json.getJSONObject(key);
            String aVersion =
                    json.getString(
                            XorStringCodec.xorTransform("").intern());
            long expire =
                    json.getLong(
                            XorStringCodec.xorTransform("").intern());
            JSONArray jArr =
                    json.getJSONArray(
                            XorStringCodec.xorTransform("").intern());
            // Version and expiry are stored before the array check. A -1 caused by an empty array
            // therefore still leaves them set on localConfig.
            localConfig.setVersion(aVersion);
            localConfig.setExpireTime(expire);
            // The array is only checked for being non-empty. Its elements are not read here.
            if (jArr != null && jArr.length() != 0) {
                return 0;
            }
        } catch (JSONException jsonError) {
            Logger.w(
                    XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern(),
                    StringUtils.anonymizeMessage(jsonError.getMessage()));
            return -1;
        }
        return -1;
    }

    public List<CountryGroup> parseServiceList(JSONArray jsonGroup, JSONObject globalGrps) {
        // Null or empty input returns an empty list without calling parseServiceMap.
        if (globalGrps == null || globalGrps.length() == 0) {
            return new ArrayList<CountryGroup>();
        }
        List<CountryGroup> glbGrps = parseServiceMap(globalGrps);
        return glbGrps;
    }

    @Override
    public int parseCountryJson(String jsonStr) {
        final String countryName =
                XorStringCodec.xorTransform("").intern();
        final String countryNameBak =
                XorStringCodec.xorTransform("").intern();
        final String parserTag =
                XorStringCodec.xorTransform("").intern();

        // reset
        countryGroups = new ArrayList<CountryGroup>(16);
        // countryGroups was replaced just above, before parsing. A missing section or a JSON error
        // therefore leaves it empty instead of holding earlier groups.
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONObject tmpJson = null;
            // The primary key is tried before the fallback key. If both are absent, an error is
            // logged and tmpJson stays null, so the method returns -1.
            if (json.has(countryName)) {
                tmpJson = json.getJSONObject(countryName);
            } else if (json.has(countryNameBak)) {
                tmpJson = json.getJSONObject(countryNameBak);
            } else {
                Logger.e(
                        parserTag,
                        XorStringCodec.xorTransform("").intern());
            }
            if (tmpJson == null) {
                return -1;
            }
            // An empty section returns 0 with no groups. Because parseServiceMap swallows its own
            // JSONException, a malformed group also ends as success with nothing added.
            if (tmpJson.length() != 0) {
                List<CountryGroup> globalGroups = parseServiceMap(tmpJson);
                countryGroups.addAll(globalGroups);
            }
        } catch (JSONException jsonError) {
            Logger.w(
                    parserTag,
                    XorStringCodec.xorTransform("").intern(),
                    StringUtils.anonymizeMessage(jsonError.getMessage()));
            return -1;
        }
        return 0;
    }

    @Override
    public int parseServiceJson(String jsonStr) {
        final String srvName =
                XorStringCodec.xorTransform("").intern();
        final String srvNameBak =
                XorStringCodec.xorTransform("").intern();
        final String ip =
                XorStringCodec.xorTransform("").intern();
        final String ipBak =
                XorStringCodec.xorTransform("").intern();
        final String parserTag =
                XorStringCodec.xorTransform("").intern();
        String serviceName;
        try {
            JSONObject json = new JSONObject(jsonStr);
            json =
                    json.getJSONObject(
                            XorStringCodec
                                    .xorTransform("").intern());
            // Each key of the section is a service name whose value describes that service.
            Iterator<String> jsonIterator = json.keys();
            while (jsonIterator.hasNext()) {
                serviceName = jsonIterator.next();
                Service service = new Service();

                service.setName(serviceName);

                // serviceNames persists across calls, so a service seen in earlier content keeps
                // its first definition. The name is recorded before any parsing, even when
                // useCountryGroups is false, so later calls skip it as well.
                if (serviceNames.contains(serviceName)) {
                    // skip services that are already configured
                    continue;
                } else {
                    // mark new service
                    serviceNames.add(serviceName);
                }

                // services are only parsed and stored when country groups are in use
                JSONArray tmpJsonArray = null;
                // With the switch off, no Service is stored; only its name was recorded above.
                if (useCountryGroups) {
                    JSONObject servicejson = json.getJSONObject(serviceName);
                    service
                            .setRouteBy(
                                    servicejson.getString(
                                                    XorStringCodec.xorTransform(
                                                            "").intern()));
                    tmpJsonArray =
                            servicejson.getJSONArray(
                                    XorStringCodec.xorTransform("").intern());

                    int length = tmpJsonArray.length();

                    // parse domains
                    for (int i = 0; i < length; i++) {
                        // Each array element must be a JSON object; any other type raises
                        // ClassCastException, which escapes the catch below.
                        JSONObject domainJson = (JSONObject) tmpJsonArray.get(i);
                        // json to Domain object
                        Domain domain = new Domain();

                        // The domain name comes from the primary key, then the fallback key, and
                        // otherwise a default name is set after a verbose log.
                        if (domainJson.has(srvName)) {
                            domain.setName(domainJson.getString(srvName));
                        } else if (domainJson.has(srvNameBak)) {
                            domain.setName(domainJson.getString(srvNameBak));
                        } else {
                            Logger.v(
                                    parserTag,
                                    XorStringCodec.xorTransform("").intern());
                            domain.setName(
                                    XorStringCodec
                                            .xorTransform("").intern());
                        }

                        // parse the domain's params
                        JSONObject jsonParams =
                                domainJson.getJSONObject(
                                        XorStringCodec
                                                .xorTransform("").intern());
                        // The params object is required; if it is absent, getJSONObject throws and
                        // the whole call returns -1.
                        HashMap<String, String> params = new HashMap<String, String>(16);
                        Iterator<String> jsonParamsIt = jsonParams.keys();
                        while (jsonParamsIt.hasNext()) {
                            String jsonParamsKey = jsonParamsIt.next();
                            String val = jsonParams.getString(jsonParamsKey);
                            params.put(jsonParamsKey, val);
                        }
                        domain.setParams(params);
                        service.addDomain(domain.getName(), domain);
                    }

                    List<CountryGroup> globalGroups = null;
                    // Country groups come from the primary key, then the fallback key. If neither
                    // exists, globalGroups stays null and setCountryGroups receives null rather
                    // than an empty list.
                    if (servicejson.has(ip)) {
                        JSONObject serviceUrl =
                                servicejson
                                        .getJSONObject(ip);
                        globalGroups = parseServiceList(null, serviceUrl);
                    } else if (servicejson.has(ipBak)) {
                        JSONObject serviceUrl =
                                servicejson
                                        .getJSONObject(ipBak);
                        globalGroups = parseServiceList(null, serviceUrl);
                    } else {
                        Logger.v(
                                parserTag,
                                XorStringCodec.xorTransform("").intern());
                    }
                    service.setCountryGroups(globalGroups);
                    // localConfig is created on demand in case parseJsonContent has not run.
                    if (localConfig == null) {
                        localConfig = new LocalConfig();
                    }
                    localConfig.addService(serviceName, service);
                }
            }
        } catch (JSONException jsonError) {
            // A JSONException stops the remaining services. Services stored before it stay in
            // localConfig, and the failing service's name stays in serviceNames, so a later call
            // skips that service.
            Logger.w(
                    parserTag,
                    XorStringCodec.xorTransform("").intern(),
                    StringUtils.anonymizeMessage(jsonError.getMessage()));
            return -1;
        }
        return 0;
    }
}
