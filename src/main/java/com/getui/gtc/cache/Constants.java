/*
 * Holds two strings that are Base64-decoded from built-in text once, at class load, using the
 * platform's default charset.
 */
package com.getui.gtc.cache;

import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

public final class Constants {
    public static final String decodedValue1 = new String(Base64.decode(XorStringCodec.xorTransform("").intern(), Base64.DEFAULT));
    public static final String decodedValue2 = new String(Base64.decode(XorStringCodec.xorTransform("").intern(), Base64.DEFAULT));
}
