package com.getui.gtc.sdkloader;

/** Told whether the SDK was loaded. */
public interface LoadCallback {
    void onLoadResult(boolean success);
}
