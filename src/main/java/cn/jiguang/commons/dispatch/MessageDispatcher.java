/*
 * Routes this part's outgoing messages. When the core has registered a listener, the Bundle or
 * JSON goes to it and null comes back. Otherwise both go through JCoreManager.onEvent with the app
 * context and fixed codec strings, and its result is returned. The two methods differ only in the
 * payload and the onEvent overload used.
 */
package cn.jiguang.commons.dispatch;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.commons.config.AppContext;
import cn.jiguang.commons.j.CoreListener;
import cn.jiguang.commons.j.CommonsEntry;

import org.json.JSONObject;

/** Hands this part's messages (a Bundle, or a JSON report) to the core's listener (CommonsEntry.setListener), else to its event entry. */
public final class MessageDispatcher {
    public static Object sendBundle(Bundle bundle) {
        CoreListener listener = CommonsEntry.getListener();
        // The listener takes precedence, and once it has the message, nothing is also sent by the
        // event route.
        if (listener != null) {
            listener.onBundle(bundle);
            return null;
        }
        Context context = AppContext.getContext();
        return JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 0, XorStringCodec._se_v1("").intern(), bundle);
    }

    public static Object sendJson(JSONObject json) {
        CoreListener listener = CommonsEntry.getListener();
        if (listener != null) {
            listener.onJson(json);
            return null;
        }
        Context context = AppContext.getContext();
        // This is the same route as sendBundle, with a null bundle slot and the JSON passed as the
        // extra argument.
        return JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 0, XorStringCodec._se_v1("").intern(), null, json);
    }
}
