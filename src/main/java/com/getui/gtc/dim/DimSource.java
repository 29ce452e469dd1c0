package com.getui.gtc.dim;

/** The caller whose source supplies a key's value. */
public final class DimSource {
    public final Caller caller;

    private DimSource(Caller caller) {
        this.caller = caller;
    }

    public static DimSource of(Caller caller) {
        return caller == null ? null : new DimSource(caller);
    }

    @Override
    public String toString() {
        return "DimSource{" + caller + '}';
    }
}
