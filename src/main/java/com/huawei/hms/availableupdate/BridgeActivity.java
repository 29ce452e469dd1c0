/*
 * Each activity owns a fresh bridge, which sees the activity from onCreate until onDestroy.
 */
package com.huawei.hms.availableupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The activity the install flow runs in; it hands its life cycle to the install bridge.
 */
public class BridgeActivity extends Activity {
    private final BridgeBase bridge = new InstallBridge();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge.onBridgeActivityCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the activity whenever the bridge returns false for a result.
        if (!bridge.onBridgeActivityResult(requestCode, resultCode, data)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The bridge is told before the superclass tears down, so it drops its activity reference
        // first.
        bridge.onBridgeActivityDestroy();
        super.onDestroy();
    }
}
