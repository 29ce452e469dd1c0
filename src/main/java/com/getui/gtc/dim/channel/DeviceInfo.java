package com.getui.gtc.dim.channel;

import android.os.Build;

/** The ROM build the brand rules match their prefixes against. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getMappedBrand() {
        return Build.DISPLAY;
    }
}
