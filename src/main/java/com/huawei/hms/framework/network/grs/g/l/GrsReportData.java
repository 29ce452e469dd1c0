/*
 * Analytics record that extends the base data and puts one fixed key-value pair into itself on
 * construction.
 */
package com.huawei.hms.framework.network.grs.g.l;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.hianalytics.HianalyticsBaseData;

public class GrsReportData extends HianalyticsBaseData {
    public GrsReportData() {
        this.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    }
}
