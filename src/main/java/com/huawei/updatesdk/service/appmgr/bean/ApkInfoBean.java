package com.huawei.updatesdk.service.appmgr.bean;

import com.huawei.updatesdk.core.service.request.bean.Component;

/**
 * Reply about an update package.
 */
public class ApkInfoBean extends Component {
}
