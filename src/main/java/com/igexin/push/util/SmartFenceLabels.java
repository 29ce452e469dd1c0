/*
 * SmartFenceLabels sends a JSON array of labels to a content provider through
 * ContentResolver.call, in a Bundle that holds a source value, app id, client id, mode 2 and the
 * array. When the returned int is 0, the labels are saved through PushServiceManager and, unless
 * PushUtil.isVersionLower returns true, passed to GtcManager. pushLabels sends a built-in pair of
 * labels and does nothing while PushGlobals.extraLabels is set. sendLabels sends caller-supplied
 * JSON with those extra labels appended. After an accepted send it dispatches a message first, and
 * on every other path it dispatches once at the end.
 */
package com.igexin.push.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.api.GtcManager;
import com.getui.gtc.dim.Caller;
import com.igexin.codec.ThreadPool;
import com.igexin.log.core.PushLogger;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.MessageDispatcher;
import com.igexin.push.core.storage.PushServiceManager;
import com.igexin.sdk.message.Label;

import java.util.Random;

import org.json.JSONArray;

public final class SmartFenceLabels {

    public final static String PUBLIC_CONST = "";
    private final static String KEY_SOURCE = "";
    private final static String SOURCE_VALUE = "";
    private final static String KEY_APP_ID = "";
    private final static String KEY_CLIENT_ID = "";
    private final static String KEY_LABELS = "";
    private final static String KEY_MODE = "";
    private final static String PROVIDER_URI = "";
    private final static String METHOD_NAME = "";
    private final static String KEY_RESULT = "";
    private final static String RESULT_SEPARATOR = "";
    private final static String RESULT_SUCCESS = "";


    public static void pushLabels(Context context, String appId, String clientId) {
        String t = XorStringCodec._se_v1("").intern();
        String f = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        try {
            // While extra labels are present, the default pair is not sent, and only a debug line
            // is logged.
            if (!TextUtils.isEmpty(PushGlobals.extraLabels)) {
                PushLogger.debugTagged(tag, XorStringCodec._se_v1("").intern());
                return;
            }
            JSONArray array = new JSONArray();
            // Both labels get Long.MAX_VALUE as their end time. This first one uses the fixed
            // string f for both its id and its name.
            Label clear = new Label();
            clear.setTagId(f.intern());
            clear.setTagName(f.intern());
            clear.setEndTime(Long.MAX_VALUE);
            Label random = new Label();
            // nextInt(100)+1 gives 1..100, which is then formatted with a pattern. A draw of 41,
            // for example, yields the value 42, and the id and name both become t followed by the
            // formatted text.
            String rand = String.format(XorStringCodec._se_v1("").intern(), new Random().nextInt(100) + 1);
            random.setTagId(t.intern().concat(String.valueOf(rand)));
            random.setTagName(t.intern().concat(String.valueOf(rand)));
            random.setEndTime(Long.MAX_VALUE);
            // The fixed label goes into the array first and the random one second.
            array.put(clear.getJsonObject());
            array.put(random.getJsonObject());
            String json = array.toString();
            Bundle extra = new Bundle();
            extra.putString(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            extra.putString(XorStringCodec._se_v1("").intern(), appId);
            extra.putString(XorStringCodec._se_v1("").intern(), clientId);
            extra.putInt(XorStringCodec._se_v1("").intern(), 2);
            extra.putString(XorStringCodec._se_v1("").intern(), json);
            // The provider is called with a null arg. A null result skips saving and forwarding
            // without any error.
            Bundle result = context.getContentResolver().call(Uri.parse(XorStringCodec._se_v1("").intern()), XorStringCodec._se_v1("").intern(), null, extra);
            if (result != null) {
                // A result without the key reads as -1 and is handled like any non-zero failure.
                int action = result.getInt(XorStringCodec._se_v1("").intern(), -1);
                PushLogger.debugTagged(tag, XorStringCodec._se_v1("").intern() + action + XorStringCodec._se_v1("").intern() + (action == 0 ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern()));
                if (action == 0) {
                    PushServiceManager.getInstance().saveLabels(json);
                    if (!PushUtil.isVersionLower(XorStringCodec._se_v1("").intern())) {
                        GtcManager.getInstance().onHWSmartFenceLabelChanged(PushGlobals.appContext, Caller.PUSH, PushGlobals.appId, json);
                    }
                }
            }
        } catch (Throwable e2) {
            // Any throwable, including a failed provider call, is logged and swallowed, with no
            // retry.
            PushLogger.logException(e2);
        }
    }

    public static void sendLabels(Context context, String appId, String clientId, String json) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            // json must parse as a JSON array, or the exception goes to the catch and then to the
            // final dispatch. Each extra entry is appended through optJSONObject after the
            // caller's labels.
            if (!TextUtils.isEmpty(PushGlobals.extraLabels)) {
                JSONArray array = new JSONArray(json);
                JSONArray extraArray = new JSONArray(PushGlobals.extraLabels);
                for (int index = 0; index < extraArray.length(); index++) {
                    array.put(extraArray.optJSONObject(index));
                }
                // json is reassigned here, so the merged array is what the provider receives and
                // what gets saved and forwarded.
                json = array.toString();
            }
            Bundle extra = new Bundle();
            extra.putString(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            extra.putString(XorStringCodec._se_v1("").intern(), appId);
            extra.putString(XorStringCodec._se_v1("").intern(), clientId);
            extra.putInt(XorStringCodec._se_v1("").intern(), 2);
            extra.putString(XorStringCodec._se_v1("").intern(), json);
            Bundle result = context.getContentResolver().call(Uri.parse(XorStringCodec._se_v1("").intern()), XorStringCodec._se_v1("").intern(), null, extra);
            if (result != null) {
                int action = result.getInt(XorStringCodec._se_v1("").intern(), -1);
                PushLogger.debugTagged(tag, XorStringCodec._se_v1("").intern() + action + XorStringCodec._se_v1("").intern() + (action == 0 ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern()));
                if (action == 0) {
                    // The success dispatch happens before the labels are saved and forwarded.
                    MessageDispatcher.getInstance().dispatch(XorStringCodec._se_v1("").intern());
                    final PushServiceManager manager = PushServiceManager.getInstance();
                    final String data = json;
                    manager.saveLabels(data);
                    if (!PushUtil.isVersionLower(XorStringCodec._se_v1("").intern())) {
                        GtcManager.getInstance().onHWSmartFenceLabelChanged(PushGlobals.appContext, Caller.PUSH, PushGlobals.appId, json);
                    }
                    // Returning here keeps an accepted send from reaching the dispatch at the end
                    // of the method.
                    return;
                }
            }
        } catch (Throwable e2) {
            PushLogger.errorTagged(tag, e2.toString());
        }
        // This is reached after a null result, a non-zero result or any throwable.
        MessageDispatcher.getInstance().dispatch(XorStringCodec._se_v1("").intern());
    }
}
