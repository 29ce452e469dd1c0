/*
 * Queues a JSON payload for delivery. report checks its arguments, then schedules a task on
 * TaskExecutor. That task wraps the payload together with its key and passes it to
 * SessionController.reportJsonCall with the application context.
 */
package cn.jiguang.report2;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.executor.TaskExecutor;

import org.json.JSONObject;

public final class JsonReporter {

    public static void report(Context c, final String key, final JSONObject jsonObject) {
        try {
            if (c == null) {
                return;
            }
            // A null or empty key drops the report without any log.
            if (key == null || key.length() == 0) {
                return;
            }
            Context _c = c.getApplicationContext();
            if (_c == null) {
                _c = c;
            }
            // Final copy so the anonymous Runnable can capture it; it holds the application
            // context when one exists.
            final Context appContext = _c;

            TaskExecutor.execute(XorStringCodec.xorTransform("").intern(), new Runnable() {
                @Override
                public void run() {

                    final String LOG_0 = XorStringCodec.xorTransform("").intern();
                    final String LOG_1 = XorStringCodec.xorTransform("").intern();

                    try {
                        JSONObject data = new JSONObject();
                        data.put(XorStringCodec.xorTransform("").intern(), key);
                        // A null payload is sent as an empty object, not left out.
                        data.put(XorStringCodec.xorTransform("").intern(), jsonObject != null ? jsonObject : new JSONObject());

                        Logger2.debug(LOG_0, LOG_1 + data);
                        SessionController.reportJsonCall(appContext, data, XorStringCodec.xorTransform("").intern());
                    } catch (Throwable t) {
                        // Errors inside the task are logged on the worker thread and never reach
                        // the caller, which has already returned.
                        Logger2.warn(LOG_0, XorStringCodec.xorTransform("").intern() + t.getMessage());
                    }

                }
            });

        } catch (Throwable t) {
            String message = XorStringCodec.xorTransform("").intern() + t.getMessage();
            // Only failures that happen while scheduling the task are caught here.
            Logger2.warn(XorStringCodec.xorTransform("").intern(), message);
        }
    }
}
