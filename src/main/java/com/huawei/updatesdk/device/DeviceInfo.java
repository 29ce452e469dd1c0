package com.huawei.updatesdk.device;

import android.content.Context;

import com.huawei.updatesdk.framework.app.context.AppConfig;
import com.huawei.updatesdk.network.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the update SDK needs to know of the device's maker: its brand and product, and the app
 * store packages that may serve it.
 */
public abstract class DeviceInfo {

    public abstract String getKey();

    abstract String getBrand();

    abstract String getProduct();

    // Store packages of this maker, most wanted first
    public abstract List<String> getCandidates();

    // The first candidate installed, else the first candidate
    public String getPackageName() {
        List<String> candidates = getCandidates();
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }
        Context context = AppConfig.getInstance().getContext();
        if (context != null) {
            for (String candidate : candidates) {
                if (PackageUtils.isInstalled(context, candidate)) {
                    return candidate;
                }
            }
        }
        return candidates.get(0);
    }

    // Signing certificate digests known for the store package (none are known here)
    public List<String> getCertificates() {
        return new ArrayList<String>();
    }
}
