package com.huawei.hms.framework.network.grs.g.l;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.hianalytics.HianalyticsBaseData;

public class a extends HianalyticsBaseData {
    public a() {
        this.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    }
}
