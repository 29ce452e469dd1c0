/*
 * Device description that DeviceInfoFactory uses for device type 3, reading brand and product from
 * DeviceProperties and offering one candidate string from XorStringCodec.
 */
package com.huawei.updatesdk.device;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.framework.common.utils.device.DeviceProperties;

import java.util.ArrayList;
import java.util.List;

public class DefaultDeviceInfo extends DeviceInfo {

    @Override
    public String getKey() {
        return XorStringCodec._se_v1("").intern();
    }

    @Override
    String getBrand() {
        return DeviceProperties.readBrand();
    }

    @Override
    String getProduct() {
        return DeviceProperties.readProduct();
    }

    @Override
    public List<String> getCandidates() {
        // A new list is built on each call, so a caller may change it.
        List<String> candidates = new ArrayList<String>();
        candidates.add(XorStringCodec._se_v1("").intern());
        return candidates;
    }
}
