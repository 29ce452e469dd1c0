/*
 * A MessageDialog subclass that resolves its message text's string resource id by name when
 * getMessageId is called.
 */
package com.huawei.hms.availableupdate;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.utils.ResourceLoaderUtil;

public class f0 extends MessageDialog {
    public f0() {
        super(null);
    }

    @Override
    public int getMessageId() {
        // The resource name is decoded, interned, then resolved through ResourceLoaderUtil.
        return ResourceLoaderUtil.getStringId(XorStringCodec._se_v1("").intern());
    }
}
