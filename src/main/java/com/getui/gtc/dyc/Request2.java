package com.getui.gtc.dyc;

/** A request for a module's dynamic config. */
public final class Request2 {
    final String module;
    final String url;
    final String appId;
    final String cid;
    final String version;
    final long timeout;
    final ConfigListener listener;

    Request2(Builder b) {
        module = b.module;
        url = b.url;
        appId = b.appId;
        cid = b.cid;
        version = b.version;
        timeout = b.timeout;
        listener = b.listener;
    }

    public static final class Builder {
        String module;
        String url;
        String appId;
        String cid;
        String version;
        long timeout;
        ConfigListener listener;

        public Builder module(String module) {
            this.module = module;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder cid(String cid) {
            this.cid = cid;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        /** How long a stored config stays fresh, in milliseconds. */
        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder listener(ConfigListener listener) {
            this.listener = listener;
            return this;
        }

        public Request2 build() {
            return new Request2(this);
        }
    }
}
