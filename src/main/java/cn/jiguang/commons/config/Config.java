package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

/** The keys of this part's ciphers (hidden strings). */
public final class Config {
    public static final String key = XorStringCodec._se_v1("").intern();
    public static final String cipherKey = XorStringCodec._se_v1("").intern();
    public static final String ENCRYPTION_KEY = XorStringCodec._se_v1("").intern();
}
