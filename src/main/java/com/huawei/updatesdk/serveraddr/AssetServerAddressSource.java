/*
 * Supplies the fallback server address for the update service from a JSON file bundled in the
 * app's assets. The parsed address is kept in cachedUrl, so once an address has been found, later
 * calls skip the asset read. The package name and the availability check both come from the target
 * package configured in OtaUpdateConfig, and the task type is fixed at 34.
 */
package com.huawei.updatesdk.serveraddr;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.log.UpdateLog;
import com.huawei.updatesdk.network.PackageUtils;
import com.huawei.updatesdk.service.otaupdate.OtaUpdateConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetServerAddressSource extends ServerAddressSource {
    private String cachedUrl = "";

    /**
     * Sizes the buffer from available() and reads once, then logs how many bytes that single read
     * returned.
     */
    private String readAssetFile(Context context, String fileName) throws IOException {
        InputStream inputStream = context.getAssets().open(fileName);
        byte[] buffer = new byte[inputStream.available()];
        int readLen = inputStream.read(buffer);
        UpdateLog.logInfo(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(readLen).toString());
        inputStream.close();
        return new String(buffer, XorStringCodec._se_v1("").intern());
    }

    @Override
    String getServiceId() {
        return XorStringCodec._se_v1("").intern();
    }

    @Override
    String getDefaultUrl(Context context) {
        // An empty cachedUrl means no address has been found yet, so a failed or unmatched parse
        // is tried again on the next call.
        if (!TextUtils.isEmpty(this.cachedUrl)) {
            return this.cachedUrl;
        }
        try {
            String st = readAssetFile(context, XorStringCodec._se_v1("").intern());
            // Walks from the root object into its array, takes that array's first element, and
            // then takes that element's array of entries.
            JSONArray jsonList = new JSONObject(st).getJSONArray(XorStringCodec._se_v1("").intern()).getJSONObject(0).getJSONArray(XorStringCodec._se_v1("").intern());
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject obj = jsonList.getJSONObject(i);
                String year = obj.getString(XorStringCodec._se_v1("").intern());
                // The loop does not stop at a match, so when several entries match, the last one
                // wins.
                if (TextUtils.equals(XorStringCodec._se_v1("").intern(), year)) {
                    this.cachedUrl = obj.getJSONObject(XorStringCodec._se_v1("").intern()).getString(XorStringCodec._se_v1("").intern());
                }
            }
        } catch (Exception e) {
            // A failure such as a missing asset, malformed JSON or a missing key is only logged,
            // and the current cachedUrl is returned, which may still be empty.
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
        return this.cachedUrl;
    }

    /**
     * This source ignores the server list.
     */
    @Override
    public void onServerList(List<String> list) {
    }

    @Override
    public String getPackageName() {
        return OtaUpdateConfig.getInstance().getTargetPackageName();
    }

    @Override
    public int getTaskType() {
        return 34;
    }

    @Override
    public boolean isAvailable(Context context) {
        // This source is usable only while the target package is installed.
        return PackageUtils.isInstalled(context, getPackageName());
    }
}
