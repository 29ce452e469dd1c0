/*
 * Device description for type 2. Brand comes from SystemInfo.callStringMethod, while product is
 * Build.PRODUCT only when SignatureVerifier.verify passes, and it offers one candidate string.
 */
package com.huawei.updatesdk.device;

import android.os.Build;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.device.info.SignatureVerifier;
import com.huawei.updatesdk.device.info.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class ProductDeviceInfo extends DeviceInfo {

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
        // When verification fails, the product is "" rather than Build.PRODUCT.
        if (SignatureVerifier.verify()) {
            return Build.PRODUCT;
        }
        return "";
    }

    @Override
    public List<String> getCandidates() {
        List<String> candidates = new ArrayList<String>();
        candidates.add(XorStringCodec._se_v1("").intern());
        return candidates;
    }
}
