/*
 * Receives callback events and routes them: JSON payloads go to SessionController for reporting,
 * and a Bundle carries an action string that selects either a report with code 86 or enabling the
 * ServiceInfo2 state. Every failure in these paths is caught and dropped, so callers never see an
 * exception from either callback.
 */
package cn.jiguang.action;

import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.dispatch2.ActionDispatcher;
import cn.jiguang.commons.callback.EventCallback;
import cn.jiguang.util.AppContext;

import org.json.JSONObject;

public class ActionHandler implements EventCallback {

    @Override
    public void onJson(JSONObject jsonObject) {
        handleJson(jsonObject);
    }

    @Override
    public void onBundle(Bundle bundle) {
        handleBundle(bundle);
    }

    private void handleJson(JSONObject jsonObject) {
        try {
            // Any Throwable from reporting is swallowed, so a payload that fails to report is lost
            // without a trace.
            SessionController.reportJson(AppContext.getContext(), jsonObject);
        } catch (Throwable th) {
        }
    }

    private void handleBundle(Bundle bundle) {
        String TAG = XorStringCodec.xorTransform("").intern();
        Logger2.debug(TAG, XorStringCodec.xorTransform("").intern() + bundle);
        // The bundle is logged before this check, so a null bundle still produces a log line
        // before returning.
        if (bundle == null) {
            return;
        }
        try {
            String action = bundle.getString(XorStringCodec.xorTransform("").intern());
            // A null or empty action, or one that matches neither constant, falls through and does
            // nothing.
            if (action != null && !action.isEmpty()) {
                if (XorStringCodec.xorTransform("").intern().equals(action)) {
                    ActionDispatcher.sendReport(AppContext.getContext(), 86);
                } else if (XorStringCodec.xorTransform("").intern().equals(action)) {
                    boolean enabled = ServiceInfo2.StateHolder.getInstance(AppContext.getContext()).isEnabled();
                    Logger2.debug(TAG, XorStringCodec.xorTransform("").intern() + enabled);
                    ServiceInfo2.StateHolder.getInstance(AppContext.getContext()).enable();
                    // The flag was read before enable() ran, so DeviceInfo.reset happens only on a
                    // disabled-to-enabled transition; a repeated enable action leaves device info
                    // untouched.
                    if (!enabled) {
                        DeviceInfo.reset(AppContext.getContext());
                    }
                }
            }
        } catch (Throwable th) {
        }
    }
}
