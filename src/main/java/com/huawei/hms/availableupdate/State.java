package com.huawei.hms.availableupdate;

/**
 * A step of a bridge's flow; entering it is told to the bridge.
 */
public abstract class State {
    protected BridgeBase bridge;

    public void attach(BridgeBase bridge) {
        this.bridge = bridge;
        bridge.onStateEntered(this);
    }
}
