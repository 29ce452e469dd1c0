package com.zx.net;

import android.text.TextUtils;

import com.zx.sdk.api.ZXID;

/** Applies the stored id data (record 16) to the config: its open id is the user id. */
public class ConfigSync {
    public static void syncConfig() {
        ServiceHolder.Service service = ServiceHolder.Holder.instance.service;
        String data = service.generateKey(16);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        Config.configKey = data;
        ZXID zxid = service.parseZxid("", data);
        if (zxid != null && !TextUtils.isEmpty(zxid.getOpenid())) {
            Config.userId = zxid.getOpenid();
        }
    }
}
