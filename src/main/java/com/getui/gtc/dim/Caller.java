package com.getui.gtc.dim;

/** Who asks for an identifier; each known caller has one bit in the caller mask. */
public enum Caller {
    UNKNOWN(0),
    GY(1),
    IDO(1 << 1),
    WUS(1 << 2),
    ONEID(1 << 3),
    PUSH(1 << 4);

    public final int index;

    Caller(int index) {
        this.index = index;
    }

    public boolean containAt(int mask) {
        return index != 0 && (mask & index) != 0;
    }
}
