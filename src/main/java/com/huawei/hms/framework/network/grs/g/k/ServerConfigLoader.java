/*
 * Reads the lookup-server settings from a brand-specific JSON asset once per process and keeps the
 * result in a static field. load gets the asset text through AssetUtils, parses one nested object,
 * and copies its URL array, two path strings and a timeout into a ServerConfig, which later calls
 * return unchanged.
 */
package com.huawei.hms.framework.network.grs.g.k;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.framework.network.grs.GrsApp;
import com.huawei.hms.framework.network.grs.g.l.ServerConfig;
import com.huawei.hms.framework.network.grs.h.AssetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigLoader {
    private static final String a = "";
    /**
     * Shared by all callers and written only inside the synchronized load, so the first parse that
     * assigns it is what every later call returns.
     */
    private static ServerConfig config;

    // Parses the configuration once and returns the cached instance afterwards.
    public static synchronized ServerConfig load(Context context){
        if (config != null){
            return config;
        }
        String content =
                AssetUtils.readAsset(GrsApp.getInstance().getBrand(Hd0037a65._se_v1("").intern())
                        + Hd0037a65._se_v1("").intern(), context);
        // An empty or unreadable asset returns null without caching anything, so the next call
        // reads the asset again.
        if (TextUtils.isEmpty(content)){
            return null;
        }
        List<String> items = null;
        try {
            JSONObject configObject = new JSONObject(content).getJSONObject(
                    Hd0037a65._se_v1("").intern());
            JSONArray itemArray = configObject.getJSONArray(Hd0037a65._se_v1("").intern());
            // An empty array leaves items null rather than an empty list, so getServerUrls then
            // returns null.
            if (itemArray != null && itemArray.length() > 0) {
                items = new ArrayList<>();
                for (int i = 0; i < itemArray.length(); i++) {
                    items.add(itemArray.get(i).toString());
                }
            }
            // config is assigned before the remaining keys are read, so if one of them is missing
            // the partly filled instance stays cached; timeoutSeconds keeps its default of 10 when
            // the integer key is the one absent.
            config = new ServerConfig();
            config.setServerUrls(items);
            String firstText = configObject.getString(Hd0037a65._se_v1("").intern());
            config.setBackupPath(firstText);
            String secondText = configObject.getString(Hd0037a65._se_v1("").intern());
            config.setPrimaryPathFormat(secondText);
            int number = configObject.getInt(Hd0037a65._se_v1("").intern());
            config.setTimeoutSeconds(number);
        } catch (JSONException e) {
            // Only the anonymized exception message is logged; when parsing fails before the
            // assignment above, config stays null and null is returned.
            Logger.w(a, Hd0037a65._se_v1("").intern(),
                    new Object[] {StringUtils.anonymizeMessage(e.getMessage())});
        }
        return config;
    }
}
