/*
 * Immutable record of one verified package and the numbers ServiceVerifyKit sorts on.
 */
package com.huawei.appgallery.serviceverifykit.model;

/**
 * A component's package that passed verification, with what decides among several.
 */
public class VerifyResult {
    private final String packageName;
    /**
     * Last sort key, used only when all the others tie.
     */
    private final int priority;
    private final int matchMode;
    /**
     * Third sort key, after whitelist match and check result.
     */
    private final int manufacturerMatch;
    /**
     * First sort key in ServiceVerifyKit; higher values rank earlier.
     */
    private final int whitelistMatch;
    /**
     * Second sort key, compared only when whitelist matches are equal.
     */
    private final int checkResult;

    public VerifyResult(String packageName, int priority, int matchMode, int manufacturerMatch, int whitelistMatch,
            int checkResult) {
        this.packageName = packageName;
        this.priority = priority;
        this.matchMode = matchMode;
        this.manufacturerMatch = manufacturerMatch;
        this.whitelistMatch = whitelistMatch;
        this.checkResult = checkResult;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPriority() {
        return priority;
    }

    public int getManufacturerMatch() {
        return manufacturerMatch;
    }

    public int getWhitelistMatch() {
        return whitelistMatch;
    }

    public int getCheckResult() {
        return checkResult;
    }
}
