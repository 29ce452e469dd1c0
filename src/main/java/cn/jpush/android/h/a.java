/*
 * Checks an app secret from the caller and, if it passes, sends it as a request through the core
 * request layer. Rejected input is logged at error level and reported to the optional callback as
 * an invalid request. Accepted input is stored globally and packed into JSON with a flag for
 * whether a message receiver is present. It is then sent under a fresh id, with the callback filed
 * under the tag and that id first.
 */
package cn.jpush.android.h;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.e.c;
import cn.jpush.android.f.ResultCodes;
import cn.jpush.android.i.b;

import org.json.JSONObject;

public final class a {
    public static void a(Context context, String appSecret, c callback) {
        String tag = XorStringCodec._se_v1("").intern();
        String methodName = XorStringCodec._se_v1("").intern();
        // A null or empty secret takes this branch, and the callback, if any, gets the same error
        // text that was just logged; with no callback the call only logs.
        if (TextUtils.isEmpty(appSecret)) {
            String error = XorStringCodec._se_v1("").intern();
            b.e(methodName, error);
            if (callback != null) {
                callback.a(new cn.jpush.android.e.b(ResultCodes.INVALID_REQUEST, "", error));
                return;
            }
            return;
        } else if (appSecret.length() != 24) {
            // Only keys of exactly 24 characters are accepted
            b.e(methodName, new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(appSecret).append(XorStringCodec._se_v1("").intern()).toString());
            if (callback != null) {
                callback.a(new cn.jpush.android.e.b(ResultCodes.INVALID_REQUEST, "", XorStringCodec._se_v1("").intern()));
                return;
            }
            return;
        } else {
            try {
                // The secret is stored before the request is built, so it stays set even if a
                // later step throws.
                cn.jpush.android.f.CoreRequest.appSecret = appSecret;
                b.d(methodName, new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(appSecret).toString());
                JSONObject params = new JSONObject();
                params.put(XorStringCodec._se_v1("").intern(), appSecret);
                boolean nativeReceiverEnabled = cn.jpush.android.a.ReceiverCheck.hasMessageReceiver(context);
                params.put(XorStringCodec._se_v1("").intern(), nativeReceiverEnabled);
                cn.jpush.android.a.ReceiverCheck.warnIfMissing(context);
                long nextId = cn.jpush.android.f.CoreRequest.nextId();
                // The same tag and id pair goes to send on the next line, which is what ties this
                // callback entry to the request.
                cn.jpush.android.f.PendingCallbacks.put(new cn.jpush.android.f.RequestKey(tag, nextId), callback);
                cn.jpush.android.f.CoreRequest.send(context, tag, nextId, params);
                return;
            } catch (Throwable th) {
                th.printStackTrace();
                return;
            }
        }
    }
}
