package com.huawei.hms.framework.network.grs;

import android.text.TextUtils;

/**
 * Process-wide settings of the address lookup: the brand folder of its assets and the name of
 * the app's own config asset.
 */
public class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    private String brand = "";

    private String appConfigName;

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    /**
     * The brand folder followed by the separator, or "" when the assets are not kept per brand.
     */
    public String getBrand(String separator) {
        return TextUtils.isEmpty(brand) ? "" : brand + separator;
    }

    public String getAppConfigName() {
        return appConfigName;
    }
}
