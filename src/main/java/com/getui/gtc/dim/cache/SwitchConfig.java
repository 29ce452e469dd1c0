package com.getui.gtc.dim.cache;

/** The one identifier configuration in use. */
public final class SwitchConfig extends DimConfig {
    private SwitchConfig() {
    }

    public static SwitchConfig getInstance() {
        return Holder.instance;
    }

    static final class Holder {
        static final SwitchConfig instance = new SwitchConfig();
    }
}
