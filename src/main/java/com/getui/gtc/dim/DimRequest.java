package com.getui.gtc.dim;

/** A request for one identifier value. */
public final class DimRequest {
    public final String key;
    public final Caller caller;
    public final boolean useExpiredCacheForReserve;

    DimRequest(Builder b) {
        this.key = b.key;
        this.caller = b.caller;
        this.useExpiredCacheForReserve = b.useExpiredCacheForReserve;
    }

    public static final class Builder {
        String key;
        Caller caller = Caller.UNKNOWN;
        boolean useExpiredCacheForReserve;

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder caller(Caller caller) {
            this.caller = caller;
            return this;
        }

        /** When the cached value has expired and nothing fresher is had, hand back the expired one. */
        public Builder useExpiredCacheForReserve(boolean use) {
            this.useExpiredCacheForReserve = use;
            return this;
        }

        public DimRequest build() {
            return new DimRequest(this);
        }
    }
}
