/*
 * Holds a device description in public mutable string fields and renders it as one line of text.
 * toString joins the fields in declaration order, each preceded by a separator string from
 * XorStringCodec.xorTransform, and closes with one more.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

public final class NetworkInfo3 {
    public String brand;
    public String model;
    public String serial;
    public String manufacturer;
    public String os;
    public String release;

    @Override
    public final String toString() {
        String string = XorStringCodec.xorTransform("").intern();
        return string + this.brand + XorStringCodec.xorTransform("").intern()
                + this.model + XorStringCodec.xorTransform("").intern()
                + this.serial + XorStringCodec.xorTransform("").intern()
                + this.manufacturer + XorStringCodec.xorTransform("").intern()
                + this.os + XorStringCodec.xorTransform("").intern()
                + this.release + XorStringCodec.xorTransform("").intern();
    }
}
