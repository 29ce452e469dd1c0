package com.huawei.updatesdk.service.appmgr.bean;

import com.huawei.updatesdk.core.service.request.bean.RequestParams;

/**
 * Asks the update server which store package serves this device.
 */
public class ServerAddressRequest extends RequestParams {
    private String packageName;

    public ServerAddressRequest(String packageName) {
        super(ServerAddressRequest.class.getSimpleName());
        this.packageName = packageName;
    }
}
