package cn.jiguang.config;

import cn.jiguang.pushcore.PushServiceManager;

// The same constants as PushServiceManager's, under the names the stores use.
public class SdkConfig {
    public static final String receiverSuffix = PushServiceManager.receiverSuffix;
    public static final String cryptoKey = PushServiceManager.emptyBytes;
}
