/*
 * An immutable record made through Builder. The builder's methods fill plain fields, and build
 * copies them. The stub map is copied into an unmodifiable LinkedHashMap, so later builder changes
 * never reach a built SdkInfo and entries keep their insertion order.
 */
package com.getui.gtc.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** An SDK module that registers itself: its name, version, ids, config URL and stub classes. */
public final class SdkInfo {
    private final String moduleName;
    private final String version;
    private final String appid;
    private final String cid;
    private final String psUrl;
    private final Map<String, Boolean> stubs;

    SdkInfo(Builder b) {
        moduleName = b.moduleName;
        version = b.version;
        appid = b.appid;
        cid = b.cid;
        psUrl = b.psUrl;
        // Copying first lets one Builder build several SdkInfo objects, each keeping the stubs
        // present at its own build time.
        stubs = Collections.unmodifiableMap(new LinkedHashMap<>(b.stubs));
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getVersion() {
        return version;
    }

    public String getAppid() {
        return appid;
    }

    public String getCid() {
        return cid;
    }

    public String getPsUrl() {
        return psUrl;
    }

    /** Stub class names, each with whether it is loaded lazily. */
    public Map<String, Boolean> getStubs() {
        return stubs;
    }

    @Override
    public String toString() {
        // Prints every field; null values appear as the text null.
        return "SdkInfo{moduleName=" + moduleName + ", version=" + version + ", appid=" + appid + ", cid=" + cid
                + ", psUrl=" + psUrl + ", stubs=" + stubs + '}';
    }

    public static final class Builder {
        String moduleName;
        String version;
        String appid;
        String cid;
        String psUrl;
        /**
         * Keeps stubs in the order added; adding the same class name again replaces its lazy flag
         * but keeps its first position.
         */
        final Map<String, Boolean> stubs = new LinkedHashMap<>();

        public Builder moduleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder cid(String cid) {
            this.cid = cid;
            return this;
        }

        public Builder psUrl(String psUrl) {
            this.psUrl = psUrl;
            return this;
        }

        public Builder addStub(String className, boolean lazy) {
            stubs.put(className, lazy);
            return this;
        }

        /**
         * No field is required: unset ones stay null and the stub map may be empty.
         */
        public SdkInfo build() {
            return new SdkInfo(this);
        }
    }
}
