/*
 * Fallback device description, used for type 0 and whenever DeviceInfoFactory cannot map or build
 * a type. Brand and product come from SystemInfo.callStringMethod with "" as the default, and it
 * offers two candidate strings.
 */
package com.huawei.updatesdk.device;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.device.info.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class GenericDeviceInfo extends DeviceInfo {

    @Override
    public String getKey() {
        return XorStringCodec._se_v1("").intern();
    }

    @Override
    String getBrand() {
        return SystemInfo.callStringMethod(XorStringCodec._se_v1("").intern(), "");
    }

    @Override
    String getProduct() {
        return SystemInfo.callStringMethod(XorStringCodec._se_v1("").intern(), "");
    }

    @Override
    public List<String> getCandidates() {
        List<String> candidates = new ArrayList<String>();
        candidates.add(XorStringCodec._se_v1("").intern());
        candidates.add(XorStringCodec._se_v1("").intern());
        return candidates;
    }
}
