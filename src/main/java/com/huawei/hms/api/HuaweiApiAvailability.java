package com.huawei.hms.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.List;

// Whether the phone maker's mobile services app (another app) is on the device: some installed app
// serves the messaging action. 0 when it is, 1 when it is missing.
public class HuaweiApiAvailability {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    static final String MESSAGING_ACTION = XorStringCodec._se_v1("").intern();

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        if (context == null || MESSAGING_ACTION.length() == 0) {
            return SERVICE_MISSING;
        }
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(MESSAGING_ACTION), 0);
        for (ResolveInfo info : services) {
            if (info.serviceInfo != null && !context.getPackageName().equals(info.serviceInfo.packageName)) {
                return SUCCESS;
            }
        }
        return SERVICE_MISSING;
    }
}
