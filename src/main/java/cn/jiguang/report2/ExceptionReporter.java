/*
 * Sends a stack-trace report for an event id, at most once per distinct id and trace within the
 * process. It packs the process name, id and trace text into JSON and passes it to JsonReporter
 * under a fixed report type.
 */
package cn.jiguang.report2;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.util.AppUtils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ExceptionReporter {
    private static final Set<String> reportedKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static void reportException(Context c, String eventId, Throwable throwable) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        final String TAG_0 = XorStringCodec.xorTransform("").intern();

        if (c == null) {
            return;
        }
        try {

            Context _c = c.getApplicationContext();
            if (_c == null) {
                _c = c;
            }
            c = _c;

            // When no throwable is given, a new Throwable supplies the stack of the current call
            // site instead.
            if (throwable == null) {
                throwable = new Throwable();
            }

            String stackTraceStr = Log.getStackTraceString(throwable);
            // The same event with the same stack trace is reported only once
            String hitKey = eventId + XorStringCodec.xorTransform("").intern() + stackTraceStr.hashCode();
            if (!reportedKeys.add(hitKey)) {
                Logger2.debug(TAG, TAG_0 + eventId);
                return;
            }

            String processName = AppUtils.getProcessName(c);
            JSONObject extraData = new JSONObject();
            extraData.put(XorStringCodec.xorTransform("").intern(), processName);
            extraData.put(XorStringCodec.xorTransform("").intern(), eventId);
            extraData.put(XorStringCodec.xorTransform("").intern(), stackTraceStr);
            JsonReporter.report(c, XorStringCodec.xorTransform("").intern(), extraData);
        } catch (Throwable t) {
            // Every failure is caught and logged; the method returns nothing in either case.
            Logger2.warn(TAG, XorStringCodec.xorTransform("").intern() + t.getMessage());
        }
    }

}
