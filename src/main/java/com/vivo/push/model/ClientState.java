package com.vivo.push.model;

/** The push service app found on the device: its package and whether it is switched off. */
public final class ClientState {
    private final String targetPackage;
    private final boolean closed;

    public ClientState(String targetPackage, boolean closed) {
        this.targetPackage = targetPackage;
        this.closed = closed;
    }

    public final String getTargetPackage() {
        return this.targetPackage;
    }

    public final boolean isClosed() {
        return this.closed;
    }
}
