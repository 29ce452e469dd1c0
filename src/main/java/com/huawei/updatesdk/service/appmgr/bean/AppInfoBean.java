package com.huawei.updatesdk.service.appmgr.bean;

import com.huawei.updatesdk.core.service.request.bean.Component;

/**
 * Reply about an app's update.
 */
public class AppInfoBean extends Component {
}
