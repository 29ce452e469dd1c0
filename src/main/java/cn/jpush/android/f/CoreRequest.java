package cn.jpush.android.f;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.TimeHelper;

import org.json.JSONObject;

// Requests made through the core: the app secret last set, request ids, the send.
public final class CoreRequest {
    public static String appSecret;

    public static long nextId() {
        return TimeHelper.nextSequence();
    }

    // Hands the named request with its id and parameters to the core's service side.
    public static void send(Context context, String name, long id, JSONObject params) {
        Bundle bundle = new Bundle();
        bundle.putLong(XorStringCodec._se_v1("").intern(), id);
        bundle.putString(XorStringCodec._se_v1("").intern(), params == null ? null : params.toString());
        JCoreHelper.runActionWithService(context, XorStringCodec._se_v1("").intern(), name, bundle);
    }
}
