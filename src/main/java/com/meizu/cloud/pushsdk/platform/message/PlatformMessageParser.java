/*
 * Static factories that build each reply type through its JSON constructor, so the parsing rules
 * live in BasicPushStatus and in each subclass's parseValueData. None return null; bad JSON gives
 * an object with an empty code.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class PlatformMessageParser {

    public static RegisterStatus parseRegisterStatus(String json) {
        return new RegisterStatus(json);
    }

    public static UnRegisterStatus parseUnRegisterStatus(String json) {
        return new UnRegisterStatus(json);
    }

    public static PushSwitchStatus parsePushSwitchStatus(String json) {
        return new PushSwitchStatus(json);
    }

    public static SubTagsStatus parseSubTagsStatus(String json) {
        return new SubTagsStatus(json);
    }

    public static SubAliasStatus parseSubAliasStatus(String json) {
        return new SubAliasStatus(json);
    }
}
