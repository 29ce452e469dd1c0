package com.huawei.hms.availableupdate;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.utils.ResourceLoaderUtil;

public class f0 extends e0 {
    public f0() {
        super(null);
    }

    @Override
    public int h() {
        return ResourceLoaderUtil.getStringId(XorStringCodec._se_v1("").intern());
    }
}
