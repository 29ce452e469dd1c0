/*
 * Filled by Component.fromJson: a "serverInfo" JSON object becomes a ServerInfo, whose
 * "packageName" string is read. serverInfo stays null when the reply lacks that key.
 */
package com.huawei.updatesdk.service.appmgr.bean;

import com.huawei.updatesdk.core.service.request.bean.Component;

/**
 * The server's answer to ServerAddressRequest.
 */
public class ServerAddressResponse extends Component {
    private ServerInfo serverInfo;

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public static class ServerInfo extends Component {
        private String packageName;

        public String getPackageName() {
            return packageName;
        }
    }
}
