package com.huawei.updatesdk.service.otaupdate;

/**
 * Settings of an update check given by the host (the service country, the target package) and
 * the store address last found.
 */
public final class OtaUpdateConfig {
    private static final OtaUpdateConfig INSTANCE = new OtaUpdateConfig();

    private String serviceCountry;
    private String targetPackageName;
    private String cachedResult;

    public static OtaUpdateConfig getInstance() {
        return INSTANCE;
    }

    public String getServiceCountry() {
        return serviceCountry;
    }

    public void setServiceCountry(String serviceCountry) {
        this.serviceCountry = serviceCountry;
    }

    public String getTargetPackageName() {
        return targetPackageName;
    }

    public void setTargetPackageName(String targetPackageName) {
        this.targetPackageName = targetPackageName;
    }

    public String getCachedResult() {
        return cachedResult;
    }

    public void setCachedResult(String cachedResult) {
        this.cachedResult = cachedResult;
    }
}
