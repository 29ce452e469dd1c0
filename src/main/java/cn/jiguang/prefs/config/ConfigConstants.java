package cn.jiguang.prefs.config;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.pushcore.PushServiceManager;

// Constants of the report configuration: the prefix that marks a plain-HTTP report host and the
// (blanked) key of the stored-value cipher, the same key as PushServiceManager.emptyBytes.
public class ConfigConstants {
    public static final String HOST_PREFIX = XorStringCodec._se_v1("").intern();
    public static final String cryptoKey = PushServiceManager.emptyBytes;
    public static final String CONFIG_KEY = XorStringCodec._se_v1("").intern();
}
