/*
 * Carries one SDK's credentials, host names, cache duration and listener, created through Builder
 * or unmarshalled from a Parcel. writeToParcel and the Parcel constructor use the same field
 * order: appId, appKey, appSecret, globalTag, reportHost, backupHost, apiHost, then cacheDuration.
 * The callback is never written, so an instance rebuilt from a Parcel has a null callback. Builder
 * has no backupHost setter, so a built instance keeps backupHost null until setBackupHost is
 * called.
 */
package com.getui.gtc.dyc.config;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.dyc.ConfigListener;

public class SdkConfig implements Parcelable {
    private String appId;
    private String appKey;
    private String appSecret;
    private String apiHost;
    private String reportHost;
    private String backupHost;
    private String globalTag;
    /**
     * Builder defaults this to 1000*60*60*12 = 43,200,000, which is 12 hours when counted in
     * milliseconds.
     */
    private long cacheDuration;
    /**
     * Not parcelled. It only survives on the instance that set it.
     */
    private ConfigListener callback;
    public static final String CONFIG_NAME = "sdkconfig";

    /**
     * The reads must follow exactly the order used by writeToParcel. Reordering either side would
     * put values into the wrong fields.
     */
    protected SdkConfig(Parcel in) {
        appId = in.readString();
        appKey = in.readString();
        appSecret = in.readString();
        globalTag = in.readString();
        reportHost = in.readString();
        backupHost = in.readString();
        apiHost = in.readString();
        cacheDuration = in.readLong();
    }

    /**
     * backupHost is not copied from the builder, and the builder has no such field.
     */
    private SdkConfig(Builder builder) {
        appId = builder.appId;
        appKey = builder.appKey;
        appSecret = builder.appSecret;
        apiHost = builder.apiHost;
        reportHost = builder.reportHost;
        globalTag = builder.globalTag;
        cacheDuration = builder.cacheDuration;
        callback = builder.callback;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public String getReportHost() {
        return reportHost;
    }

    public void setReportHost(String reportHost) {
        this.reportHost = reportHost;
    }

    public String getBackupHost() {
        return backupHost;
    }

    public void setBackupHost(String backupHost) {
        this.backupHost = backupHost;
    }

    public String getGlobalTag() {
        return globalTag;
    }

    public void setGlobalTag(String globalTag) {
        this.globalTag = globalTag;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }

    public void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    public ConfigListener getCallback() {
        return callback;
    }

    public void setCallback(ConfigListener callback) {
        this.callback = callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(appKey);
        dest.writeString(appSecret);
        // globalTag is written fourth, before the hosts, which differs from the declaration order.
        // Any new field must be added at the same position on both sides.
        dest.writeString(globalTag);
        dest.writeString(reportHost);
        dest.writeString(backupHost);
        dest.writeString(apiHost);
        dest.writeLong(cacheDuration);
    }

    /**
     * Parcelable requires this for unmarshalling. It delegates to the protected Parcel
     * constructor, and newArray only allocates an empty array.
     */
    public static final Creator<SdkConfig> CREATOR = new Creator<SdkConfig>() {
        @Override
        public SdkConfig createFromParcel(Parcel in) {
            return new SdkConfig(in);
        }

        @Override
        public SdkConfig[] newArray(int size) {
            return new SdkConfig[size];
        }
    };

    public static class Builder {
        private String appId;
        private String appKey;
        private String appSecret;
        private String apiHost;
        private String reportHost;
        private String globalTag;
        private long cacheDuration;
        private ConfigListener callback;

        /**
         * Starts with a default apiHost and a 12-hour cache duration, so callers only need to set
         * these to override them.
         */
        public Builder() {
            apiHost = XorStringCodec._se_v1("").intern();
            // The product is computed in int arithmetic. It fits easily, then widens to long.
            cacheDuration = 1000 * 60 * 60 * 12;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setReportHost(String reportHost) {
            this.reportHost = reportHost;
            return this;
        }

        public Builder setApiHost(String apiHost) {
            this.apiHost = apiHost;
            return this;
        }

        public Builder setGlobalTag(String globalTag) {
            this.globalTag = globalTag;
            return this;
        }

        public Builder setCacheDuration(long cacheDuration) {
            this.cacheDuration = cacheDuration;
            return this;
        }

        public Builder setCallback(ConfigListener callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Copies the current values, so the builder can be changed and reused without affecting
         * instances already built.
         */
        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
