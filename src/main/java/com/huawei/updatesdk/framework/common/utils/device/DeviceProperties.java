/*
 * Reads the device's brand and product name from android.os.Build.
 */
package com.huawei.updatesdk.framework.common.utils.device;

import android.os.Build;

public final class DeviceProperties {

    public static String readBrand() {
        return Build.BRAND;
    }

    public static String readProduct() {
        return Build.PRODUCT;
    }
}
