package cn.jpush.android.f;

import cn.jpush.android.api.JPushInterface;

// Result codes of the requests made through the core.
public final class f {
    // An argument the request can't be made with.
    public static final int b = JPushInterface.ErrorCode.ERROR_CODE_INVALIDREQ;
}
