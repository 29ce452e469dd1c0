package com.huawei.hms.availableupdate;

/**
 * A step of a bridge's flow; entering and leaving it are told to the bridge.
 */
public abstract class State {
    protected BridgeBase bridge;

    public void attach(BridgeBase bridge) {
        this.bridge = bridge;
        bridge.onStateEntered(this);
    }

    public void detach() {
        bridge.onStateLeft(this);
    }
}
