/*
 * Returns the stored push token after checking that an app id was given and that the mobile
 * services app is installed; each getInstance call makes a new wrapper.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.push.HmsMessageService;

// The push token of this app: the one the mobile services app last handed to the app's HmsMessageService.
public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        // The application context is kept when there is one, so the instance does not hold on to a
        // short-lived activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Throws a plain Exception for an empty or null app id, or when the availability check does
     * not return SUCCESS.
     */
    public String getToken(String appId, String scope) throws Exception {
        if (TextUtils.isEmpty(appId)) {
            throw new Exception("app id missing");
        }
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) != HuaweiApiAvailability.SUCCESS) {
            throw new Exception("mobile services unavailable");
        }
        return HmsMessageService.getStoredToken(context);
    }
}
