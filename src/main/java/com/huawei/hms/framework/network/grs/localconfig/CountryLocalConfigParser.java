/*
 * Parses the local GRS configuration JSON into the shared parser state inherited from
 * GrsLocalConfigParser: a LocalConfig holding a version and services, and a list of CountryGroup
 * entries. The constructor loads a config file through the inherited loadLocalConfig, which is
 * expected to hand the text to the parse methods here. Each parse method returns 0 on success and
 * -1 on failure. A JSONException is logged with its message anonymized and is turned into -1
 * rather than rethrown.
 */
package com.huawei.hms.framework.network.grs.localconfig;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecryptor;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.framework.network.grs.GrsApp;
import com.huawei.hms.framework.network.grs.local.model.CountryGroup;
import com.huawei.hms.framework.network.grs.local.model.LocalConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryLocalConfigParser extends GrsLocalConfigParser {
    /**
     * Loads the config named by the app, falling back to a built-in default name, and marks the
     * parser initialized only when loading returns 0; on any other result the initialized flag is
     * left as it was.
     */
    public CountryLocalConfigParser(Context context, boolean useCountryGroups) {
        this.useCountryGroups = useCountryGroups;
        String appConfigName = GrsApp.getInstance().getAppConfigName();
        String message = new StringBuilder(StringDecryptor._se_v1("").intern()).append(appConfigName).toString();
        Logger.i(StringDecryptor._se_v1("").intern(), message);
        // Without an app config name the default config file is loaded
        String configName = TextUtils.isEmpty(appConfigName) ? StringDecryptor._se_v1("").intern() : appConfigName;
        if (loadLocalConfig(configName, context, true) == 0) {
            initialized = true;
        }
    }

    /**
     * Builds a LocalConfig from the first object of a top-level array: it stores the version
     * string, requires a second array to be non-empty, and parses services only when their key is
     * present.
     */
    @Override
    public int parseJsonContent(String json) {
        String servicesKey = StringDecryptor._se_v1("").intern();
        // A fresh LocalConfig replaces the previous one on every call, including calls that go on
        // to fail.
        this.localConfig = new LocalConfig();
        try {
            // Only element 0 is read and any further elements are ignored; a missing or empty
            // array throws JSONException, which yields -1.
            JSONObject jsonObject = new JSONObject(json).getJSONArray(StringDecryptor._se_v1("").intern()).getJSONObject(0);
            String string = jsonObject.getString(StringDecryptor._se_v1("").intern());
            this.localConfig.setVersion(string);
            JSONArray jsonArray = jsonObject.getJSONArray(StringDecryptor._se_v1("").intern());
            // The version has already been stored at this point, so a -1 here still leaves a
            // LocalConfig that carries a version.
            if (jsonArray == null || jsonArray.length() == 0) {
                return -1;
            }
            // Services are optional, so a missing services key still returns 0.
            if (jsonObject.has(servicesKey)) {
                parseServices(jsonObject.getJSONArray(servicesKey));
            }
            return 0;
        } catch (JSONException e) {
            Object[] args = new Object[]{StringUtils.anonymizeMessage(e.getMessage())};
            Logger.w(StringDecryptor._se_v1("").intern(), StringDecryptor._se_v1("").intern(), args);
            return -1;
        }
    }

    /**
     * Rebuilds countryGroups from a JSON object in which both the group array and each group's
     * country array may sit under a primary key or a fallback key.
     */
    @Override
    public int parseCountryJson(String json) {
        String countriesFallbackKey = StringDecryptor._se_v1("").intern();
        String countriesKey = StringDecryptor._se_v1("").intern();
        String groupsFallbackKey = StringDecryptor._se_v1("").intern();
        String groupsKey = StringDecryptor._se_v1("").intern();
        String tag = StringDecryptor._se_v1("").intern();
        // Each call starts a new list, so groups from an earlier parse are dropped; 16 is only the
        // starting capacity.
        this.countryGroups = new ArrayList<>(16);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The group list may be stored under either of two keys
            JSONArray groupsArray;
            if (jsonObject.has(groupsKey)) {
                groupsArray = jsonObject.getJSONArray(groupsKey);
            } else if (jsonObject.has(groupsFallbackKey)) {
                groupsArray = jsonObject.getJSONArray(groupsFallbackKey);
            } else {
                groupsArray = null;
                Logger.e(tag, StringDecryptor._se_v1("").intern());
            }
            // A missing group array is a failure, but an empty one succeeds and leaves an empty
            // group list.
            if (groupsArray == null) {
                return -1;
            }
            if (groupsArray.length() == 0) {
                return 0;
            }
            for (int i = 0; i < groupsArray.length(); i++) {
                JSONObject groupObject = groupsArray.getJSONObject(i);
                CountryGroup countryGroup = new CountryGroup();
                // All three fields are required; getString throws when any one is absent, which
                // makes the whole parse return -1.
                countryGroup.setName(groupObject.getString(StringDecryptor._se_v1("").intern()));
                countryGroup.setId(groupObject.getString(StringDecryptor._se_v1("").intern()));
                countryGroup.setDescription(groupObject.getString(StringDecryptor._se_v1("").intern()));
                JSONArray countriesArray;
                if (groupObject.has(countriesKey)) {
                    countriesArray = groupObject.getJSONArray(countriesKey);
                } else if (groupObject.has(countriesFallbackKey)) {
                    countriesArray = groupObject.getJSONArray(countriesFallbackKey);
                } else {
                    countriesArray = null;
                    Logger.w(tag, StringDecryptor._se_v1("").intern());
                }
                Set<String> countries = new HashSet<>(16);
                // One group without countries aborts the parse with -1, and groups already added
                // by earlier iterations remain in countryGroups.
                if (countriesArray == null || countriesArray.length() == 0) {
                    return -1;
                }
                // The set drops duplicates, so a list of "A", "A", "B" stores two countries; each
                // entry is cast to String, and this catch handles only JSONException.
                for (int j = 0; j < countriesArray.length(); j++) {
                    countries.add((String) countriesArray.get(j));
                }
                countryGroup.setCountries(countries);
                this.countryGroups.add(countryGroup);
            }
            return 0;
        } catch (JSONException e) {
            Object[] args = new Object[]{StringUtils.anonymizeMessage(e.getMessage())};
            Logger.w(tag, StringDecryptor._se_v1("").intern(), args);
            return -1;
        }
    }

    /**
     * Service parsing is handed to the inherited loadServicesJson, so this subclass adds no rules
     * of its own for it.
     */
    @Override
    public int parseServiceJson(String json) {
        return loadServicesJson(json);
    }
}
