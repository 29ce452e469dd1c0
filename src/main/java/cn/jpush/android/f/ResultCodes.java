package cn.jpush.android.f;

import cn.jpush.android.api.JPushInterface;

// Result codes of the requests made through the core.
public final class ResultCodes {
    // An argument the request can't be made with.
    public static final int INVALID_REQUEST = JPushInterface.ErrorCode.ERROR_CODE_INVALIDREQ;
}
